// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
// No AWS IoT MQTT broker is reachable here: connect reports Connecting and then ConnectionLost
// through the callback, and the client never becomes connected, so subscribe and publish fail as
// they do on a disconnected client.
package com.amazonaws.mobileconnectors.iot;

import java.io.IOException;
import java.security.KeyStore;

public class AWSIotMqttManager {
    private final String clientId;
    private final String endpoint;

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    public void connect(KeyStore keyStore, AWSIotMqttClientStatusCallback statusCallback) {
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost,
                new IOException("no MQTT broker reachable at " + endpoint + " for client " + clientId));
    }

    /** Whether a lost connection is retried; with no broker here there is nothing to retry against. */
    public void setAutoReconnect(boolean enabled) {
    }

    public boolean disconnect() {
        return true;
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        throw new IllegalStateException("Client is disconnected or not yet connected.");
    }

    public void publishString(String message, String topic, AWSIotMqttQos qos) {
        throw new IllegalStateException("Client is disconnected or not yet connected.");
    }
}
