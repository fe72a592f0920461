package com.teltario.natnl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts only an exact, case-sensitive match against the fixed host names and IP literals.
 * Subdomains and any other host fail verification.
 */
class ParseFunction$2 implements HostnameVerifier {

    ParseFunction$2() {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return hostname.equals("web1.ddns.example") || hostname.equals("web2.cloud.example")
                || hostname.equals("web3.ddns.example") || hostname.equals("ns1.ddns.example") || hostname.equals("www.googleapis.com")
                || hostname.equals("accounts.google.com") || hostname.equals("203.0.113.1") || hostname.equals("203.0.113.2")
                || hostname.equals("203.0.113.3") || hostname.equals("openapi.baidu.com")
                || hostname.equals("iot-endpoint.example")
                || hostname.equals("oauth.camera.example") || hostname.equals("portal.vendor.example");
    }
}
