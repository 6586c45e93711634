/*
 * Holds what a web page asks to share: a URL, title, description and image. Each is a String that
 * stays null until filled.
 */
package com.veldato.module.common.Model;

/** A share request from a web page. */
public class JsShareModel {

    private String url;
    private String title;
    private String description;
    private String image;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
