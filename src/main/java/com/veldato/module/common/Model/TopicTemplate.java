/*
 * Names the layout templates a special topic can use. Each constant's value equals its name, so a
 * template id read from data compares directly with equals.
 */
package com.veldato.module.common.Model;

/** Templates of special topics (ChannelItem.getTemplateid_special). */
public class TopicTemplate {

    public static final String FIXPOSITONSLIDELEFT = "FIXPOSITONSLIDELEFT";
    public static final String LPRC1 = "LPRC1";
    public static final String LCRP1 = "LCRP1";
    public static final String LTCBP = "LTCBP";
    public static final String LTPBC = "LTPBC";
    public static final String ETC = "ETC";
    public static final String EBC = "EBC";
}
