package com.teltario.host;

import org.robolectric.annotation.Implements;

/**
 * The router stand-in's part for com.teltario.aihome.iperf3.IperfManager, the Java side of the native library iperf3-jni (throughput test): registered so
 * that Robolectric instruments the class, which turns its System.loadLibrary into a no-op and its
 * natives into calls that answer nothing. The natives' behaviour comes with the part that uses
 * them, as @Implementation methods here.
 */
@Implements(className = "com.teltario.aihome.iperf3.IperfManager", isInAndroidSdk = false)
public class ShadowIperfManager {
}
