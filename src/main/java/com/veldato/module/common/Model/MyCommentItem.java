/*
 * Holds one page of the user's comments and a flag saying whether it is the last page; the flag is
 * false when unset.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** One page of my comments. */
public class MyCommentItem {

    private List<CommentBean> list;
    private boolean isLastPage;

    public List<CommentBean> getList() {
        return list;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }
}
