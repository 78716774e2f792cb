/*
 * Hashes a password with MD5 over three inputs in this order: the password bytes, the md5Data
 * bytes, then the bytes of public_key. It returns the digest as 32 lowercase hex characters.
 * encrypt_passwd returns null on any exception, including null input.
 */
package com.galmevo.aprivate.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlPwdMD5
{
    // 本地校验密钥
    public final static String public_key = "PUBLIC_KEY_PLACEHOLDER";
    // md5 编码 , 输出16位, hex输出为32位
    public static final byte[] encodeByMd5(byte[] orgData, byte[] md5Data)
            throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(orgData, 0, orgData.length);
        md.update(md5Data, 0, md5Data.length);
        // 使用公/私有key对密码做处理, 将结果作为密码
        md.update(public_key.getBytes(), 0, public_key.getBytes().length);
        return md.digest();
    }
    public static final String encrypt_passwd(String orgPassword, String md5Data)
    {
        try
        {
            return byte2hex(encodeByMd5(orgPassword.getBytes(),
                    md5Data.getBytes()));
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    public static final String byte2hex(byte[] array)
    {
        StringBuffer hs = new StringBuffer(2 * array.length);
        for (int i = 0; i < array.length; i++)
        {
            // The 0xFF mask keeps a negative byte to two digits, so -1 gives "ff" and not
            // "ffffffff". A one-digit result such as "a" from 10 is padded to "0a".
            String s = Integer.toHexString(0xFF & array[i]);
            if (s.length() == 1)
                hs.append("0");
            hs.append(s);
        }
        return hs.toString().toLowerCase();
    }
}
