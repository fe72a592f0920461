/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android keystore under one alias,
 * and offers Base64 helpers; callers share one eagerly created instance. init creates the key pair
 * when missing, encrypt turns text into Base64 ciphertext and decrypt reverses it. Both use
 * isBase64 and a 300-character threshold to tell ciphertext from plain text, so text that looks
 * like Base64 and is longer than 300 characters counts as already encrypted. Only the
 * RSA_KEYINKEYSTORE algorithm does any cryptography; AES only logs and passes the text through.
 */
package com.teltario.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

@SuppressLint({ "NewApi" })
public class AppEncryptAndDecryptHandler
{
    // Built in the static initializer, so getInstance returns the same non-null object on every
    // call.
    private static AppEncryptAndDecryptHandler instance;
    // Provider name used for both the KeyStore and the KeyPairGenerator lookups.
    private String keyStoreProvider;
    
    static {
        AppEncryptAndDecryptHandler.instance = new AppEncryptAndDecryptHandler();
    }
    
    private AppEncryptAndDecryptHandler() {
        this.keyStoreProvider = "AndroidKeyStore";
    }
    
    public static AppEncryptAndDecryptHandler getInstance() {
        return AppEncryptAndDecryptHandler.instance;
    }
    
    // null gives "". Uses the platform default charset and Base64.DEFAULT, which adds line breaks
    // to the output.
    public String encodeBase64(final String text) {
        if (text == null) {
            return "";
        }
        try {
            return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
        }
        catch (Exception ex) {
            ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler base64Encode exception");
            return "";
        }
    }
    
    // Returns "" for null or empty input, the input unchanged when it doesn't pass the ciphertext
    // test, the UTF-8 plain text on success, and the newline-stripped input when decryption throws
    // or the algorithm is not RSA_KEYINKEYSTORE.
    public String decrypt(final String algorithm, String cipherText) {
        done: {
            if (cipherText != null && !cipherText.isEmpty()) {
                if (!this.isBase64(cipherText) || cipherText.length() <= 300) {
                    ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler decrypt skip case 2");
                    return cipherText;
                }
                if (cipherText.contains("\n")) {
                    ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler decrypt contains new line char");
                }
                // encrypt's Base64.DEFAULT output carries line breaks; they are removed before
                // decoding, and the stripped text is what the failure paths return.
                cipherText = cipherText.replace("\n", "");
                try {
                    if (algorithm.equals("RSA_KEYINKEYSTORE")) {
                        final KeyStore keyStore = KeyStore.getInstance(this.keyStoreProvider);
                        keyStore.load(null);
                        final PrivateKey privateKey = (PrivateKey)keyStore.getKey("RSA_KEYINKEYSTORE", null);
                        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        cipher.init(Cipher.DECRYPT_MODE, privateKey);
                        // The decrypted bytes are read one at a time through the cipher stream
                        // into a list, then copied into an array for UTF-8 decoding.
                        final CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(cipherText, Base64.DEFAULT)), cipher);
                        final ArrayList<Byte> list = new ArrayList<Byte>();
                        while (true) {
                            final int read = cipherInputStream.read();
                            if (read == -1) {
                                break;
                            }
                            list.add((byte)read);
                        }
                        final byte[] array = new byte[list.size()];
                        for (int i = 0; i < array.length; ++i) {
                            array[i] = list.get(i);
                        }
                        cipherText = new String(array, 0, array.length, "UTF-8");
                        break done;
                    }
                    if (algorithm.equals("AES")) {
                        ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler decrypt AES warning");
                    }
                }
                catch (Exception ex) {
                    ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler decrypt exception=" + ex.getMessage());
                    break done;
                }
                return cipherText;
            }
            ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler decrypt skip case 1");
            return "";
        }
        return cipherText;
    }
    
    // Returns "" for null or empty input and the input unchanged when it already passes the
    // ciphertext test; otherwise the RSA ciphertext is returned as Base64 with line breaks, while
    // a non-RSA algorithm or any exception returns the plain text.
    public String encrypt(final String algorithm, final String plainText) {
        String result = null;
        done: {
            if (plainText != null && !plainText.isEmpty()) {
                if (!this.isBase64(plainText) || plainText.length() <= 300) {
                    try {
                        if (algorithm.equals("RSA_KEYINKEYSTORE")) {
                            final KeyStore keyStore = KeyStore.getInstance(this.keyStoreProvider);
                            keyStore.load(null);
                            final PublicKey publicKey = keyStore.getCertificate("RSA_KEYINKEYSTORE").getPublicKey();
                            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            final CipherOutputStream cipherOutputStream = new CipherOutputStream(byteArrayOutputStream, cipher);
                            cipherOutputStream.write(plainText.getBytes("UTF-8"));
                            // Closing the stream finishes the cipher, so the output buffer is
                            // complete only after close.
                            cipherOutputStream.close();
                            result = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                            break done;
                        }
                        if (algorithm.equals("AES")) {
                            ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler encrypt AES warning");
                        }
                    }
                    catch (Exception ex) {
                        ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler encrypt exception, plainText length=" + plainText.length() + ", exception=" + ex.getMessage());
                        result = plainText;
                        break done;
                    }
                    result = plainText;
                    break done;
                }
                ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler encrypt skip case 2");
                return plainText;
            }
            ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler encrypt skip case 1");
            return "";
        }
        return result;
    }
    
    // Makes at most two attempts, and only an exception leads to the second one. The key pair is
    // generated only when the alias is missing, so an existing key is kept; the result is true
    // only when the key exists or was created, and AES or any other algorithm gives false.
    public boolean init(final Context context, final String algorithm) {
        ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler init " + algorithm);
        int i = 0;
        boolean ready = false;
        while (i < 2) {
            try {
                if (algorithm.equals("RSA_KEYINKEYSTORE")) {
                    final KeyStore keyStore = KeyStore.getInstance(this.keyStoreProvider);
                    keyStore.load(null);
                    if (!keyStore.containsAlias("RSA_KEYINKEYSTORE")) {
                        final Calendar startDate = Calendar.getInstance();
                        final Calendar endDate = Calendar.getInstance();
                        // Field 1 is Calendar.YEAR, so the self-signed certificate is valid for
                        // 100 years from now.
                        endDate.add(1, 100);
                        final KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context).setAlias("RSA_KEYINKEYSTORE").setSubject(new X500Principal("CN=AiCloud, O=Android Authority")).setSerialNumber(BigInteger.ONE).setStartDate(startDate.getTime()).setEndDate(endDate.getTime()).build();
                        final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", this.keyStoreProvider);
                        keyPairGenerator.initialize(spec);
                        keyPairGenerator.generateKeyPair();
                    }
                    ready = true;
                    break;
                }
                if (algorithm.equals("AES")) {
                    ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler init AES false");
                    ready = false;
                    break;
                }
            }
            catch (Exception ex) {
                ASLog.d("AiHomeEngine", "AppEncryptAndDecryptHandler init exception");
                ready = false;
            }
            ++i;
        }
        return ready;
    }
    
    // Removes line breaks, then requires whole 4-character groups with optional = or == padding at
    // the end; e.g. "abcd" and "ab==" match while "abc" does not. An empty string matches, and
    // null throws.
    public boolean isBase64(final String text) {
        return Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$").matcher(text.replace("\n", "")).matches();
    }
}
