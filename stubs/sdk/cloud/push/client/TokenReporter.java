// Stand-in for the push-token reporting client (cloud.push.client), which no package registry
// serves. It reports a device's push token to the vendor's push server; no such server is
// reachable here, so every report fails.
package cloud.push.client;

public final class TokenReporter {
    private static final TokenReporter instance = new TokenReporter();

    private TokenReporter() {
    }

    public static TokenReporter getInstance() {
        return instance;
    }

    /** Returns whether the server took the token; with no server here it never does. */
    public boolean sendToken(String deviceKey, String token, String appVersion) {
        return false;
    }
}
