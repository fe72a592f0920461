// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
package com.amazonaws.services.iotdata.model;

/** Asks for the shadow document of one thing. */
public class GetThingShadowRequest {
    private String thingName;

    public GetThingShadowRequest withThingName(String thingName) {
        this.thingName = thingName;
        return this;
    }

    public String getThingName() {
        return thingName;
    }
}
