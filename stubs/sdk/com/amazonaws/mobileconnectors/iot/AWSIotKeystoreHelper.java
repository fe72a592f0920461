// Stand-in for the AWS SDK for Android (com.amazonaws: core, Cognito, IoT), which no package registry serves.
// It keeps the IoT client certificates and their private keys in a key store file, as the SDK does.
package com.amazonaws.mobileconnectors.iot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public final class AWSIotKeystoreHelper {
    private AWSIotKeystoreHelper() {
    }

    public static boolean isKeystorePresent(String keystorePath, String keystoreName) {
        return new File(keystorePath, keystoreName).isFile();
    }

    public static boolean keystoreContainsAlias(String alias, String keystorePath, String keystoreName, String password) {
        try {
            return load(keystorePath, keystoreName, password).containsAlias(alias);
        } catch (Exception e) {
            throw new IllegalStateException("Error retrieving certificate from keystore.", e);
        }
    }

    /** A key store holding only the alias's certificate and key. */
    public static KeyStore getIotKeystore(String alias, String keystorePath, String keystoreName, String password) {
        try {
            KeyStore all = load(keystorePath, keystoreName, password);
            if (!all.containsAlias(alias)) {
                throw new IllegalStateException("No certificate in the keystore under " + alias);
            }
            KeyStore one = KeyStore.getInstance(KeyStore.getDefaultType());
            one.load(null, null);
            one.setKeyEntry(alias, all.getKey(alias, password.toCharArray()), password.toCharArray(),
                    all.getCertificateChain(alias));
            return one;
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Error retrieving certificate from keystore.", e);
        }
    }

    public static void saveCertificateAndPrivateKey(String alias, String certPem, String keyPem,
                                                    String keystorePath, String keystoreName, String password) {
        try {
            Certificate cert = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certPem.getBytes(StandardCharsets.US_ASCII)));
            KeyStore ks = isKeystorePresent(keystorePath, keystoreName)
                    ? load(keystorePath, keystoreName, password) : load(null, null, password);
            ks.setKeyEntry(alias, privateKey(keyPem), password.toCharArray(), new Certificate[] {cert});
            store(ks, keystorePath, keystoreName, password);
        } catch (Exception e) {
            throw new IllegalStateException("Error saving certificate and key.", e);
        }
    }

    public static void deleteKeystoreAlias(String alias, String keystorePath, String keystoreName, String password) {
        try {
            KeyStore ks = load(keystorePath, keystoreName, password);
            ks.deleteEntry(alias);
            store(ks, keystorePath, keystoreName, password);
        } catch (Exception e) {
            throw new IllegalStateException("Error deleting alias from keystore.", e);
        }
    }

    private static KeyStore load(String keystorePath, String keystoreName, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        if (keystorePath == null) {
            ks.load(null, null);
            return ks;
        }
        try (InputStream in = new FileInputStream(new File(keystorePath, keystoreName))) {
            ks.load(in, password.toCharArray());
        }
        return ks;
    }

    private static void store(KeyStore ks, String keystorePath, String keystoreName, String password) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(keystorePath, keystoreName))) {
            ks.store(out, password.toCharArray());
        }
    }

    /** Reads a PEM private key: PKCS#8 ("PRIVATE KEY") or PKCS#1 RSA ("RSA PRIVATE KEY", as AWS IoT issues). */
    private static PrivateKey privateKey(String pem) throws Exception {
        boolean pkcs1 = pem.contains("BEGIN RSA PRIVATE KEY");
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        if (pkcs1) {
            der = derSequence(concat(new byte[] {0x02, 0x01, 0x00},
                    new byte[] {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00},
                    derTagged(0x04, der)));
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (Exception notRsa) {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        }
    }

    private static byte[] derSequence(byte[] content) {
        return derTagged(0x30, content);
    }

    private static byte[] derTagged(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int n = content.length;
        if (n < 0x80) {
            out.write(n);
        } else if (n < 0x100) {
            out.write(0x81);
            out.write(n);
        } else if (n < 0x10000) {
            out.write(0x82);
            out.write(n >> 8);
            out.write(n);
        } else {
            out.write(0x83);
            out.write(n >> 16);
            out.write(n >> 8);
            out.write(n);
        }
        out.write(content, 0, n);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
