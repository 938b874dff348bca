package com.cybenia.module.datareport.protect;

import android.util.Base64;

import com.cybenia.base.tools.futils.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Seals a body for the holder of an RSA private key: a fresh AES-256 key encrypts the body with
 * AES/GCM ("body" = base64 of the 12-byte IV followed by the ciphertext), and the RSA public key
 * encrypts the AES key ("X-Mask" = base64 of RSA/ECB/PKCS1Padding).
 */
public class CryptoUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @param publicKey base64 of an X.509 RSA public key
     * @return "body" and "X-Mask", or null when the key or the ciphers cannot be used
     */
    public static Map<String, String> encrypt(byte[] data, String publicKey) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey aesKey = generator.generateKey();
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
            byte[] sealed = aes.doFinal(data);
            byte[] body = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, body, 0, iv.length);
            System.arraycopy(sealed, 0, body, iv.length, sealed.length);

            PublicKey rsaKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, rsaKey);
            byte[] mask = rsa.doFinal(aesKey.getEncoded());

            Map<String, String> result = new HashMap<>();
            result.put("body", Base64.encodeToString(body, Base64.NO_WRAP));
            result.put("X-Mask", Base64.encodeToString(mask, Base64.NO_WRAP));
            return result;
        } catch (Exception e) {
            Logger.e("CryptoUtil encrypt failed: " + e);
            return null;
        }
    }
}
