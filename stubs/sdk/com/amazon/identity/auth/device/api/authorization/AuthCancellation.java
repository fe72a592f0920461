// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), which no package registry serves.
package com.amazon.identity.auth.device.api.authorization;

/** Tells that the user left an authorization before it ended. */
public class AuthCancellation {
}
