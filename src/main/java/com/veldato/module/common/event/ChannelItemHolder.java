/*
 * Wraps one ChannelItem as an event holder; the item is set in the constructor and returned by the
 * getter.
 */
package com.veldato.module.common.event;

import com.veldato.module.common.Model.ChannelItem;

/**
 * Event holder of a channel item.
 *
 */
public class ChannelItemHolder {
    ChannelItem channelItem;

    public ChannelItemHolder(ChannelItem channelItem) {
        this.channelItem = channelItem;
    }

    public ChannelItem getChannelItem() {
        return channelItem;
    }
}
