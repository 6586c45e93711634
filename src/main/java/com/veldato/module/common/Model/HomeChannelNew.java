package com.veldato.module.common.Model;

/** Channels of a list-like menu. */
public class HomeChannelNew {

    private HomeChannel channel;

    public HomeChannel getChannel() {
        return channel;
    }
}
