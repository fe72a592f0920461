// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), which no package registry serves.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

import java.util.ArrayList;
import java.util.List;

/** The app's place in an authorization flow: the listeners that hear its outcome. */
public final class RequestContext {
    private final List<AuthorizeListener> listeners = new ArrayList<>();

    private RequestContext() {
    }

    public static RequestContext create(Context context) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener listener) {
        listeners.add(listener);
    }

    public List<AuthorizeListener> getAuthorizeListeners() {
        return new ArrayList<>(listeners);
    }

    /**
     * Delivers results that came back while the app was away. Here authorize answers at once, so
     * nothing is ever pending.
     */
    public void onResume() {
    }
}
