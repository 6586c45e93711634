package com.veldato.module.common.base;

/**
 * A module's hook into the application's life cycle; BaseApplication creates every implementation
 * it finds and forwards these calls to it.
 */
public interface IApplicationDelegate {

    void onCreate();

    void onTerminate();

    void onLowMemory();

    void onTrimMemory(int level);
}
