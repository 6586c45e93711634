/*
 * Describes one banner slide: its name, its image and the target a tap leads to.
 */
package com.veldato.module.common.Model;

/** A banner slide; jump_type 1 opens the article, 2 the special topic. */
public class Banner {

    private String chart_name;
    private String chart_head_url;
    /**
     * 1 selects articleid and 2 selects specialid; any other value, including the unset 0, matches
     * neither.
     */
    private int jump_type;
    private String articleid;
    private String specialid;

    public String getChart_name() {
        return chart_name;
    }

    public String getChart_head_url() {
        return chart_head_url;
    }

    public int getJump_type() {
        return jump_type;
    }

    public String getArticleid() {
        return articleid;
    }

    public String getSpecialid() {
        return specialid;
    }
}
