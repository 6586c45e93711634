package com.veldato.module.common.event;

/**
 * Event of a collect or uncollect from a detail page that the server has accepted.
 *
 */
public class CollectActionEvent {
    private String type;
    private String action;
    private String id;

    public CollectActionEvent(String type, String action, String id) {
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
