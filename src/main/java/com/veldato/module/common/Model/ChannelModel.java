/*
 * Groups the channels of one channel type under the type's id and display name.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** Channels of one channel type. */
public class ChannelModel {

    private String channel_typeid;
    private String channel_type_name;
    private List<ChannelItem> channel_list;

    public String getChannel_typeid() {
        return channel_typeid;
    }

    public String getChannel_type_name() {
        return channel_type_name;
    }

    /**
     * Null rather than empty when the list is unset.
     */
    public List<ChannelItem> getChannel_list() {
        return channel_list;
    }
}
