/*
 * String helpers for AES in CBC mode with PKCS5 padding. The key and IV are the UTF-8 bytes of the
 * given strings, and ciphertext is carried as Base64. encrypt and decrypt mirror each other, but
 * the plaintext bytes and the decrypted text use the platform's default charset. Both return null
 * on any failure.
 */
package com.valleto.classes.valleto.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  描述: <AES加解密><br>
 */
public class AesUtils {

    /**
     * 数据解密，算法（AES）
     *
     * @param cryptData 加密数据
     * @param initial  初始化向量IV
     * @param cryptKey 加密KEY
     * @return 解密后的内容
     */

    public static String decrypt(String cryptKey,String initial,  String cryptData) {
        try {

            // The IV must be exactly 16 bytes and the key 16, 24 or 32 bytes once UTF-8 encoded;
            // otherwise init throws and null is returned. Note the argument order: key, IV, data.
            IvParameterSpec e = new IvParameterSpec(initial.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(cryptKey.getBytes("UTF-8"),"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, e);
            // Decoding with Base64.DEFAULT also accepts the unwrapped NO_WRAP output that encrypt
            // produces.
            byte[] decryptedByte  = Base64.decode(cryptData, Base64.DEFAULT);
            byte[] decryptedData = cipher.doFinal(decryptedByte);
            String originalString = new String(decryptedData);
            return originalString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }





    /**
     * Same key and IV rules as decrypt. The result is unwrapped Base64, and any exception gives
     * null.
     */
    public static String encrypt ( String key , String initVector , String value ) {

        try {

            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(value.getBytes());
            System.out.println("encrypted string: "
                    + Base64.encodeToString(encrypted, Base64.NO_WRAP));

            return Base64.encodeToString(encrypted, Base64.NO_WRAP);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
