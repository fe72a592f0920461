/*
 * Reads the device shadow of one thing from AWS IoT once, on whatever thread runs it. It builds a
 * Cognito caching credentials provider from the outer instance's application context and region,
 * points an IoT data client at the given endpoint, and copies the shadow payload out of its
 * buffer. Both fields must be set before run. The outer instance must also have had init called,
 * since its context is dereferenced.
 */
package com.teltario.aswiot;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iotdata.AWSIotDataClient;
import com.amazonaws.services.iotdata.model.GetThingShadowRequest;
import com.amazonaws.services.iotdata.model.GetThingShadowResult;

class AppGlobalAWSIoTInstance$3 implements Runnable {
    String endpoint;
    AppGlobalAWSIoTInstance instance;
    @Override
    public void run() {
        AWSCredentials awsCredentials = new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return "YOUR_AWS_ACCESS_KEY_ID";
            }

            @Override
            public String getAWSSecretKey() {
                return "YOUR_AWS_SECRET_KEY";
            }
        };
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                AppGlobalAWSIoTInstance.getContext(instance).getApplicationContext(),
                awsCredentials.getAWSAccessKeyId(),
                AppGlobalAWSIoTInstance.getRegion()
        );

        GetThingShadowRequest getThingShadowRequest = new GetThingShadowRequest()
                .withThingName("YOUR_THING_NAME");

        AWSIotDataClient iotDataClient = new AWSIotDataClient(credentialsProvider);

        iotDataClient.setEndpoint(endpoint);
        iotDataClient.setRegion(Region.getRegion("us-west-2"));
        try {
            GetThingShadowResult getThingShadowResult = iotDataClient.getThingShadow(getThingShadowRequest);

            // The array is sized from the bytes remaining in the payload buffer and then filled
            // from it.
            byte[] bytes = new byte[getThingShadowResult.getPayload().remaining()];
            getThingShadowResult.getPayload().get(bytes);

            new String(bytes);
        } catch (Exception e) {
            // Errors are ignored.
        }
    }
}
