/*
 * Fixed user-facing texts for repeat card activation and unavailable subject combinations.
 */
package com.selmeria.popkorn.gujarati.util;

public class ErrorMessage {

    public static final String SAME_CARD_ACTIVATION="Scratch card activated already";
    public static final String SSM_NULL = "Subject(s) Combination Not Available";
}
