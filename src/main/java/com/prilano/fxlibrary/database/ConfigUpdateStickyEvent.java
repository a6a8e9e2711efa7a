/*
 * Carries one exception as this event's payload, set at construction and never changed.
 */
package com.prilano.fxlibrary.database;

public class ConfigUpdateStickyEvent {
	public final Exception exception;

	public ConfigUpdateStickyEvent(Exception exception) {
		this.exception = exception;
	}
}
