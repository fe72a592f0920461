package com.teltario.host;

import org.robolectric.annotation.Implements;

/**
 * The router stand-in's part for com.teltario.natapi.NatNativeAPI, the Java side of the native library natnl (the remote tunnel): registered so
 * that Robolectric instruments the class, which turns its System.loadLibrary into a no-op and its
 * natives into calls that answer nothing. The natives' behaviour comes with the part that uses
 * them, as @Implementation methods here.
 */
@Implements(className = "com.teltario.natapi.NatNativeAPI", isInAndroidSdk = false)
public class ShadowNatNativeAPI {
}
