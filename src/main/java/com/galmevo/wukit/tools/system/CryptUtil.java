/*
 * Provides an MD5 hex digest, AES/ECB decryption and a reversible password encoding keyed by a
 * device serial number. encryptPassword XORs the password's UTF-8 bytes with the MD5 of the
 * serial's decimal text, then Base64-encodes them. decryptPassword undoes both steps, so both
 * calls must be given the same serial.
 */
package com.galmevo.wukit.tools.system;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 */
public final class CryptUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private CryptUtil() {
    }

    static CryptUtil newInstance() {
        return new CryptUtil();
    }

    /**
     * MD5 摘要
     * @return 32位小写十六进制字符串, 失败返回空字符串
     */
    public String encodeByMd5(String text) {
        if (text == null) {
            return "";
        }
        byte[] digest = md5(text.getBytes(UTF8));
        if (digest == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xFF turns the signed byte into 0..255 so it prints as two digits. For
            // example, (byte) 0xAB is -85, masks to 171 and prints as "ab".
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * AES/ECB/PKCS5Padding 解密, 密钥取前16字节(不足补0)
     * @return 明文, 失败返回空数组
     */
    public byte[] aesEcbDecrypt(byte[] key, byte[] data) {
        try {
            // A new array is all zeros, so a shorter key is padded and a longer one is cut at 16
            // bytes. A null key or bad padding throws inside the try and gives an empty array.
            byte[] aesKey = new byte[16];
            System.arraycopy(key, 0, aesKey, 0, Math.min(key.length, aesKey.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * 以设备sn为密钥加密保存的设备密码(可由 {@link #decryptPassword} 还原)
     */
    public String encryptPassword(long sn, String pwd) {
        if (pwd == null) {
            return null;
        }
        return Base64.encodeToString(xorWithSn(sn, pwd.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /**
     * 还原 {@link #encryptPassword} 加密的密码, 失败返回null
     */
    public String decryptPassword(long sn, String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            // XOR with the same key restores the bytes, since b ^ k ^ k == b. Malformed Base64
            // throws IllegalArgumentException and gives null.
            return new String(xorWithSn(sn, Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] xorWithSn(long sn, byte[] data) {
        // The 16-byte digest repeats along the data: byte i uses key[i % 16], so byte 17 uses
        // key[1].
        byte[] key = md5(String.valueOf(sn).getBytes(UTF8));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    private byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
