// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), which no package registry serves.
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;

/** Receives the outcome of an authorization, registered on a RequestContext. */
public abstract class AuthorizeListener {
    public abstract void onSuccess(AuthorizeResult result);

    public abstract void onError(AuthError error);

    public abstract void onCancel(AuthCancellation cancellation);
}
