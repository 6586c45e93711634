/*
 * Describes one live broadcast: its name, image and stream address, the time window it runs in,
 * its counters, its permission flags and the user's like and collect state. Besides the like count
 * and the two whether flags, the play count also has a setter, so four values can be changed in
 * place. It is Serializable, so it can be written whole by Java serialisation.
 */
package com.veldato.module.common.Model;

import java.io.Serializable;

/** A live broadcast; expiry_date_start/end in epoch milliseconds. */
public class LiveItem implements Serializable {

    private String liveid;
    private String live_name;
    private String live_head_url;
    private String live_url;
    /**
     * Start and end bound the broadcast in epoch milliseconds; a time t lies inside when start <=
     * t <= end, e.g. start 1000 and end 5000 contain t = 3000 but not t = 6000.
     */
    private long expiry_date_start;
    private long expiry_date_end;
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

    public String getLiveid() {
        return liveid;
    }

    public String getLive_name() {
        return live_name;
    }

    public String getLive_head_url() {
        return live_head_url;
    }

    public String getLive_url() {
        return live_url;
    }

    public long getExpiry_date_start() {
        return expiry_date_start;
    }

    public long getExpiry_date_end() {
        return expiry_date_end;
    }

    public int getCount_play() {
        return count_play;
    }

    /**
     * The setter overwrites the stored count without any check, so a negative number is kept as
     * given.
     */
    public void setCount_play(int count_play) {
        this.count_play = count_play;
    }

    public int getLikeNumber() {
        return likeNumber;
    }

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
