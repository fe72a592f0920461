/*
 * Computes colon-separated hex fingerprints of the signing certificates of the package
 * com.teltario.aihome and compares them with fixed expected values, reporting only through the
 * log. checkFingerprints asks getFingerprint for MD5, SHA-1 and SHA-256 in turn. Each mismatch
 * clears a local flag, and a final log line says whether all three matched. Nothing is returned or
 * thrown.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.teltario.engine.ASLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {
    public static void checkFingerprints(Context context) {
        // Starts true and is only ever cleared, so a single mismatching algorithm is enough to
        // report the certificate as invalid.
        boolean valid = true;

        //1. Check MD5 fingerprint
        String strResult = getFingerprint(context, "MD5");
        // getFingerprint returns an empty string on any failure, so a lookup error shows up here
        // as a mismatch rather than as an exception.
        if(!strResult.equals("05:A7:BB:9C:F2:10:22:2F:B9:98:65:94:61:B4:C6:D9")){
            valid = false;
            ASLog.debug("AiHome", "The MD5 fingerprint do not match!");
        }

        //2. Check SHA1 fingerprint
        strResult = getFingerprint(context, "SHA-1");
        if(!strResult.equals("1E:05:0F:79:55:21:A5:E9:68:2D:CA:C9:24:95:71:03:9B:F5:C0:B8")){
            valid = false;
            ASLog.debug("AiHome", "The SHA-1 fingerprint do not match!");
        }

        //3. Check SHA256 fingerprint
        strResult = getFingerprint(context, "SHA-256");
        if(!strResult.equals("19:EC:3E:1A:87:0A:37:74:8F:8F:96:4D:2E:2C:06:32:44:E7:A5:0F:CE:87:87:BC:6C:4E:B4:F8:AF:D7:7E:F1")){
            valid = false;
            ASLog.debug("AiHome", "The SHA-256 fingerprint do not match!");
        }

        if(valid)
            ASLog.debug("AiHome", "The certificate fingerprint is OK!!");
        else
            ASLog.debug("AiHome", "The certificate fingerprint is invalid!!");
    }

    /**
     * Every signer is digested and logged, but only the last one's uppercase fingerprint is
     * returned; if the package lookup, the algorithm or anything else fails, the result stays the
     * empty string.
     */
    private static String getFingerprint(Context c, String fingerPrintType) {
        String results = "";
        try {
            Signature[] signatures;
            int VERSION_CODES_P = 28;
            // From API 29 upward the signers come from signingInfo; on 28 and below the older
            // signatures array of the same package is read instead.
            if (Build.VERSION.SDK_INT > VERSION_CODES_P){
                signatures = c.getPackageManager().getPackageInfo("com.teltario.aihome", PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            }else{
                signatures = c.getPackageManager().getPackageInfo("com.teltario.aihome", PackageManager.GET_SIGNATURES).signatures;
            }

            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance(fingerPrintType);
                md.update(signature.toByteArray());
                byte[] digest = md.digest();
                StringBuilder fingerprint = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    if (i != 0) fingerprint.append(":");
                    // Masking maps a negative byte into 0..255 and single digits get a leading
                    // zero, so -5 becomes fb and 10 becomes 0a; a 16-byte MD5 digest gives 16
                    // pairs joined by 15 colons.
                    int b = digest[i] & 0xff;
                    String hex = Integer.toHexString(b);
                    if (hex.length() == 1) fingerprint.append("0");
                    fingerprint.append(hex);
                }
                ASLog.debug("AiHome",fingerPrintType + " fingerprint = " + fingerprint.toString().toUpperCase());
                results = fingerprint.toString().toUpperCase();

            }
        }catch(PackageManager.NameNotFoundException e) {
            ASLog.debug("AiHome",e.toString());
        } catch (NoSuchAlgorithmException e) {
            ASLog.debug("AiHome",e.toString());
        } catch (Exception e) {
            ASLog.debug("AiHome",e.toString());
        }
        return results;
    }
}
