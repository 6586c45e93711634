package com.veldato.module.common.event;

/**
 * Event of a like, unlike, collect or uncollect that the server has accepted.
 *
 */
public class ArticleActionEvent {
    private String type;
    private String action;
    private String id;

    public ArticleActionEvent(String type, String action, String id) {
        this.type = type;
        this.action = action;
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public String getId() {
        return id;
    }
}
