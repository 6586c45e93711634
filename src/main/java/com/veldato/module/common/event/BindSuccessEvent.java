package com.veldato.module.common.event;

/**
 * Event object posted after the phone number has been bound and the user logged in.
 *
 */
public class BindSuccessEvent {
}
