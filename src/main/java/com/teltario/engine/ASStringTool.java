/*
 * Static helpers that check user-entered network settings (SSIDs, Wi-Fi keys, admin passwords,
 * ports, VLAN IDs, IP and MAC addresses), hash and mask strings, and generate random passwords.
 * They also derive and compare MAC addresses and default SSIDs for a set of model names. Nothing
 * is kept between calls except the public int result codes, so the methods can be called in any
 * order. The check and get-error methods return those codes, and the matching is-wrappers compare
 * the result with the group's zero code. Most MAC helpers first pass isMacAddress and then slice
 * fixed positions of the 17-character form.
 */
package com.teltario.engine;

import android.util.Log;
import android.util.Patterns;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ASStringTool {
	
	/**
	 * Code returned by checkPasswordResult when a key passes. It shares the value 0 with
	 * SSID_VALID and PASSWORD_VALID, and none of these fields is final.
	 */
	public static int RESULT_VALID = 0;
	
	// SSID Validate
	public static int SSID_VALID = 0;
	/**
	 * Codes from checkSsidResult, listed in the order it tests them, so an SSID that breaks
	 * several rules reports the first one.
	 */
	public static int ERROR_EMPTY = 1;
	public static int ERROR_TOO_LONG = 2;
	public static int ERROR_BLANK = 3;
	public static int ERROR_INVALID_CHARS = 4;
	
	// Password Validate
	public static int PASSWORD_VALID = 0;
	/**
	 * Codes from getWifiKeyError. The region branches reuse these codes for several rules, so
	 * ERROR_CHARSET also covers a bad length in the KR branch, and ERROR_KEY_LENGTH also covers
	 * non-printable characters in the default branch.
	 */
	public static int ERROR_KEY_LENGTH = 1;
	public static int ERROR_CHARSET = 2;
	public static int ERROR_EDGE_SPACE = 3;
	public static int ERROR_QUOTE_CHAR = 4;
	public static int ERROR_ANGLE_BRACKET = 5;
	public static int ERROR_WEAK_BZ = 6;
	
	// Password Validate
	public static int ERROR_LENGTH = 1;
	public static int ERROR_WEAK = 2;
	public static int ERROR_QUOTED = 3;
		
	/**
	 * Decodes percent escapes, and '+' as a space, using UTF-8. If decoding throws, for example on
	 * a malformed escape such as "%zz", the exception is logged and the input is returned
	 * unchanged.
	 */
	public static String urlDecode(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception ex) {
			ASLog.d("ASStringTool", ex.getMessage());
		}
		return str;
	}
	
	// Convert a byte value to kilobytes
	public static String kilobytesFromBytes(String byteStr) {
        // Parses the input as a float, divides by 1024 and trims zeros: "2048" gives 2.0 and then
        // "2", and "1536" gives "1.5". Unparsable input returns "". Float.toString switches to
        // exponent form from 10,000,000 upward, so very large results look like "1.0E7".
        Float result = 0.0f;
        String value = "";

        try {
            result = Float.parseFloat(byteStr) / 1024.0f;
            value = String.valueOf(result);
            value = stripTrailingZeros(value);
        } catch (Exception ignored) {}

		return value;
	}

	// Convert a kilobyte value to bytes
	public static String bytesFromKilobytes(String kiloStr) {
        // Multiplies by 1024 with the same trimming as kilobytesFromBytes: "1.5" gives 1536.0 and
        // then "1536". Unparsable input returns "".
        Float result = 0.0f;
        String value = "";

        try {
            result = Float.parseFloat(kiloStr) * 1024.0f;
            value = String.valueOf(result);
            value = stripTrailingZeros(value);
        } catch (Exception ignored) {}

		return value;
	}
	
	/**
	 * Returns the MD5 digest as 32 uppercase hex digits of the platform-default encoding of the
	 * text. Any exception, including one from a null message, yields "".
	 */
	public static String md5Hex(String message) {
		try {
			MessageDigest md =
					MessageDigest.getInstance("MD5");
			byte[] bytes = null;
			md.reset();
			bytes = md.digest(message.getBytes());

			StringBuffer hexString = new StringBuffer();
			// Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0a" rather
			// than "a" and the output length stays fixed.
			for (int p = 0; p < bytes.length; p++) {
				String hex = Integer.toHexString(0xFF & bytes[p]);
				if (hex.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
			return hexString.toString().toUpperCase();
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Same hex encoding as md5Hex but lowercase, giving 40 digits. Here a missing algorithm is
	 * rethrown unchecked instead of producing "".
	 */
	public static String sha1Hex(String message) {
        try {
            MessageDigest cript = MessageDigest.getInstance("SHA-1");
            cript.reset();
            cript.update(message.getBytes());
            byte[] bytes = cript.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * SHA-256 of the default-encoding bytes as 64 lowercase hex digits. Like sha1Hex, a missing
	 * algorithm is rethrown unchecked.
	 */
	public static String sha256Hex(String text) {
        try {
            MessageDigest cript = MessageDigest.getInstance("SHA-256");
            cript.reset();
            cript.update(text.getBytes());
            byte[] bytes = cript.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Counts UTF-8 bytes, not characters: "é" counts 2 and a CJK character counts 3. Null gives 0,
	 * and an encoding failure falls back to the character count. isSafeDisplayName uses this count
	 * for its 32-byte limit.
	 */
	public static int utf8ByteLength(String str) {
        int length_byte = 0;

        if (str == null) {
            return 0;
        }

        try {
            byte[] bytes = str.getBytes("UTF-8");
            length_byte = bytes.length;
        } catch (Exception e) {
            length_byte = str.length();
            e.printStackTrace();
        }

        return length_byte;
	}
	
	/**
	 * Treats null or empty as weak. After that, a key is weak if it is a piece of any listed run
	 * read either way, an exact entry of the common-word list, or one character repeated. All
	 * matches are case-sensitive, so "abc" is weak but "ABC" passes the run check.
	 */
	public static boolean isWeakPassword(String key) {
		if (key == null || key.length() == 0) {
			return true;
		}

		// Check the weak sequence
		ArrayList<String> weakList = new ArrayList<String>();
		
		weakList.add("abcdefghijklmnopqrstuvwxyz");
		weakList.add("01234567890");
		weakList.add("~!@#$%^&*()_+");
		
		weakList.add("qwertyuiop");
		weakList.add("asdfghjkl");
		weakList.add("zxcvbnm");
		
		// Any substring counts, so even a single lowercase letter or digit is weak, and "qwer" is
		// found inside the first keyboard row.
		for (int index = 0; index < weakList.size(); index++) {
			String weakKey = weakList.get(index);
			if (weakKey.contains(key) == true) {
				return true;
			}
			
			// The reversed run catches descending input: "9876" is found in the reversed digit run
			// "09876543210".
			StringBuffer sb = new StringBuffer(weakKey);
			sb.reverse();
			String reverseKey = sb.toString();
				
			if (reverseKey.contains(key) == true) {
				return true;
			}
		}
		
		// List.contains uses equals, so only an exact, case-sensitive match of a whole entry
		// counts; "Password" is not caught here.
		ArrayList<String> weakSet = new ArrayList<String>();

		weakSet.add("123123");
		weakSet.add("abc123");
		weakSet.add("ashley");
		weakSet.add("bailey");
		weakSet.add("dragon");
		weakSet.add("letmein");
		weakSet.add("master");
		weakSet.add("michael");
		weakSet.add("monkey");
		weakSet.add("qazwsx");
		weakSet.add("shasow");
		weakSet.add("admin");
		weakSet.add("adminpassword");
		weakSet.add("baseball");
		weakSet.add("football");
		weakSet.add("iloveyou");
		weakSet.add("loginpassword");
		weakSet.add("passw0rd");
		weakSet.add("password");
		weakSet.add("sunshine");
		weakSet.add("superman");
		weakSet.add("trustno1");
		weakSet.add("useradmin");
		weakSet.add("userpassword");

		if (weakSet.contains(key)) {
			return true;
		}

		// Check the duplicate sequence
		String lyInput = key;

		// The empty key was rejected above, so substring(0, 1) cannot fail. Removing every copy of
		// the first character leaves "" only when all characters match: "aaaa" becomes "" and is
		// weak, while "aaab" becomes "b".
		String singleLetter = key.substring(0, 1);
		lyInput = lyInput.replace(singleLetter, "");

		return (lyInput.length() == 0);
	}
	
	/**
	 * Accepts the integers 0 to 7 inclusive. Integer.parseInt also accepts a sign, so "+3" passes,
	 * while "8", "x" and null fail.
	 */
	public static boolean isValidSmallIndex(String smallIndex) {
		if (smallIndex == null) {
			return false;
		}
		if (smallIndex.length() == 0) {
			return false;
		}
		
		try {
			int number = Integer.parseInt(smallIndex);
			if (number >= 0 && number <= 7) {
				return true;
			}
		} catch (Exception ignored) {}
		
		return false;
	}
	
	/**
	 * An empty string is valid here, unlike in isValidSmallIndex, and null is not. Any other value
	 * must parse to 2..4094, so "1" and "4095" fail.
	 */
	public static boolean isValidVlanId(String vlan) {
		if (vlan == null) {
			return false;
		}
		if (vlan.length() == 0) {
			return true;
		} else {
			try {
				int vlanID = Integer.parseInt(vlan);
				if (vlanID >= 2 && vlanID <= 4094) {
					return true;
				}
			} catch (Exception ignored) {}

			return false;
		}
	}
	
	/**
	 * The router's admin name rule (as the older wizard engine's stringIsValidAsusRouterUsername):
	 * 2 to 20 characters, a letter or digit first, then letters, digits, '-' or '_'.
	 */
	public static boolean isValidUsername(String name) {
		// The pattern needs a first character plus at least one more, so together with the length
		// check the valid length is 2 to 20. Null returns false.
		return name != null && name.length() <= 20 && name.matches("^[a-zA-Z0-9][a-zA-Z0-9\\-_]+$");
	}

	public static boolean isPasswordValid(String key, String region) {
		return (checkPasswordResult(key, region) == RESULT_VALID);
	}
	
	/**
	 * Checks in this order: a null key or region gives ERROR_LENGTH, a double quote at either end
	 * gives ERROR_QUOTED, and then a rule chosen by region. The region test is a substring match,
	 * so any region string containing "KR", "AA" or "SG" gets the strict rule.
	 */
	public static int checkPasswordResult(String key, String region) {
		int result = ERROR_LENGTH;	
		
		if (key == null || region == null) {
			return result;
		}
		
		if (key.startsWith("\"") || key.endsWith("\"")) {
			return ERROR_QUOTED;
		}
		
		if (!region.contains("KR") && 
				!region.contains("AA") &&
				!region.contains("SG")) {
			// Default regions accept 5 to 32 printable ASCII characters, so "abcde" is valid. A
			// non-printable character is reported as ERROR_LENGTH as well.
			if (key.length() < 5 || key.length() > 32) {
				return ERROR_LENGTH;
			}
			if (isAsciiPrintable(key)) {
				return RESULT_VALID;
			} else {
				return ERROR_LENGTH;
			}
		}
		else {
			// The strict regions need 10 to 32 characters and isStrongPassword. "abcdefgh1!"
			// passes, while "aabcdefg1!" fails on the doubled "a"; both failures return
			// ERROR_WEAK.
			if (key.length() < 10 || key.length() > 32) {
				return ERROR_WEAK;
			}
			if (isStrongPassword(key)) {
				return RESULT_VALID;
			} else {
				return ERROR_WEAK;
			}
		}
	}
	
	/** A non-empty run of the digits 0-9 only. */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * String.trim removes every character up to U+0020, so a string of only tabs or newlines also
	 * counts as blank.
	 */
	public static boolean isNotBlank(String str) {
		if (str == null) {
			return false;
		}
		return (str.trim().length() != 0);
	}
	
	/**
	 * Needs 2 to 32 characters that start with a letter or digit, followed by letters, digits, '-'
	 * or '_'. The length is read before any null check, so the caller must pass a non-null name.
	 */
	public static boolean isValidDeviceName(String deviceName){
	    if(deviceName.length()< 2 || deviceName.length()> 32){
	        return false;
        }
	    
	    Pattern p = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9\\-\\_]+$");
  		Matcher m = p.matcher(deviceName);
        
	    return m.matches();
	}
	
	/**
	 * Passes false for the bracket check, so '<' and '>' are allowed in a key that is checked
	 * through this wrapper.
	 */
	public static boolean isWifiKeyValid(String key, String region) {
        return (getWifiKeyError(key, region, false) == PASSWORD_VALID);
	}
	
	/**
	 * Earlier checks win: " \"abc" reports ERROR_EDGE_SPACE, not ERROR_QUOTE_CHAR. Angle brackets
	 * are rejected only when the caller asks, and then the region decides the remaining rules.
	 */
	public static int getWifiKeyError(String key, String region, boolean needAngleBracketsCheck) {
        int result = ERROR_KEY_LENGTH;

        if (key == null || region == null) {
        	return result;
        }
        
        if (key.startsWith(" ") || key.endsWith(" ")) {
        	return ERROR_EDGE_SPACE;
        }
        
        if (key.startsWith("\"") || key.endsWith("\"")) {
        	return ERROR_QUOTE_CHAR;
        }
        
        if (needAngleBracketsCheck && 
        		(key.contains(">") || key.contains("<"))) {
        	return ERROR_ANGLE_BRACKET;
        }
               
        // Tested before the BZ branch, so a region containing both markers gets these rules. A key
        // needs 8 to 63 printable ASCII characters with a letter, a punctuation mark and a digit,
        // and every failure reports ERROR_CHARSET.
        if (region.contains("KR")) {
        	if (isLengthInRange(key, 8, 63) == false) {
        		return ERROR_CHARSET;
        	}
     		if (hasLetter(key) == false) {
     			return ERROR_CHARSET;
     		}
     		if (hasSpecialChar(key) == false) {
     			return ERROR_CHARSET;
     		}
     		if (hasDigit(key) == false) {
     			return ERROR_CHARSET;
     		}
     		if (isAsciiPrintableStrict(key) == false) {
     			return ERROR_CHARSET;
     		}
     	
     		return PASSWORD_VALID;
        }
        
        if (region.contains("BZ")) {
        	// A 64-digit hex key skips all other rules here, so it passes even without upper- and
        	// lowercase letters.
        	if (isHexKey64(key)) {
        		return PASSWORD_VALID;
        	}
     	
     		// Otherwise the key needs 8 to 63 printable ASCII characters with at least one
     		// uppercase and one lowercase letter. "Password1" passes and "password1" returns
     		// ERROR_WEAK_BZ.
     		if (!isLengthInRange(key, 8, 63)) {
     			return ERROR_WEAK_BZ;
     		}
     		if (!hasUppercase(key)) {
     			return ERROR_WEAK_BZ;
     		}
     		if (!hasLowercase(key)) {
     			return ERROR_WEAK_BZ;
     		}
     		if (!isAsciiPrintableStrict(key)) {
     			return ERROR_WEAK_BZ;
     		}
     		return PASSWORD_VALID;
        }
        
        {
        	// All other regions accept either a 64-digit hex key or 8 to 63 printable ASCII
        	// characters, so "12345678" is valid here.
        	if (isHexKey64(key)) {
        		return PASSWORD_VALID;
        	}
        	
        	if (isLengthInRange(key, 8, 63) == false) {
        		return ERROR_KEY_LENGTH;
        	}
     		if (isAsciiPrintableStrict(key) == false) {
     			return ERROR_KEY_LENGTH;
     		}
     		return PASSWORD_VALID;
        }        
	}
	
	public static boolean isSsidValid(String ssid, boolean unicodeSSID) {
		return (checkSsidResult(ssid, unicodeSSID) == SSID_VALID);
	}
	
	public static int checkSsidResult(String ssid, boolean unicodeSSID) {
        // A null SSID is not handled and throws on this call. An empty one returns ERROR_EMPTY
        // before any length work.
        if (ssid.isEmpty()) {
            return ERROR_EMPTY;
        }

        int lengthByByte = 0;

        try {
            // In Unicode mode the 32 limit counts UTF-8 bytes, so eleven 3-byte characters (33
            // bytes) are too long. In ASCII mode it counts characters.
            if (unicodeSSID) {
                byte[] bytes = ssid.getBytes("UTF-8");
                lengthByByte = bytes.length;
            } else {
                lengthByByte = ssid.length();
            }
        } catch (Exception ex) {
            lengthByByte = ssid.length();
            ex.printStackTrace();
        }

        if (lengthByByte > 32) {
            return ERROR_TOO_LONG;
        }

        // Only the space character counts as blank here, unlike isNotBlank, so an SSID made of
        // tabs passes this step.
        Pattern blankPat = Pattern.compile("^[ ]*$");
        Matcher blankMtr = blankPat.matcher(ssid);
        if (blankMtr.matches()) {
            return ERROR_BLANK;
        }

        // Unicode SSIDs skip the character check. ASCII mode then requires every character to fall
        // between space and '~'.
        if (unicodeSSID) {
            return SSID_VALID;

        } else {
            Pattern vaildPat = Pattern.compile("^[ -~]*$");
            Matcher vaildMtr = vaildPat.matcher(ssid);
            if (vaildMtr.matches()) {
                return SSID_VALID;
            } else {
                return ERROR_INVALID_CHARS;
            }
        }
	}
	
	/**
	 * Rejects null, empty, '<' or '>', and more than 32 UTF-8 bytes in both modes. In non-Unicode
	 * mode it also requires printable ASCII.
	 */
	public static boolean isSafeDisplayName(String name, boolean unicodeName) {

        if (name == null || name.isEmpty()) {
            return false;
        }

        if (name.contains("<") || name.contains(">")) {
            return false;
        }

        int lengthByByte = utf8ByteLength(name);

        if (lengthByByte > 32) {
            return false;
        }

        if (unicodeName) {
            // Unicode mode, already checked UTF-8 byte length
            return true;
        }

        Pattern vaildPat = Pattern.compile("^[ -~]*$");
        Matcher vaildMtr = vaildPat.matcher(name);

        return vaildMtr.matches();
	}
	
	public static boolean isIpAddress(String ipaddress) {
        // Uses the Android Patterns.IP_ADDRESS expression, and matches() requires the whole string
        // to fit, not just part of it.
        Pattern IPADDRESS_PATTERN = Patterns.IP_ADDRESS;
    	return IPADDRESS_PATTERN.matcher(ipaddress).matches();
    }
	
	public static boolean isMacAddress(String macaddress) {
		// Needs six two-digit hex groups, and each separator is chosen on its own, so a mix such
		// as "AA:BB-CC:DD-EE:FF" passes.
		Pattern MACADDRESS_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");
		return MACADDRESS_PATTERN.matcher(macaddress).matches();
	}
	
	public static boolean isMacAddressLoose(String macaddress) {
        // Groups may have one or two hex digits but must be joined by colons, so "a:b:c:d:e:f"
        // passes and the dash form fails.
        Pattern MACADDRESS_PATTERN = Pattern.compile("([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2})");
        return MACADDRESS_PATTERN.matcher(macaddress).matches();
    }
	
	public static boolean isValidPort(String port) {
		if (port == null) {
			return false;
		}
		if (port.length() == 0) {
			return false;
		}
		
		try {
			// Accepts 1 to 65535. A parse failure is logged and returns false, as does null or
			// empty input.
			int number = Integer.parseInt(port);
			if (number >= 1 && number <= 65535) {
				return true;
			}
		} catch (Exception ex) {
			Log.d("AiHome", "ASStringTool - stringIsValidPort.", ex);
		}
		
		return false;
	}
	
	public static boolean isValidWebUrl(String web) {
        Pattern WEBURL_PATTERN = Patterns.WEB_URL;
		return WEBURL_PATTERN.matcher(web).matches();
	}
	
	public static String maskMacAddress(String content) {
		// Rewrites every colon MAC inside the text, keeping the first, fifth and sixth groups, so
		// "AA:BB:CC:DD:EE:FF" becomes "AA:--:--:--:EE:FF".
		content = content.replaceAll("([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2}):([a-fA-F0-9]{1,2})", "$1:--:--:--:$5:$6");

		return content;
	}
	
	public static String maskSecurityField(String content) {
		  // Replaces the value of each "security" key in JSON-like text with ***, so
		  // {"security":"psk2"} becomes {"security":"***"}. Whitespace around the colon is
		  // allowed.
		  return content.replaceAll("(\"security\"\\s*:\\s*\")([^\"]*)(\")", "$1***$3");
	}
	
	/**
	 * Both strings must be 17 characters long. substring(2, 16) drops the first octet and the last
	 * hex digit, so "AA:11:22:33:44:5F" and "BB:11:22:33:44:50" compare as equal.
	 */
	public static boolean isSameMacIgnoringLastByte(String macAddress, String compareMacAddress) {
        boolean result = false;

        if (macAddress != null && compareMacAddress != null) {
            if (macAddress.length() == 17 && compareMacAddress.length() == 17) {
                String logicalMacAddress = macAddress.substring(2, 16);
                String logicalCompareMac = compareMacAddress.substring(2, 16);

                if (logicalMacAddress.equalsIgnoreCase(logicalCompareMac)) {
                    result = true;
                }
            }
        }

        return result;
	}
	
	public static String maskSensitive(String input){
		// MACs are masked first, then security values, on the same string.
		String result = maskMacAddress(input);
		result = maskSecurityField(result);
		return result;
	}
	
	public static boolean isSameMacFamily(String mac, String compareMac) {
        // Expects colon-separated input with at least five groups, because groups 0 to 4 are read
        // by index. Empty input returns false.
        if(mac.isEmpty() || compareMac.isEmpty()) {
        	return false;
        }
        
        String mac1[] = mac.toUpperCase().split(":");
        String mac2[] = compareMac.toUpperCase().split(":");
        
        int p1 = Integer.parseInt(mac1[0], 16);
        int p2 = Integer.parseInt(mac2[0], 16);
        
        // Bit 0x02 of the first octet decides the test. If it is clear in both, the octets are
        // compared after dropping their lowest bit, so 0x00 and 0x01 match. If it is set in
        // either, the first octet is not compared at all.
        if((p1 & 2) == 0 && (p2 & 2) == 0) {
        	p1 >>= 1;
        	p2 >>= 1;
        	
        	if(p1 != p2) {
        		return false;
        	}
        } 
        
        // Groups 2 to 5 must match exactly after upper-casing, and the sixth group is never
        // compared.
        for(int i=1; i<5; i++) {
        	if(!mac1[i].equals(mac2[i])) {
        		return false;
        	}
        }
    	
        return true;
    }
    
    public static String getVersionPrefix(String version) {
        String prefix = version;

        // If the string starts with digits, dots or underscores and then a hyphen, the part before
        // that hyphen is returned. The character class cannot include '-', so the match stops at
        // the first hyphen. Any other string comes back unchanged.
        String regx = "(^[0-9._]+)-(.*)";
        Pattern p = Pattern.compile(regx);
        Matcher m = p.matcher(version);

        if (m.find()) {
            prefix = m.group(1);
        }

        return prefix;
    }

    private static boolean hasDigit(String s) {
        return s.matches(".*[0-9].*");
    }

    /**
     * Acts only when there is a dot, removing trailing zeros and a dot left bare: "2.50" gives
     * "2.5", "10.0" gives "10", and "100" stays whole because it has no dot.
     */
    public static String stripTrailingZeros(String value) {
        String result = value;
        if (result.contains(".")) {
            result = result.replaceAll("\\.?0*$", "");
        }
        return result;
    }

    private static boolean hasLetter(String s) {
        return s.matches(".*[A-Za-z].*");
    }

    private static boolean hasLowercase(String s) {
        return s.matches(".*[a-z].*");
    }

    private static boolean hasSpecialChar(String s) {
        // The class lists all 32 printable ASCII punctuation marks, which are every printable
        // character other than space, letters and digits.
        String p = ".*[!\"#$%&'()*+,\\-./:;<=>?@\\[\\\\\\]^_`{|}~].*";
        return s.matches(p);
    }

    private static boolean hasUppercase(String s) {
        return s.matches(".*[A-Z].*");
    }

    /**
     * Puts one character from each enabled set first, in the fixed order upper, lower, digit,
     * punctuation, so every enabled kind is present. It then fills up to count from the combined
     * pool.
     */
    public static String generatePassword(int count, boolean withUC, boolean withLC, boolean withNumber, boolean withSC) {
        final String uc      = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final String lc      = "abcdefghijklmnopqrstuvwxyz";
        final String numbers = "0123456789";
        final String sc      = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
        String selection     = "";
        Random random        = new SecureRandom();
        StringBuilder sb     = new StringBuilder(count);

        // If count is smaller than the number of enabled sets, the result is longer than count:
        // count 2 with all four flags gives 4 characters.
        if (withUC) {
            selection += uc;
            sb.append(uc.charAt(random.nextInt(uc.length())));
        }
        if (withLC) {
            selection += lc;
            sb.append(lc.charAt(random.nextInt(lc.length())));
        }
        if (withNumber) {
            selection += numbers;
            sb.append(numbers.charAt(random.nextInt(numbers.length())));
        }
        if (withSC) {
            selection += sc;
            sb.append(sc.charAt(random.nextInt(sc.length())));
        }

        // Starts from the characters already added. With no flag set the pool is empty, so
        // nextInt(0) throws for any count above 0, and count 0 returns "".
        for (int i = sb.length(); i < count; i++) {
            sb.append(selection.charAt(random.nextInt(selection.length())));
        }

        return sb.toString();
    }

    public static String generateAlphanumeric(int count) {
        // Draws count characters from 62 letters and digits using SecureRandom; a count of 0 gives
        // "".
        String selection = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(selection.charAt(random.nextInt(selection.length())));
        }
        return sb.toString();
    }

    public static String replacePlaceholder(String template, String value) {
        // Replaces every "%@" in the template, not only the first one.
        return template.replace("%@", value);
    }
	
	/**
	 * Returns defUnsureValue, not false, when either MAC is null or fails isMacAddress. The result
	 * is true for an exact case-insensitive match, or when the first 16 characters match.
	 */
	public static boolean isSameDutMac(String wanMac, String lanMac, boolean defUnsureValue) {
        if (wanMac == null || lanMac == null) {
            ASLog.d("ASStringTool", "isCorrectDUT unsure 1 " + defUnsureValue);
            return defUnsureValue;
        }

        if (!ASStringTool.isMacAddress(wanMac)) {
            ASLog.d("ASStringTool", "isCorrectDUT unsure 2 " + defUnsureValue);
            return defUnsureValue;
        }

        if (!ASStringTool.isMacAddress(lanMac)) {
            ASLog.d("ASStringTool", "isCorrectDUT unsure 3 " + defUnsureValue);
            return defUnsureValue;
        }

        if (wanMac.equalsIgnoreCase(lanMac)) {
            ASLog.d("ASStringTool", "isCorrectDUT OK Equal");
            return true;
        }

        // Comparing 16 of the 17 characters ignores only the last hex digit: "AA:BB:CC:DD:EE:F0"
        // and "AA:BB:CC:DD:EE:F7" match. The separators are part of that text, so the colon and
        // dash forms of one address do not match.
        if (wanMac.length() == 17 && lanMac.length() == 17) {
            String compareWanMac = wanMac.substring(0, 16);
            String compareLanMac = lanMac.substring(0, 16);

            if (compareWanMac.equalsIgnoreCase(compareLanMac)) {
                ASLog.d("ASStringTool", "isCorrectDUT OK Fuzzy Equal");
                return true;
            }
        }

        ASLog.d("ASStringTool", "isCorrectDUT Not Equal");

        return false;
	}
	
	private static boolean isLengthInRange(String key, int min, int max) {
		return (key.length() >= min && key.length() <= max);
	}
	
	/**
	 * Exactly 64 characters, all hex digits in either case.
	 */
	private static boolean isHexKey64(String s) {
        if (s.length() != 64) {
            return false;
        }
        String p = "[a-fA-F0-9]+";
		return s.matches(p);
    }
	
	private static boolean isAsciiPrintableStrict(String s) {
        // Printable ASCII from space to '~'. The star allows an empty string, so "" passes.
        Pattern PASSWORD_PATTERN = Pattern.compile("^[ -~]*$");
        Matcher matcher = PASSWORD_PATTERN.matcher(s);
        return matcher.matches();
    }
	
	/**
	 * Same rule as isAsciiPrintableStrict, including an empty string passing.
	 */
	public static boolean isAsciiPrintable(String s) {
        Pattern PASSWORD_PATTERN = Pattern.compile("^[ -~]*$");
        Matcher matcher = PASSWORD_PATTERN.matcher(s);
        return matcher.matches();
	}
	
	/**
	 * Needs a letter, a punctuation mark and a digit, no character placed twice in a row, and
	 * printable ASCII only. There is no length check here; callers add their own. A null password
	 * throws.
	 */
	public static boolean isStrongPassword(String pw) {
	    // Check at least one letter
	    if (!pw.matches(".*[A-Za-z].*")) return false;	    
	    // Check at least one special character
	    String SPECIALCHAR = ".*[\\!\\\"\\#\\$\\%\\&\\'\\(\\)\\*\\+\\,\\-\\.\\/\\:\\;\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~].*";
	    // Uses the same 32 punctuation marks as hasSpecialChar; every mark is escaped, which does
	    // not change the set.
	    if (!pw.matches(SPECIALCHAR)) return false;
	    // Check at least one number
	    if (!pw.matches(".*\\d.*")) return false;
	    // Check Repeated Characters
	    if (pw.matches("^(?=.*(.)\\1).*")) return false;
	    
	    return isAsciiPrintable(pw);
	}
	
	public static boolean isValidIpAddress(String ipAddress) {
		try {
	        // A literal IPv4 or IPv6 address is parsed without a lookup, but any other text is
	        // treated as a host name and resolved. A resolvable name therefore returns true, and
	        // InetAddress.getByName maps null or empty to the loopback address.
	        InetAddress address = InetAddress.getByName(ipAddress);
	        if (address instanceof Inet6Address) {
	        	return true;
	        }
	        if (address instanceof Inet4Address) {
	        	return true;
	        }
        } catch (Exception ex) {
        	Log.i("AiHome", "ASStringTool - isValidIpAddress: " + ex);
        }
        return false;
	}
	
	public static boolean isMacAddressColonOnly(String macaddress) {
		// Like isMacAddress but with colons only, so "AA-BB-CC-DD-EE-FF" fails.
		Pattern MACADDRESS_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$");
		return MACADDRESS_PATTERN.matcher(macaddress).matches();
	}
	
	/**
	 * Invalid or null MACs give false, and an exact case-insensitive match gives true. A fuzzy
	 * match needs both model names to be non-null; when both are also non-empty they must be
	 * equal.
	 */
	public static boolean isMacFuzzyMatch(String mac1, String mac2, String modelName, String galaxyModelName) {
        ASLog.d("ASStringTool", "macFuzzyComparison");

        if (mac1 == null || mac2 == null) {
            return false;
        }

        if (!isMacAddress(mac1)) {
            return false;
        }

        if (!isMacAddress(mac2)) {
            return false;
        }

        if (mac1.equalsIgnoreCase(mac2)) {
            ASLog.d("ASStringTool", "macFuzzyComparison OK Equal");
            return true;
        }

        if (modelName != null && galaxyModelName != null) {
            if (modelName.length() > 0 && galaxyModelName.length() > 0) {
                if (!modelName.equalsIgnoreCase(galaxyModelName)) {
                    return false;
                }
            }

            // The longer of the two names picks the step, so if one name is empty the other is
            // used.
            String fixModelName = modelName;

            if (fixModelName.length() < galaxyModelName.length()) {
                fixModelName = galaxyModelName;
            }

            // The step stays 8 unless the name is one of the spellings in the second branch, which
            // uses 4. The other branches keep 8.
            int step = 8;

            if (fixModelName.equalsIgnoreCase("Lyra") == true ||
                    fixModelName.equalsIgnoreCase("Lyra_Mini") == true ||
                    fixModelName.equalsIgnoreCase("LyraMini") == true ||
                    fixModelName.equalsIgnoreCase("Lyra mini") == true) {
                step = 8;
            }
            else if (fixModelName.equalsIgnoreCase("Lyra_Trio") == true ||
                    fixModelName.equalsIgnoreCase("LyraTrio") == true ||
                    fixModelName.equalsIgnoreCase("Lyra Trio") == true) {
                step = 4;
            }
            else if (fixModelName.equalsIgnoreCase("LYRA_VOICE") == true ||
                    fixModelName.equalsIgnoreCase("Lyra Voice") == true) {
                step = 8;
            }
            else if (fixModelName.equalsIgnoreCase("RT-AC86U") == true) {
                step = 8;
            }

            // Round the last hex digit down to a multiple of the step before comparing
            String logicalMac1 = mac1.substring(2, 16);
            // With step 8 the last digit 0x3 rounds to 0 and 0x9 rounds to 8, so endings F3 and F6
            // match while F6 and F9 do not. The first octet is replaced by "XX", so it is never
            // compared.
            int lastDigit1     = Integer.parseInt(mac1.substring(16, 17), 16);
            int fixLastDigit1  = lastDigit1 - (lastDigit1 % step);
            String logicalMac2 = mac2.substring(2, 16);
            int lastDigit2     = Integer.parseInt(mac2.substring(16, 17), 16);
            int fixLastDigit2  = lastDigit2 - (lastDigit2 % step);

            String fuzzyMac1 = "XX" + logicalMac1 + String.format("%01X", fixLastDigit1);
            String fuzzyMac2 = "XX" + logicalMac2 + String.format("%01X", fixLastDigit2);

            if (fuzzyMac1.equalsIgnoreCase(fuzzyMac2)) {
                ASLog.d("ASStringTool", "macFuzzyComparison OK Fuzzy");
                return true;
            }
        }

        return false;
	}
	
	public static boolean isMacFuzzyMatchSameSsid(String mac1, String mac2, String ssidNameSetting) {
		ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID");

        if (mac1 == null || mac2 == null) {
            return false;
        }

        if (!isMacAddress(mac1)) {
            return false;
        }

        if (!isMacAddress(mac2)) {
            return false;
        }

        if (mac1.equalsIgnoreCase(mac2)) {
            ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID OK Equal");
            return true;
        }
        
        // A null SSID allows only the exact match already tested above.
        if (ssidNameSetting == null) {
        	return false;
        }
        
        String ssidLast;
        // The longer markers are removed before the shorter ones, so "_5G-1" goes as a whole
        // rather than leaving "-1" behind. "Home_5G" becomes "Home", and only a two-character
        // remainder is used.
        ssidLast = ssidNameSetting.replace("_2G", "");
        ssidLast = ssidLast.replace("_5G-1", "");
        ssidLast = ssidLast.replace("_5G-2", "");
        ssidLast = ssidLast.replace("_5G", "");
        ssidLast = ssidLast.replace("ASUS_RP_", "");
        ssidLast = ssidLast.replace("ASUS_", "");
        ssidLast = ssidLast.replace("ASUS", "");

        if (ssidLast.length() == 2) {
            // substring(0, 15) keeps the first five octets and their colon, and both MACs get the
            // same last two characters.
            mac1 = mac1.substring(0, 15) + ssidLast;
            mac2 = mac2.substring(0, 15) + ssidLast;
        }

        // Because both tails were set alike when the SSID left two characters, only octets 2 to 5
        // decide the match. Otherwise the first digit of the last octet counts as well.
        String logicalMac1 = mac1.substring(2, 16);
        String logicalMac2 = mac2.substring(2, 16);
        String fuzzyMac1 = "XX" + logicalMac1 + "X";
        String fuzzyMac2 = "XX" + logicalMac2 + "X";

        ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID mac1 = " + mac1);
        ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID mac2 = " + mac2);
        ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID fuzzyMac1 = " + fuzzyMac1);
        ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID fuzzyMac2 = " + fuzzyMac2);

        if (fuzzyMac1.equalsIgnoreCase(fuzzyMac2)) {
            ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID true");
            return true;

        } else {
            ASLog.d("ASStringTool", "macFuzzyComparisonWithSameSSID false");
        }

        return false;
	}
	
	public static String replaceMacAddress(String sourceData, String replaceMac) {
        // Replaces every colon MAC with exactly two-digit groups. replaceMac goes through
        // replaceAll's replacement syntax, so '$' and '\' in it have special meaning.
        return sourceData.replaceAll("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}", replaceMac);
    }
	
	/**
	 * Returns the input unchanged for null, empty, a name that is not listed, or a value that
	 * fails isMacAddressLoose. The same happens if the shifted value is negative or if parsing
	 * throws.
	 */
	public static String shiftMacAddress(String shiftMac, String galaxyModelName) {
        if (shiftMac == null ||
                shiftMac.length() == 0 ||
                galaxyModelName == null ||
                galaxyModelName.length() == 0) {
            return shiftMac;
        }

        String map = shiftMac;
        if (isMacAddressLoose(shiftMac) == false) {
            return map;
        }

        try {
            int step = 0;

            if (galaxyModelName.equalsIgnoreCase("Lyra") == true) {
                step = -5;
            }
            else if (galaxyModelName.equalsIgnoreCase("Lyra_Mini") == true ||
                    galaxyModelName.equalsIgnoreCase("LyraMini") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra mini") == true) {
                step = -4;
            }
            else if (galaxyModelName.equalsIgnoreCase("Lyra_Trio") == true ||
                    galaxyModelName.equalsIgnoreCase("LyraTrio") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra Trio") == true) {
                step = -3;
            }
            else if (galaxyModelName.equalsIgnoreCase("LYRA_VOICE") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra Voice") == true) {
                step = -5;
            }

            // The colons are removed and the 12 hex digits are read as one number, so a carry can
            // pass between octets. In the first branch, 0x10 (16) minus 5 gives 11, which is not a
            // multiple of 8, so 16 minus 4 gives 0x0C instead.
            if (step != 0) {
                String pureUpMac = shiftMac.replace(":", "");
                // These bounds are 0 and 2^48-1, the range of six octets.
                long minLongOfMac = Long.parseLong("000000000000", 16);
                long maxLongOfMac = Long.parseLong("FFFFFFFFFFFF", 16);
                long longOfMac = Long.parseLong(pureUpMac, 16);
                longOfMac = longOfMac + step;
                if (longOfMac >= minLongOfMac && longOfMac <= maxLongOfMac) {
                    if (galaxyModelName.equalsIgnoreCase("Lyra") == true) {
                        if ((longOfMac % 8) != 0) {
                            step = -4;
                            longOfMac = Long.parseLong(pureUpMac, 16) + step;
                        }

                    }

                    // Written back as 12 uppercase, zero-padded hex digits in colon pairs, so 0x0C
                    // ends the result with ":0C".
                    String upMac = String.format("%012X", longOfMac);
                    map = upMac.substring(0, 2);
                    map += (":" + upMac.substring(2, 4));
                    map += (":" + upMac.substring(4, 6));
                    map += (":" + upMac.substring(6, 8));
                    map += (":" + upMac.substring(8, 10));
                    map += (":" + upMac.substring(10, 12));
                }
            }
        } catch (Exception ex) {
        }

        return map;
    }
	
	/**
	 * Builds a fixed prefix plus the last two characters of the MAC, and adds the same suffix for
	 * every listed model. Unlisted models get no suffix. Invalid input, or a MAC too short for
	 * substring(15, 17), returns "".
	 */
	public static String buildDefaultSsid(String mac, String galaxyModelName) {
        if (mac == null ||
                mac.length() == 0 ||
                galaxyModelName == null ||
                galaxyModelName.length() == 0) {
            return "";
        }

        String ssid = "";
        if (isMacAddressLoose(mac) == false) {
            return ssid;
        }

        try {
            String lastMac = mac.substring(15, 17);
            ssid = "ASUS_" + lastMac;

            if (galaxyModelName.equalsIgnoreCase("Lyra") == true) {
                ssid = ssid + "_AMAPS";
            }
            else if (galaxyModelName.equalsIgnoreCase("Lyra_Mini") == true ||
                    galaxyModelName.equalsIgnoreCase("LyraMini") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra mini") == true) {
                ssid = ssid + "_AMAPS";
            }
            else if (galaxyModelName.equalsIgnoreCase("Lyra_Trio") == true ||
                    galaxyModelName.equalsIgnoreCase("LyraTrio") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra Trio") == true) {
                ssid = ssid + "_AMAPS";
            }
            else if (galaxyModelName.equalsIgnoreCase("LYRA_VOICE") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra Voice") == true) {
                ssid = ssid + "_AMAPS";
            }
        } catch (Exception ex) {
        }

        return ssid;
    }

    /**
     * Same parse, shift and format as shiftMacAddress, but with steps -3, -3, -1 and -3. Names
     * that are not listed, or any failure, return the input unchanged.
     */
    public static String computeModelMac(String upMac, String galaxyModelName) {
        if (upMac == null ||
                upMac.length() == 0 ||
                galaxyModelName == null ||
                galaxyModelName.length() == 0) {
            return upMac;
        }

        String map = upMac;
        if (isMacAddressLoose(upMac) == false) {
            return map;
        }

        try {
            int step = 0;

            if (galaxyModelName.equalsIgnoreCase("Lyra") == true) {
                step = -3;
            }
            else if (galaxyModelName.equalsIgnoreCase("Lyra_Mini") == true ||
                    galaxyModelName.equalsIgnoreCase("LyraMini") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra mini") == true) {
                step = -3;
            }
            else if (galaxyModelName.equalsIgnoreCase("Lyra_Trio") == true ||
                    galaxyModelName.equalsIgnoreCase("LyraTrio") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra Trio") == true) {
                step = -1;
            }
            else if (galaxyModelName.equalsIgnoreCase("LYRA_VOICE") == true ||
                    galaxyModelName.equalsIgnoreCase("Lyra Voice") == true) {
                step = -3;
            }

            if (step != 0) {
                String pureUpMac = upMac.replace(":", "");
                long minLongOfMac = Long.parseLong("000000000000", 16);
                long maxLongOfMac = Long.parseLong("FFFFFFFFFFFF", 16);
                long longOfMac = Long.parseLong(pureUpMac, 16);
                longOfMac = longOfMac + step;
                if (longOfMac >= minLongOfMac && longOfMac <= maxLongOfMac) {
                    // Only the third group adjusts the shifted value; the other branches leave it
                    // as it is.
                    if (galaxyModelName.equalsIgnoreCase("Lyra") == true) {
                    }
                    else if (galaxyModelName.equalsIgnoreCase("Lyra_Mini") == true ||
                        galaxyModelName.equalsIgnoreCase("LyraMini") == true ||
                        galaxyModelName.equalsIgnoreCase("Lyra mini") == true) {
                    }
                    else if (galaxyModelName.equalsIgnoreCase("Lyra_Trio") == true ||
                        galaxyModelName.equalsIgnoreCase("LyraTrio") == true ||
                        galaxyModelName.equalsIgnoreCase("Lyra Trio") == true) {
                        // Align down to a multiple of 4
                        {
                            int unit = 4;
                            // With step -1, an ending of 0x0B (11) becomes 10, then 10 minus (10
                            // mod 4) gives 8, that is 0x08.
                            if (longOfMac % unit != 0) {
                                longOfMac = longOfMac - (longOfMac % unit);
                            }
                        }
                    }
                    else if (galaxyModelName.equalsIgnoreCase("LYRA_VOICE") == true ||
                            galaxyModelName.equalsIgnoreCase("Lyra Voice") == true) {
                    }
                    else if (galaxyModelName.equalsIgnoreCase("RT-AC86U") == true) {
                    }

                    String modelMac = String.format("%012X", longOfMac);
                    map = modelMac.substring(0, 2);
                    map += (":" + modelMac.substring(2, 4));
                    map += (":" + modelMac.substring(4, 6));
                    map += (":" + modelMac.substring(6, 8));
                    map += (":" + modelMac.substring(8, 10));
                    map += (":" + modelMac.substring(10, 12));
                }
            }
        } catch (Exception ex) {
        }

        return map;
    }

    public static String decodeHtmlEntities(String value) {
        // "&#38" is decoded last so that an "&" it produces cannot start another entity. For
        // example, "&#38#34" ends as the literal "&#34", not a quote. Entities are matched without
        // their ";", so "&#34;" becomes a quote followed by ";".
        String result = value;
        result = result.replace("&#34", "\""); // Keep 34 at the first
        result = result.replace("&#60", "<");
        result = result.replace("&#62", ">");
        result = result.replace("&#38", "&"); // Keep 38 at last
        return result;
    }

    /**
     * Works like decodeHtmlEntities, except a quote entity becomes a backslash followed by a
     * quote, so "&#34" yields \". The same decoding order applies.
     */
    public static String decodeHtmlEntitiesKeepQuote(String value) {
        String result = value;
        result = result.replace("&#34", "\\\""); // Keep 34 at the first
        result = result.replace("&#60", "<");
        result = result.replace("&#62", ">");
        result = result.replace("&#38", "&"); // Keep 38 at last
        return result;
    }

}
