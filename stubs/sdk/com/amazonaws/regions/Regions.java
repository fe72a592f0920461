// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
package com.amazonaws.regions;

/** The AWS regions the app names. */
public enum Regions {
    US_WEST_2
}
