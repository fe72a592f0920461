// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
// No AWS IoT endpoint is reachable here, so every request fails as an unreachable host does.
package com.amazonaws.services.iotdata;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iotdata.model.GetThingShadowRequest;
import com.amazonaws.services.iotdata.model.GetThingShadowResult;

public class AWSIotDataClient {
    private String endpoint;
    private Region region;

    /** The credentials are not kept: no request is ever signed, as no endpoint is reachable. */
    public AWSIotDataClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public GetThingShadowResult getThingShadow(GetThingShadowRequest request) {
        throw new IllegalStateException("Unable to execute HTTP request: no AWS IoT endpoint reachable at "
                + endpoint + " (" + (region == null ? "no region" : region.getName()) + ") for thing "
                + request.getThingName());
    }
}
