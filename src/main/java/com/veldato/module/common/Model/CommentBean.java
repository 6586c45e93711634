package com.veldato.module.common.Model;

/** One of my comments, with the article it is on. */
public class CommentBean {

    private String commentid;
    private String comment_content;
    private long createtime;
    private Article newsArticleVo;

    public String getCommentid() {
        return commentid;
    }

    public String getComment_content() {
        return comment_content;
    }

    public long getCreatetime() {
        return createtime;
    }

    public Article getNewsArticleVo() {
        return newsArticleVo;
    }
}
