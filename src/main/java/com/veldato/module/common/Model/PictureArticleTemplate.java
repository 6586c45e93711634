/*
 * String constants compared against ChannelItem.getTemplateid_picture; TCBP1 and TPBC1 have the
 * same text as PictureandTextTemplate's, so comparing by text cannot tell which class a value came
 * from.
 */
package com.veldato.module.common.Model;

/** Templates of picture news (ChannelItem.getTemplateid_picture). */
public class PictureArticleTemplate {

    public static final String TCBP1 = "TCBP1";
    public static final String TCBP2 = "TCBP2";
    public static final String TCBP3 = "TCBP3";
    public static final String TPBC1 = "TPBC1";
    public static final String TPBC2 = "TPBC2";
    public static final String TPBC3 = "TPBC3";
}
