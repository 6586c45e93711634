package com.veldato.module.common.event;

/**
 * Event holder of a text.
 *
 */
public class ContentHolder {
    String content;

    public ContentHolder(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
