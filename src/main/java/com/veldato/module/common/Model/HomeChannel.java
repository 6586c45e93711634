/*
 * Holds a home page's three channel lists (fixed, subscribed and not subscribed) behind getters,
 * and nothing here assigns them.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** Fixed, subscribed and not subscribed channels. */
public class HomeChannel {

    /**
     * Each list stays null, not empty, until filled, so check before iterating.
     */
    private List<ChannelItem> using_FixedChannel;
    private List<ChannelItem> subscribeList;
    private List<ChannelItem> using_NotFixedChannel;

    public List<ChannelItem> getUsing_FixedChannel() {
        return using_FixedChannel;
    }

    public List<ChannelItem> getSubscribeList() {
        return subscribeList;
    }

    public List<ChannelItem> getUsing_NotFixedChannel() {
        return using_NotFixedChannel;
    }
}
