// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), which no package registry serves.
// It signs nobody in: no Amazon account exists here, so every authorization ends in the listeners'
// onError.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;

public final class AuthorizationManager {
    private AuthorizationManager() {
    }

    public static void authorize(AuthorizeRequest request) {
        String message = "Login with Amazon unavailable: no Amazon account exists here (asked for " + request.scopes + ")";
        for (AuthorizeListener listener : request.requestContext.getAuthorizeListeners()) {
            listener.onError(new AuthError(message));
        }
    }
}
