package com.veldato.module.common.Model;

/** Templates of a channel page (ChannelItem.getTemplateid_channel). */
public class ChannelTemplate {

    public static final String WATERFALL = "WATERFALL";
    public static final String JIUGONGE = "JIUGONGE";
    public static final String MODULELIKE = "MODULELIKE";
}
