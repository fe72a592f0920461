/*
 * Static checks on password strings, each running a whole-string regex and returning false for
 * null rather than throwing.
 */
package com.teltario.engine;

public final class PasswordValidationPatterns {

    public static boolean containsRepeatedChar(String value) {
        // The backreference matches two identical adjacent characters, so "aab" is true and "aba"
        // is false; because matches() spans the whole string and '.' skips line terminators, input
        // containing a newline returns false.
        return value != null && value.matches(".*(.)\\1.*");
    }

    public static boolean containsLetter(String value) {
        return value != null && value.matches(".*[a-zA-Z].*");
    }

    public static boolean containsLowercase(String value) {
        return value != null && value.matches(".*[a-z].*");
    }

    public static boolean containsDigit(String value) {
        return value != null && value.matches(".*\\d.*");
    }

    public static boolean containsSpecialChar(String value) {
        return value != null && value.matches(".*[!\"#$%&'()*+,-./:;<=>?@\\[\\\\\\]^_`{|}~].*");
    }

    public static boolean containsUppercase(String value) {
        return value != null && value.matches(".*[A-Z].*");
    }

    public static boolean isPrintableAscii(String value) {
        // Allows only space through tilde; an empty string passes.
        return value != null && value.matches("^[ -~]*$");
    }
}
