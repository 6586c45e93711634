package com.veldato.module.common.Model;

/** Content types of a channel (ChannelItem.getContent_type). */
public class ChannelContentType {

    public static final int ARTICLE = 1;
    public static final int OUTLINK = 2;
}
