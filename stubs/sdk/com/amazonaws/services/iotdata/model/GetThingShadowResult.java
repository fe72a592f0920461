// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
package com.amazonaws.services.iotdata.model;

import java.nio.ByteBuffer;

/** A thing's shadow document. */
public class GetThingShadowResult {
    private ByteBuffer payload;

    public ByteBuffer getPayload() {
        return payload;
    }
}
