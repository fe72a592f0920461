package com.teltario.aihome;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Decides which host names an http router page may be opened under: an IP address (v4 or v6) or
 * one of the predefined router domains; any other name is replaced by defaultDomain, which the
 * router's own DNS answers.
 */
public class PredefineDomainParser {
    public static String defaultDomain = "router.lan";

    private static final String[] PREDEFINED_DOMAINS = {"router.lan", "localhost"};
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");
    private static PredefineDomainParser instance;

    private final Set<String> domains = new HashSet<>(Arrays.asList(PREDEFINED_DOMAINS));

    public static synchronized PredefineDomainParser getInstance(Context context) {
        if (instance == null) {
            instance = new PredefineDomainParser();
        }
        return instance;
    }

    /** A host with a port ("host:8443") is judged by its name. */
    public boolean isDomainAllowed(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.contains(":") && host.indexOf(':') != host.lastIndexOf(':')) {
            return true; // IPv6
        }
        String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        return IPV4.matcher(name).matches() || domains.contains(name.toLowerCase(Locale.ROOT));
    }
}
