/*
 * Checked exception with message and cause constructors; ContentActivation's constructor throws
 * it.
 */
package com.selmeria.registration;

public class CustomExceptions extends Exception {
    CustomExceptions() {
        super();
    }

    CustomExceptions(String s) {
        super(s);
    }

    CustomExceptions(String s, Throwable throwable) {
        super(s, throwable);
    }
}
