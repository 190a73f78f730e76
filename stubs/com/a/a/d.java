/*
 * Stand-in for the bundled Facebook client's error type (the real client is not served by any
 * registry). Thrown when the Graph API answers with an error object.
 */
package com.a.a;

public class d extends Exception {

    public d(String message) {
        super(message);
    }
}
