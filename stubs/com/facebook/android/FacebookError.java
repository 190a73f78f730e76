/*
 * Stand-in for the Facebook SDK's error type. Thrown when the Graph API answers with an error
 * object.
 */
package com.facebook.android;

public class FacebookError extends Exception {

    public FacebookError(String message) {
        super(message);
    }
}
