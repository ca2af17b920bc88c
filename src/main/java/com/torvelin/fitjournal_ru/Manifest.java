/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission.
 */
package com.torvelin.fitjournal_ru;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.torvelin.fitjournal_ru.permission.C2D_MESSAGE";
    }
}
