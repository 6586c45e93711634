package com.veldato.module.common.Model;

/** Templates of video and audio articles (ChannelItem.getTemplateid_video). */
public class VideoorAudioTemplate {

    public static final String LTCBP = "LTCBP";
    public static final String LTPBC = "LTPBC";
}
