package com.veldato.module.common.event;

/**
 * Event holder of a text.
 *
 */
public class ContentHolder {
    String content;

    /**
     * The parameter is named text but it fills the content field.
     */
    public ContentHolder(String text) {
        this.content = text;
    }

    public String getContent() {
        return content;
    }
}
