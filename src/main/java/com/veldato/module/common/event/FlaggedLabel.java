package com.veldato.module.common.event;

/**
 * Event object carrying a flag and a label.
 *
 */
public class FlaggedLabel {
    /**
     * Both values are set only by the constructor; there are no setters.
     */
    private boolean enabled;
    private String label;

    public FlaggedLabel(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
