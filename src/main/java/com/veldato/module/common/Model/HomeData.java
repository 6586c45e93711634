/*
 * Carries one loaded page of a channel, and each getter returns its field unchanged. Nothing here
 * assigns the fields, so a list that was never filled is null, not empty.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** One page of a channel: banners, special topics, top and normal articles. */
public class HomeData {

    private List<Banner> banner_list;
    private List<SpecialTopic> special_list;
    private List<Article> top_list;
    private List<Article> article_list;
    /**
     * Stays false unless it is filled in.
     */
    private boolean hasMore;

    public List<Banner> getBanner_list() {
        return banner_list;
    }

    public List<SpecialTopic> getSpecial_list() {
        return special_list;
    }

    public List<Article> getTop_list() {
        return top_list;
    }

    public List<Article> getArticle_list() {
        return article_list;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
