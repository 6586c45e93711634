package com.veldato.module.common.event;

/**
 * Event object posted (sticky) after a login has finished.
 *
 */
public class LoggedInEvent {
}
