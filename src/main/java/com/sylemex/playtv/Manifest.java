/*
 * Permission name constant, scoped to this package, for receiving GCM messages.
 */
package com.sylemex.playtv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.sylemex.playtv.permission.C2D_MESSAGE";
    }
}
