/*
 * Holds one page of collected articles and a flag saying whether it is the last page; the flag is
 * false when unset.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** One page of my collections. */
public class MyCollectItem {

    private List<Article> list;
    private boolean isLastPage;

    public List<Article> getList() {
        return list;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }
}
