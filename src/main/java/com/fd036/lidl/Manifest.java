/*
 * Holds the app's custom permission name as a string constant.
 */
package com.fd036.lidl;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fd036.lidl.permission.C2D_MESSAGE";
    }
}
