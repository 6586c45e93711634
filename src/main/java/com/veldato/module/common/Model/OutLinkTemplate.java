/*
 * String constants matched against ChannelItem.getTemplateid_outside; two of them have the same
 * text as LiveAudioOrVideoTemplate's constants.
 */
package com.veldato.module.common.Model;

/** Templates of out-link articles (ChannelItem.getTemplateid_outside). */
public class OutLinkTemplate {

    public static final String LTPBC = "LTPBC";
    public static final String LTCBP = "LTCBP";
    public static final String EBC = "EBC";
    public static final String ETC = "ETC";
}
