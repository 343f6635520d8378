/*
 * Holds two nested classes, INT and STRING, both declaring no members.
 */
package com.vellero.bb.engine;

public class ApiConstants {

    public static final class INT {

    }

    public static final class STRING {
    }
}
