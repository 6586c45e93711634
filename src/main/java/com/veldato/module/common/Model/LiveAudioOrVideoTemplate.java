package com.veldato.module.common.Model;

/** Templates of live video and audio articles (ChannelItem.getTemplateid_live). */
public class LiveAudioOrVideoTemplate {

    public static final String LTCBP = "LTCBP";
    public static final String LTPBC = "LTPBC";
}
