// Stand-in for the Sina Weibo SDK 4.x (the served 11.x lacks WbShareHandler): only the members this app calls.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String description;
}
