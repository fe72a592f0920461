/*
 * Builds and checks two kinds of hostnames derived from a MAC address under one fixed suffix.
 * Static names are "A" plus the MD5 hex of the colon-free uppercase MAC, so they can be rebuilt
 * and compared. Unique names mix in the current time and cannot be rebuilt, so they carry a check
 * value that isUniqueDomain recomputes.
 */
package com.teltario.engine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ASDDNSTool {

    public static String buildUniqueDomain(String mac) {
        String normalizedMac = mac.replace(":", "").toUpperCase();
        String fakeMac = normalizedMac + "_" + System.currentTimeMillis();
        String md5 = ASStringTool.md5Hex(fakeMac.toUpperCase());

        // The label is "B", 28 hex characters, then 4 hex characters from the MD5 of those 28: 33
        // characters in all.
        String code = md5.substring(0, 28).toUpperCase();
        String md5Again = ASStringTool.md5Hex(code);
        String suffix = md5Again.substring(28, 32).toUpperCase();

        return "B" + code + suffix + ".asuscomm.com";
    }

    public static String buildStaticDomain(String mac) {
        String normalizedMac = mac.replace(":", "").toUpperCase();
        String md5 = ASStringTool.md5Hex(normalizedMac);
        return "A" + md5 + ".asuscomm.com";
    }

    public static boolean isUniqueDomain(String domain) {
        if (domain == null || domain.isEmpty()) return false;

        // The label is the leading run of word characters; the unescaped dot matches any one
        // character, and the rest must equal the suffix.
        String regex = "(\\w+).(.*)";
        domain = domain.toUpperCase();

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(domain);

        String md5_prefix = "";
        String suffix = "";

        if (matcher.find()) {
            md5_prefix = matcher.group(1) != null ? matcher.group(1) : "";
            suffix = matcher.group(2) != null ? matcher.group(2) : "";
        }

        if (!suffix.equalsIgnoreCase("asuscomm.com")) {
            return false;
        }

        if (!md5_prefix.startsWith("B")) {
            return false;
        }

        if (md5_prefix.length() != 33) {
            return false;
        }

        // Characters 1-28 are the code and 29-32 the check value; the code is uppercase here, as
        // it was when hashed at build time.
        String code = md5_prefix.substring(1, 29);
        String tail = md5_prefix.substring(29, 33);

        String calc = ASStringTool.md5Hex(code);
        String calcTail = calc.substring(28, 32);

        return calcTail.equalsIgnoreCase(tail);
    }

    public static boolean isStaticDomain(String domain, String mac) {
        if (domain == null || domain.isEmpty()) return false;
        if (!domain.startsWith("A") && !domain.startsWith("a")) return false;

        String calc = buildStaticDomain(mac);
        return domain.equalsIgnoreCase(calc);
    }
}
