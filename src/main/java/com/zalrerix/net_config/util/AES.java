/*
 * Decrypts Base64 text with AES in CBC mode and no padding. The ciphertext must be a multiple of
 * 16 bytes, the key 16, 24 or 32 bytes, and the IV 16 bytes.
 */
package com.zalrerix.net_config.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /**
     * AES/CBC 解密 Base64 文本（数据按 0 填充，调用方截取到最后一个 '}'），任何失败返回 null
     */
    public static String desEncrypt(String data, String key, String iv) {
        try {
            byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Key and IV bytes come from the default charset, so a 16-character ASCII key gives
            // AES-128. Any size mismatch throws and ends in null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
            return new String(cipher.doFinal(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
