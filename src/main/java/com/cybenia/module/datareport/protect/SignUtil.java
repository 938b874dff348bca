/*
 * Makes X-Sign in one stateless call; an empty string means either no secret or a Mac failure, and
 * the result alone does not say which.
 */
package com.cybenia.module.datareport.protect;

import com.cybenia.base.tools.futils.Logger;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * X-Sign: lowercase hex of HMAC-SHA256(secret, timestamp + "\n" + nonce + "\n" + body).
 */
public class SignUtil {

    /**
     * @return the signature, or "" when it cannot be made (no secret)
     */
    public static String sign(long timestamp, String nonce, String body, String secret) {
        if (secret == null || secret.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((timestamp + "\n" + nonce + "\n" + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // two digits, e.g. -1 gives "ff" and 10 gives "0a"; the 32-byte digest becomes 64
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.e("SignUtil sign failed: " + e);
            return "";
        }
    }
}
