/*
 * Describes one channel and its layout choices, and nests child channels through children to form
 * a tree. Because it is Serializable, the list held in children and everything in it must be
 * serializable too, or writing the object fails.
 */
package com.veldato.module.common.Model;

import java.io.Serializable;
import java.util.List;

/** A channel; content_type is a ChannelContentType, templateid_* are the template constants. */
public class ChannelItem implements Serializable {

    private String channelid;
    private String channel_name;
    private String channel_typeid;
    private String parent_channelid;
    private String icon_url;
    private String outside_url;
    /**
     * An Integer rather than an int, so it is null when unset; compare with the ChannelContentType
     * constants using equals or after a null check, since unboxing null throws.
     */
    private Integer content_type;
    private boolean fixed;
    private boolean show_home;
    /**
     * Each templateid field names the template for one content kind, matched as a string against
     * constants such as ChannelTemplate or PictureArticleTemplate.
     */
    private String templateid_channel;
    private String templateid_article;
    private String templateid_picture;
    private String templateid_video;
    private String templateid_live;
    private String templateid_outside;
    private String templateid_special;
    /**
     * Children are ChannelItem objects of this same type, so the tree can be walked recursively;
     * the list is null at any level where it is unset.
     */
    private List<ChannelItem> children;

    public String getChannelid() {
        return channelid;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getChannel_typeid() {
        return channel_typeid;
    }

    public String getParent_channelid() {
        return parent_channelid;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getOutside_url() {
        return outside_url;
    }

    public Integer getContent_type() {
        return content_type;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean getShow_home() {
        return show_home;
    }

    public String getTemplateid_channel() {
        return templateid_channel;
    }

    public String getTemplateid_article() {
        return templateid_article;
    }

    public String getTemplateid_picture() {
        return templateid_picture;
    }

    public String getTemplateid_video() {
        return templateid_video;
    }

    public String getTemplateid_live() {
        return templateid_live;
    }

    public String getTemplateid_outside() {
        return templateid_outside;
    }

    public String getTemplateid_special() {
        return templateid_special;
    }

    public List<ChannelItem> getChildren() {
        return children;
    }
}
