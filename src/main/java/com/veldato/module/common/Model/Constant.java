package com.veldato.module.common.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state: server addresses, keys, the loaded configuration and the logged-in user.
 */
public class Constant {

    /** Base address of the app API; BaseApplication and SetPathActivity may replace it. */
    public static String URL = "http://api.example/APP-MANAGE-SV-4J-PLUS/";

    /** H5 pages of the interactive tab (the "real" environment of SetPathActivity). */
    public static String wenzhengUrl = "http://politics-app.example/#/?";
    public static String gangchangUrl = "http://maidan-app.example/#/?";
    public static String huatiUrl = "http://topic-bss-sw-web.example/#/?";
    /** InteractionFragment's topic and square pages: the same pages as huatiUrl and gangchangUrl. */
    public static String topicUrl = "http://topic-bss-sw-web.example/#/?";
    public static String squareUrl = "http://maidan-app.example/#/?";
    public static String exposureUrl;

    /** This app's key, sent as the appKey header. */
    public static String appKey = "app-yinjiang";
    public static String xiuWenappKey = "app-xiuwen";
    public static String ziYunappKey = "app-ziyun";

    public static String WEICHAT_APPID;
    public static String QQ_appid = "100000000";

    /** Title bar text colour, parsed by BaseActivity. */
    public static String titleColor = "#FFFFFF";

    /** Whether the app is built from the server configuration. */
    public static boolean isConfiguration = true;
    public static ConfigNew config;
    public static ConfigNew.Frame frame;
    public static ConfigNew.Content content;

    public static User user;
    public static String usertoken = "";

    public static List<BootModel> boots = new ArrayList<>();

    /** Menu ids of the list-like news menus, and their channels by menu id. */
    public static List<String> menuids = new ArrayList<>();
    public static Map<String, List<ChannelItem>> listLikeChannels = new HashMap<>();
    public static List<ChannelItem> homeChildItems = new ArrayList<>();
    public static List<ChannelItem> demandChannel = new ArrayList<>();
    public static List<ChannelItem> demandChildItems = new ArrayList<>();

    /** Prefs keys of the cached channel lists per home template. */
    public static String MenuListLike = "MenuListLike";
    public static String MenuMatrix = "MenuMatrix";
    public static String MenuCombine = "MenuCombine";
    public static String MenuxiuwenLike = "MenuxiuwenLike";

    /** Extras key of a SpecialTopic. */
    public static String topickey = "specialtopic";

    /** Link sent when a video, audio or live item is shared (those have no page of their own). */
    public static String shareURL = "http://app.example/download";
    public static String webJsonString;
    public static String CITYID;
}
