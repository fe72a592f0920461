/*
 * Checks a firmware file against its detached SHA1withRSA signature. Both files are read from the
 * frs_fw folder under the engine's files directory. The RSA public key comes from a bundled PEM
 * resource, chosen by the current router's product category. The constructor is package-private,
 * so only code in this package can create a check.
 */
package com.teltario.aihome.feature;

import android.util.Base64;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class RsaCheck {
    String dataFileName, signatureFileName;

    public boolean verifySignature() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {

        // Both files are read into memory in full before verification. A missing file throws an
        // IOException to the caller.
        byte[] signature = readFile(AiHomeEngine.getInstance().filesDirPath + File.separatorChar + "frs_fw/" + signatureFileName);
        byte[] data = readFile(AiHomeEngine.getInstance().filesDirPath + File.separatorChar + "frs_fw/" + dataFileName);

        PublicKey publicKey = loadPublicKey();

        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(publicKey);
        sig.update(data);
        return (sig.verify(signature));
    }

    /**
     * Sizes the buffer from File.length cast to int and fills it with a single read call. It
     * returns that buffer.
     */
    public byte[] readFile(String file) throws IOException {
        byte[] bytes = null;
        File f = new File(file);
        int size = (int)f.length();
        bytes = new byte[size];
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
        bis.read(bytes, 0, size);

        bis.close();
        return bytes;
    }

    public PublicKey loadPublicKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {

        InputStream inputStream;
        ASDevice router = AiHomeEngine.getInstance().currentDevice;
        // Category "DSL" selects dsl_public.pem, and every other category selects
        // asuswrt_public.pem.
        String category = ASProductDatabase.getProductCategory(router.productId);
        if (category.equals("DSL"))
            inputStream = getClass().getResourceAsStream("/assets/dsl_public.pem");
        else
            inputStream = getClass().getResourceAsStream("/assets/asuswrt_public.pem");

        ByteArrayOutputStream ous = null;
        byte[] buffer = new byte[1024];
        ous = new ByteArrayOutputStream();
        int len = 0;
        while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
            ous.write(buffer, 0 , len);
        }

        byte[] encodeByte = ous.toByteArray();
        String encodeStr = new String(encodeByte);
        // Removing the PEM markers and newlines leaves Base64 text. Once decoded, that text is the
        // DER form that X509EncodedKeySpec expects.
        encodeStr = encodeStr.replaceAll("-----BEGIN PUBLIC KEY-----", "");
        encodeStr = encodeStr.replaceAll("-----END PUBLIC KEY-----", "");
        encodeStr = encodeStr.replaceAll("\n", "");

        byte[] derKey = Base64.decode(encodeStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(derKey);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Stores file names, not paths. verifySignature resolves them under frs_fw on each call.
     */
    RsaCheck(String dataFileName, String signatureFileName) {
        this.dataFileName = dataFileName;
        this.signatureFileName = signatureFileName;
    }
}
