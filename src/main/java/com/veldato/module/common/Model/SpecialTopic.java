/*
 * Holds one special topic as plain fields: its id, name, header image URL, article count and sort
 * value. It is Serializable, so it can be put in an Intent or Bundle, and every field it holds is
 * a String or an int.
 */
package com.veldato.module.common.Model;

import java.io.Serializable;

/** A special topic. */
public class SpecialTopic implements Serializable {

    private String specialid;
    private String special_name;
    private String special_head_url;
    private int article_number;
    private int sort;

    public String getSpecialid() {
        return specialid;
    }

    public void setSpecialid(String specialid) {
        this.specialid = specialid;
    }

    public String getSpecial_name() {
        return special_name;
    }

    public void setSpecial_name(String special_name) {
        this.special_name = special_name;
    }

    public String getSpecial_head_url() {
        return special_head_url;
    }

    public void setSpecial_head_url(String special_head_url) {
        this.special_head_url = special_head_url;
    }

    /**
     * article_number has no setter, so it stays 0 unless something fills the field without one.
     */
    public int getArticle_number() {
        return article_number;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
