// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
package com.amazonaws.mobileconnectors.iot;

/** MQTT quality of service: at most once, at least once. */
public enum AWSIotMqttQos {
    QOS0, QOS1
}
