/*
 * Holds the name of the permission used for cloud-to-device messages.
 */
package com.dradebex.spring.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dradebex.spring.free.permission.C2D_MESSAGE";
    }
}
