// Stand-in for the Login with Amazon SDK (com.amazon.identity.auth.device), which no package registry serves.
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

/** One permission asked for, with its data. */
public final class Scope {
    private final String name;
    private final JSONObject scopeData;

    Scope(String name, JSONObject scopeData) {
        this.name = name;
        this.scopeData = scopeData;
    }

    @Override
    public String toString() {
        return scopeData == null ? name : name + " " + scopeData;
    }
}
