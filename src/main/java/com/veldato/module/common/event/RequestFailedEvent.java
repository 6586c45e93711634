package com.veldato.module.common.event;

/**
 * Event object posted when a network request has failed.
 *
 */
public class RequestFailedEvent {

}
