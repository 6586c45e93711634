/*
 * Carries one article's display data, its permission flags and the current user's like and collect
 * state. Most fields have only getters. The like count and the two whether flags also have
 * setters, so they are the only values this class lets callers change after the object is filled.
 * Changing one of them leaves the others as they were.
 */
package com.veldato.module.common.Model;

/** An article; content_type is an ArticleType, times are epoch milliseconds, cover_photo is a "|"-separated list. */
public class Article {

    private String articleid;
    private String title;
    private String source;
    /**
     * One string holding several image addresses joined by "|", so a caller splits on that
     * character to get each cover.
     */
    private String cover_photo;
    private String article_url;
    private String content;
    /**
     * Compare with the ArticleType constants, for example 2 for a video; 0 when never set, which
     * matches none of them.
     */
    private int content_type;
    /**
     * Epoch milliseconds, like the two expiry bounds below; 0 when unset.
     */
    private long updatetime;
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

    public String getArticleid() {
        return articleid;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getCover_photo() {
        return cover_photo;
    }

    public String getArticle_url() {
        return article_url;
    }

    public String getContent() {
        return content;
    }

    public int getContent_type() {
        return content_type;
    }

    public long getUpdatetime() {
        return updatetime;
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

    public int getLikeNumber() {
        return likeNumber;
    }

    /**
     * Only the stored count changes: nothing here keeps it in step with whetherLike, so a caller
     * updating one must update the other itself.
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
