/*
 * Encrypts and decrypts bytes with AES in ECB mode with PKCS5 padding under one fixed key, held by
 * a single instance created on first use.
 */
package cn.obvifen.sdk.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values IdentityStore keeps in preferences and files (AES).
 */
public class IDQEncrypter {
    private static IDQEncrypter instance;
    private final SecretKeySpec key;

    private IDQEncrypter() {
        key = new SecretKeySpec("IDQ_STORE_KEY_16".getBytes(), "AES");
    }

    public static synchronized IDQEncrypter getInstance() {
        if (instance == null) {
            instance = new IDQEncrypter();
        }
        return instance;
    }

    public byte[] encrypt(byte[] data) throws Exception {
        // A fresh Cipher is made for each call, so concurrent callers share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data, int offset, int length) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Input that is not a whole number of blocks, or that has bad padding, throws.
        return cipher.doFinal(data, offset, length);
    }
}
