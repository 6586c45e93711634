// Stand-in for com.display.config (unknown library, not served by the registry): only the members this app calls.
package com.display.config;

/**
 * Display setting by name. What the library did with the mode is unknown, so setting it has no
 * effect.
 */
public class DisplayConfig {

    private final String name;
    private DisplayMode mode;

    private DisplayConfig(String name) {
        this.name = name;
    }

    public static DisplayConfig init(String name) {
        return new DisplayConfig(name);
    }

    public DisplayConfig setMode(DisplayMode mode) {
        this.mode = mode;
        return this;
    }
}
