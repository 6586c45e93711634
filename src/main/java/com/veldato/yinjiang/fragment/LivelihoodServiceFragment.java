/*
 * Defines a fragment that adds no members to BaseServiceFragment.
 */
package com.veldato.yinjiang.fragment;

public class LivelihoodServiceFragment extends BaseServiceFragment {
}
