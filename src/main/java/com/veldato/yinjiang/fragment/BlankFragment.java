/*
 * Fragment that inflates only the fragment_blank layout and loads no data; newInstance just
 * constructs it.
 */
package com.veldato.yinjiang.fragment;

import android.view.View;

import com.veldato.module.common.base.BaseFragment;
import com.veldato.yinjiang.R;

public class BlankFragment extends BaseFragment {

    public static BlankFragment newInstance(){
        return new BlankFragment();
    }
    @Override
    public View initView() {
        return View.inflate(getActivity(), R.layout.fragment_blank,null);
    }

    @Override
    public void initData() {

    }
}
