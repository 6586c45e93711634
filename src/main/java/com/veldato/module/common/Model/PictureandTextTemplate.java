/*
 * String constants compared against ChannelItem.getTemplateid_article. The 1OR3 pair and the 1
 * pair differ only by that suffix, so an exact equals check tells them apart but a prefix check
 * would not.
 */
package com.veldato.module.common.Model;

/** Templates of picture-and-text articles (ChannelItem.getTemplateid_article). */
public class PictureandTextTemplate {

    public static final String LCRP1OR3 = "LCRP1OR3";
    public static final String LPRC1OR3 = "LPRC1OR3";
    public static final String LCRP1 = "LCRP1";
    public static final String LPRC1 = "LPRC1";
    public static final String TCBP1 = "TCBP1";
    public static final String TPBC1 = "TPBC1";
}
