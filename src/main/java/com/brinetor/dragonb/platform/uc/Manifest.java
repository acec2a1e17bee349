/*
 * Holds the constant permission name string for the GetuiService permission.
 */
package com.brinetor.dragonb.platform.uc;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
