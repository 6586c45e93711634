package com.veldato.module.common.event;

/**
 * Event object posted after the user has logged out.
 *
 */
public class LoggedOutEvent {
}
