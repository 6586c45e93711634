package com.veldato.module.common.Model;

import java.util.List;

/** Channels of a matrix menu, by channel type. */
public class ChannelMatrix {

    private List<ChannelBean> channel;

    public List<ChannelBean> getChannel() {
        return channel;
    }
}
