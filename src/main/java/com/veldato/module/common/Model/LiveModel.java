/*
 * Holds one page of live broadcasts as a top list and a normal list of LiveItem, each null when
 * unset.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** One page of live broadcasts. */
public class LiveModel {

    private List<LiveItem> topList;
    private List<LiveItem> normalList;

    public List<LiveItem> getTopList() {
        return topList;
    }

    public List<LiveItem> getNormalList() {
        return normalList;
    }
}
