package com.veldato.module.common.event;

/**
 * Event holder of a text.
 *
 */
public class TextHolder {
    String text;

    public TextHolder(String text) {
        // The text is stored as given; null and empty values pass through unchanged.
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
