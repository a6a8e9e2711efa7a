package com.prilano.fx.auth;

/**
 * Defines a callback to occur when an event has occurred.
 */

// region OnEventListener Interface

public interface OnEventListener {

    /**
     * Takes no arguments; a listener carries any state it needs.
     */
    void onEvent();

}

// endregion
