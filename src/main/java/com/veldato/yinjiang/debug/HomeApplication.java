package com.veldato.yinjiang.debug;

import com.veldato.module.common.base.BaseApplication;

/**
 * debug包下的Application
 */
public class HomeApplication extends BaseApplication {
}
