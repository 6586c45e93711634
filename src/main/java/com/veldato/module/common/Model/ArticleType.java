/*
 * Plain int constants from 1 to 7 that Article.getContent_type is compared against; any value
 * outside this range matches none of them.
 */
package com.veldato.module.common.Model;

/** Content types of an article (Article.getContent_type). */
public class ArticleType {

    public static final int PICTUREANDTEXT = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int PICNEWS = 4;
    public static final int LIVEVIDEO = 5;
    public static final int LIVEAUDIO = 6;
    public static final int OUTLINK = 7;
}
