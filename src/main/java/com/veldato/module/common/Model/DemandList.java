/*
 * Holds one page of on-demand videos, split into top and normal lists of DemandModel, either of
 * which is null when unset.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** One page of on-demand videos. */
public class DemandList {

    private List<DemandModel> topList;
    private List<DemandModel> normalList;

    public List<DemandModel> getTopList() {
        return topList;
    }

    public List<DemandModel> getNormalList() {
        return normalList;
    }
}
