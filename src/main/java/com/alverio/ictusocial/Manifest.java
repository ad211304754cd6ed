/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.alverio.ictusocial;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alverio.ictusocial.permission.C2D_MESSAGE";
    }
}
