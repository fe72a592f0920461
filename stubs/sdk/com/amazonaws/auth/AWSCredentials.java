// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
package com.amazonaws.auth;

/** An AWS access key pair. */
public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
