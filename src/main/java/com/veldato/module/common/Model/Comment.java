/*
 * Splits one target's comments into a top list and a normal list of CommentItem entries.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** The comments of one target. */
public class Comment {

    private List<CommentItem> topList;
    private List<CommentItem> normalList;

    public List<CommentItem> getTopList() {
        return topList;
    }

    public List<CommentItem> getNormalList() {
        return normalList;
    }
}
