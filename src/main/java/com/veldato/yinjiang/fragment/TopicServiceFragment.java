/*
 * Adds nothing to BaseServiceFragment; all behavior is inherited.
 */
package com.veldato.yinjiang.fragment;

public class TopicServiceFragment extends BaseServiceFragment {

}
