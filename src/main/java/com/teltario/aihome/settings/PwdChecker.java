/*
 * Validates account-name and password input and returns an error message, or an empty string when
 * the input passes. Limits come either from the engine's current device (first constructor) or
 * from explicit values (second constructor). Strict rules apply when pwdSource contains KR, AA, SG
 * or BZ, or when the extra flag is set; they raise the minimum password length to 10, reject a
 * password equal to the username, and swap in stronger character checks. The static helpers
 * compute the same limits for callers that have no instance.
 */
package com.teltario.aihome.settings;

import android.content.Context;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.PasswordValidationPatterns;

public class PwdChecker {

    private Context context;
    /**
     * These defaults are static and mutable, so a change affects every checker and every static
     * helper.
     */
    public static int minPasswordLength = 2;
    public static int defaultMaxLength = 20;
    public static int weakMinLength = 5;
    public static int defaultCustomMaxLength = 16;
    private int maxLength, maxLengthCustom;
    private String pwdSource = "";
    private boolean strictRules = false;
    private boolean hasExtraFlag = false;

    public PwdChecker(Context context)
    {
        this.context = context;
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        // Maximums never fall below the defaults: a device maxPwdLength of 12 still yields 20.
        maxLength = computeMaxLength(device);
        maxLengthCustom = computeCustomMaxLength(device);
        pwdSource = device.pwdSource;
        hasExtraFlag = isExtraFlagSet(device);
        strictRules = requiresStrictRules(device.pwdSource, hasExtraFlag);
    }

    public PwdChecker(Context context, int maxLength, int maxLengthCustom, String pwdSource, boolean hasExtraFlag)
    {
        this.context = context;
        this.maxLength = maxLength;
        this.maxLengthCustom = maxLengthCustom;
        this.pwdSource = pwdSource;
        this.hasExtraFlag = hasExtraFlag;
        strictRules = requiresStrictRules(pwdSource, hasExtraFlag);
    }

    public String checkConfirmation(String newPwd, String confirmPwd){
        // Returns the mismatch message if the two differ, otherwise an empty string; a null
        // confirmPwd would throw here.
        if( !confirmPwd.equals(newPwd)){      // New password and confirm password don't match
            return context.getString(2132017692);
        }else{
            return "";
        }
    }

    /**
     * Checks run in order, minimum length, then maximum, then characters, and the first failure
     * decides the message; the last message has every occurrence of "20" replaced with the real
     * maximum.
     */
    public String validateLength(String name){
        if( name.length() < minPasswordLength)   // Name shorter than the minimum length
            return context.getString(2132020217);
        else if ( name.length() > maxLength )   // Name longer than the maximum length
            return context.getString(2132020216);
        else if( !ASStringTool.isValidDeviceName(name) )    // Name contains invalid characters
            return context.getString(2132017685).replace(String.valueOf(defaultMaxLength), String.valueOf(maxLength));
        else
            return "";
    }

    /**
     * Checks run in a fixed order and return the first failure; the quote test comes first, so
     * "\"admin" is reported as a quote problem rather than as "admin".
     */
    public String validatePassword(String pwd, String username){

        String note;
        // The note describes the active rules and is appended to most of the messages below; the
        // lenient note has the default 16 replaced with the custom maximum.
        if (strictRules) {
            note = context.getString(2132017690);
        } else {
            note = context.getString(2132017688).replace(String.valueOf(defaultCustomMaxLength), String.valueOf(maxLengthCustom));
        }

        if( pwd.startsWith("\"") || pwd.endsWith("\"") ){
            String message = context.getString(2132020747) + "\n" + note;
            return message;
        }

        if( pwd.equals("admin") ){
            String message = context.getString(2132020220);
            return message;
        }else if(  pwd.length() < minLengthFor(pwdSource, hasExtraFlag)  ){               // Password length less than MinimumLength
            String message = context.getString(2132020221) + "\n" + note;
            return message;
        }else if (pwd.length() > maxLengthCustom){                                      // Password length exceeds MaximumLength
            String message = context.getString(2132020219) + "\n"+ note;
            return message;
        }else if( username.equals(pwd) && strictRules ){             // Username and new password are the same
            String message = context.getString(2132020095);
            return message;
        }else if(  strictRules ? ( isBzRegion(pwdSource) ? !matchesStrictPattern(pwd) : !ASStringTool.isStrongPassword(pwd)) : !ASStringTool.isAsciiPrintable(pwd)){   // Password does not meet the character rules
            String message = context.getString(2132019098).replace("%@", context.getString(2132019879)) + "\n"+ note;
            return message;
        }

        return "";
    }

    public static boolean isKoreaRegion(String regionStr)
    {
        // Delegates to isKrRegion, so both give the same answer.
        return isKrRegion(regionStr);
    }

    public static int computeMaxLength(ASDevice device)
    {
        return Math.max(device.maxPwdLength, defaultMaxLength);
    }

    public static int computeCustomMaxLength(ASDevice device)
    {
        return Math.max(device.customMaxPwdLength, defaultCustomMaxLength);
    }

    public static int minLengthFor(String regionStr, boolean hasExtraFlag)
    {
        // Strict sources require 10 characters; all others require weakMinLength, 5 by default.
        return requiresStrictRules(regionStr, hasExtraFlag) ? 10 : weakMinLength;
    }

    public static boolean isBzRegion(String regionStr)
    {
        // Uppercased first, so "bz" also matches, whereas the KR, AA and SG tests are
        // case-sensitive; every test is a substring match, so "SKR1" counts as KR.
        return regionStr.toUpperCase().contains("BZ");
    }

    public static boolean isKrRegion(String regionStr)
    {
        return regionStr.contains("KR");
    }

    public static boolean isAaOrSgRegion(String regionStr)
    {
        return regionStr.contains("AA") || regionStr.contains("SG");
    }

    public static boolean isExtraFlagSet(ASDevice device)
    {
        return device.extraFlag > 0;
    }

    public static boolean requiresStrictRules(String regionStr, boolean hasExtraFlag)
    {
        return isKrRegion(regionStr) || isAaOrSgRegion(regionStr) || isBzRegion(regionStr) || hasExtraFlag;
    }

    private static boolean matchesStrictPattern(String pwd)
    {
        // Requires an uppercase letter, a lowercase letter, a special character and a digit, no
        // repeated character, and printable ASCII only; it returns false at the first unmet rule.
        if (!PasswordValidationPatterns.containsUppercase(pwd))
        {
            return false;
        }
        if (!PasswordValidationPatterns.containsLowercase(pwd))
        {
            return false;
        }
        if (!PasswordValidationPatterns.containsSpecialChar(pwd))
        {
            return false;
        }
        if (!PasswordValidationPatterns.containsDigit(pwd))
        {
            return false;
        }
        if (PasswordValidationPatterns.containsRepeatedChar(pwd))
        {
            return false;
        }

        return PasswordValidationPatterns.isPrintableAscii(pwd);
    }

}
