// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/** Credentials of a Cognito identity pool in a region; no request is signed here, so they are not kept. */
public class CognitoCachingCredentialsProvider {
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
    }
}
