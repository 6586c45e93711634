// Stand-in for com.display.config (unknown library, not served by the registry): only the members this app calls.
package com.display.config;

public enum DisplayMode {
    FULL
}
