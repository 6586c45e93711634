/*
 * Builds every API address by joining Constant.URL with a fixed path. The joins run once, in
 * static initialisers, so a later change to Constant.URL does not reach these fields. The fields
 * are not final, so any of them can still be reassigned directly.
 */
package com.veldato.module.common.Model;

/**
 * Full addresses of the app API, built on Constant.URL when the class is first used (after
 * BaseApplication has restored the saved server address).
 */
public class RequestUrl {

    /**
     * The path is appended with no separator, so Constant.URL must end with "/"; for example, a
     * base ending in "PLUS/" plus "app/BootPage/getConfig" gives "PLUS/app/BootPage/getConfig".
     */
    public static String getConfig = Constant.URL + "app/BootPage/getConfig";
    public static String getUserChannelList = Constant.URL + "app/HomePage/getUserChannelList";
    public static String getUsableChannelList = Constant.URL + "app/HomePage/getUsableChannelList";
    public static String appHomeData = Constant.URL + "app/HomePage/appHomeData";
    public static String newsArticleDetails = Constant.URL + "app/HomePage/newsArticleDetails";
    public static String getDemandChannelList = Constant.URL + "app/onDemand/getDemandChannelList";
    public static String demandVideoAdd = Constant.URL + "app/onDemand/demandVideoAdd";
    public static String liveBroadcastAdd = Constant.URL + "app/liveBroad/liveBroadcastAdd";
    /**
     * Like and unlike, and collect and uncollect, are separate paths, one for each direction of
     * the action.
     */
    public static String userLike = Constant.URL + "app/Interaction/userLike";
    public static String userUnLike = Constant.URL + "app/Interaction/userUnLike";
    public static String userCollect = Constant.URL + "app/Interaction/userCollect";
    public static String userUnCollect = Constant.URL + "app/Interaction/userUnCollect";
    public static String userComment = Constant.URL + "app/Interaction/userComment";
    public static String getUserCommentList = Constant.URL + "app/Interaction/getUserCommentList";
    public static String getMyCollect = Constant.URL + "app/personCenter/getMyCollect";
    public static String getMyComment = Constant.URL + "app/personCenter/getMyComment";
    public static String removeMyComment = Constant.URL + "app/personCenter/removeMyComment";
    public static String activityList = Constant.URL + "app/activity/activityList";
}
