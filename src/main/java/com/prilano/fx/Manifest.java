/*
 * Holds custom permission name strings as compile-time constants, which callers reach through the
 * nested permission class.
 */
package com.prilano.fx;

public final class Manifest { 
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.prilano.fx.permission.C2D_MESSAGE";
        public static final java.lang.String RECEIVE_ADM_MESSAGE="com.prilano.fx.permission.RECEIVE_ADM_MESSAGE";
        public static final java.lang.String UA_DATA="com.prilano.fx.permission.UA_DATA";
    }
}
