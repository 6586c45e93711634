package com.veldato.module.common.Model;

import java.util.List;

/** Channels of a combine or xiuwen-like menu. */
public class ChannelCombine {

    private List<ChannelItem> channel;

    public List<ChannelItem> getChannel() {
        return channel;
    }
}
