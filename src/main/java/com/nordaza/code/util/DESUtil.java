package com.nordaza.code.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) of the encrypted touch-read books: encode gives the Base64 text of the
 * cipher bytes, decode reads such text back.
 */
public class DESUtil {

    private static final String KEY = "tR4bK8pQ";
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Base64.DEFAULT breaks lines every 76 characters and ends with a newline; decode accepts that
     * text.
     */
    public static String encode(String message) throws Exception {
        byte[] bytes = newCipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes(UTF_8));
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Text that is not Base64 of this key's cipher gives null.
     */
    public static String decode(String message) {
        // Bad Base64, wrong padding or a null message all end in null instead of an exception.
        try {
            byte[] bytes = newCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(message, Base64.DEFAULT));
            return new String(bytes, UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new Cipher on each call, because a Cipher keeps state between calls and cannot be shared
     * across threads.
     */
    private static Cipher newCipher(int mode) throws Exception {
        byte[] keyBytes = KEY.getBytes(UTF_8);
        SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, new IvParameterSpec(keyBytes));
        return cipher;
    }
}
