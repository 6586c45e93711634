/*
 * Describes one on-demand video with the same counters, permission flags and like and collect
 * state as Article, but with a play address in place of article content. It is Serializable, so it
 * can be written whole by Java serialisation.
 */
package com.veldato.module.common.Model;

import java.io.Serializable;

/** An on-demand video. */
public class DemandModel implements Serializable {

    private String videoid;
    private String title;
    private String cover_photo;
    private String play_url;
    private long updatetime;
    /**
     * The play count has no setter here, unlike in LiveItem.
     */
    private int count_play;
    private int likeNumber;
    private int commentNumber;
    private boolean top;
    private boolean allow_comment;
    private boolean allow_like;
    private boolean allow_collect;
    private boolean allow_share;
    private boolean whetherLike;
    private boolean whetherCollect;

    public String getVideoid() {
        return videoid;
    }

    public String getTitle() {
        return title;
    }

    public String getCover_photo() {
        return cover_photo;
    }

    public String getPlay_url() {
        return play_url;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getCount_play() {
        return count_play;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

    /**
     * Only the like count and the two whether flags have setters, so they are the fields a caller
     * can change after creation; setting one does not touch the others.
     */
    public void setLikeNumber(int likeNumber) {
        this.likeNumber = likeNumber;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isAllow_comment() {
        return allow_comment;
    }

    public boolean isAllow_like() {
        return allow_like;
    }

    public boolean isAllow_collect() {
        return allow_collect;
    }

    public boolean isAllow_share() {
        return allow_share;
    }

    public boolean isWhetherLike() {
        return whetherLike;
    }

    public void setWhetherLike(boolean whetherLike) {
        this.whetherLike = whetherLike;
    }

    public boolean isWhetherCollect() {
        return whetherCollect;
    }

    public void setWhetherCollect(boolean whetherCollect) {
        this.whetherCollect = whetherCollect;
    }
}
