package com.veldato.module.common.event;

/**
 * Empty event object.
 *
 */
public class LogoutEvent {
}
