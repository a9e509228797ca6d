/*
 * Wraps DES in ECB mode with PKCS5 padding under one key that is built once in the constructor.
 * The byte methods cipher data as it is. The String methods add UTF-8 encoding and lowercase hex,
 * so encrypt(String) and decrypt(String) reverse each other. Every failure, such as bad padding or
 * bad hex, is thrown to the caller.
 */
package com.zalbevio.pet;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the game's own key. The save file is ciphered as raw bytes, the data tables as hex text.
 */
public class DesUtils {
    private final SecretKey key;

    public DesUtils() throws Exception {
        // The key comes from a fixed string in the code, and DESKeySpec reads its first 8 bytes.
        key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("zalbevio".getBytes(StandardCharsets.UTF_8)));
    }

    private byte[] run(int mode, byte[] data) throws Exception {
        // A new Cipher on each call means no cipher state is kept between calls.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    public byte[] encrypt(byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, data);
    }

    public String encrypt(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypt(text.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two lowercase hex digits, so the byte -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public String decrypt(String hex) throws Exception {
        // Every two hex digits make one byte. With an odd length, the last digit is dropped.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // "ff" parses to 255, and the cast turns it back into the byte -1.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(decrypt(data), StandardCharsets.UTF_8);
    }
}
