package com.veldato.module.common.event;

/**
 * Event object carrying a flag.
 *
 */
public class FlagHolder {
    /**
     * Defaults to true, so a new holder signals enabled unless changed.
     */
    public boolean enabled = true;
}
