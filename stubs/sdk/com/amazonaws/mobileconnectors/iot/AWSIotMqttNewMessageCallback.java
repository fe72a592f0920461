// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
package com.amazonaws.mobileconnectors.iot;

/** Hears the messages of a subscribed topic. */
public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
