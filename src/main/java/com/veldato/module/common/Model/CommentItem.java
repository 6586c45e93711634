/*
 * Holds one comment's author name, avatar address, text and audit time.
 */
package com.veldato.module.common.Model;

/** A comment under a detail page. */
public class CommentItem {

    private String user_nickname;
    private String user_head_url;
    private String comment_content;
    /**
     * A long time value; 0 when unset.
     */
    private long audit_time;

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_head_url() {
        return user_head_url;
    }

    public String getComment_content() {
        return comment_content;
    }

    public long getAudit_time() {
        return audit_time;
    }
}
