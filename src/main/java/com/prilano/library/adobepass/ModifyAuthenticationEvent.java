package com.prilano.library.adobepass;

/**
 * Asks the activity to start a sign-in or a sign-out.
 */
public class ModifyAuthenticationEvent {

    public enum Action {
        LOGIN, LOGOUT
    }

    public final Action action;

    public ModifyAuthenticationEvent(Action action) {
        this.action = action;
    }
}
