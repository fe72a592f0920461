// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), which no package registry serves.
package com.amazon.identity.auth.device;

/** Why an authorization failed. */
public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
