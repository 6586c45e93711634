package com.veldato.module.common.Model;

import java.util.List;

/** Channels of one channel type in the matrix template. */
public class ChannelBean {

    private String channel_type_name;
    private List<ChannelItem> channelList;

    public String getChannel_type_name() {
        return channel_type_name;
    }

    public List<ChannelItem> getChannelList() {
        return channelList;
    }
}
