/*
 * Message with no fields, so its type alone is the signal.
 */
package com.prilano.fx.show;

@SuppressWarnings("WeakerAccess")
public final class ShowFragmentDestroyEvent {
}
