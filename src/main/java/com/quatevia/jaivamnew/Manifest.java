/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.quatevia.jaivamnew;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.quatevia.jaivamnew.permission.C2D_MESSAGE";
    }
}
