package com.veldato.module.common.event;

/**
 * Empty event object.
 *
 */
public class RefreshEvent {
    /**
     * The explicit no-argument constructor does nothing; the event carries no data.
     */
    public RefreshEvent() {
    }
}
