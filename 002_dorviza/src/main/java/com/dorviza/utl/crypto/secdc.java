package com.dorviza.utl.crypto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts secrets (passwords) that are stored in tickets and settings, with AES-GCM.
 * encrypt/decrypt use the installation key; str_encrypt/str_decrypt use the key they are given,
 * usually str_ecdckey(), and write Base64 text. The installation key is made at random on first
 * use and kept in the file named by the system property secdc.keyfile
 * (default ~/.dorviza/secdc.key), so everything sharing that file can decrypt.
 */
public class secdc
{
    private static final String sTransformation = "AES/GCM/NoPadding";
    private static final int sIvLength = 12;
    private static final int sTagBits = 128;
    private static byte[] sInstallKey;

    private secdc()
    {
    }

    public static byte[] encrypt(String plain)
    {
        try
        {
            return crypt(Cipher.ENCRYPT_MODE, installKey(), plain.getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    public static String decrypt(byte[] data)
    {
        try
        {
            return new String(crypt(Cipher.DECRYPT_MODE, installKey(), data), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("decryption failed", e);
        }
    }

    public static String str_encrypt(String plain, String key) throws Exception
    {
        return Base64.getEncoder().encodeToString(
            crypt(Cipher.ENCRYPT_MODE, keyOf(key), plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String str_decrypt(String data, String key) throws Exception
    {
        return new String(crypt(Cipher.DECRYPT_MODE, keyOf(key), Base64.getDecoder().decode(data)),
            StandardCharsets.UTF_8);
    }

    /**
     * @return the installation key as Base64 text
     */
    public static String str_ecdckey() throws Exception
    {
        return Base64.getEncoder().encodeToString(installKey());
    }

    /**
     * The result is the random IV followed by the cipher text; decrypting expects the same layout.
     */
    private static byte[] crypt(int mode, byte[] key, byte[] data) throws Exception
    {
        Cipher cipher = Cipher.getInstance(sTransformation);
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        if (mode == Cipher.ENCRYPT_MODE)
        {
            byte[] iv = new byte[sIvLength];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, spec, new GCMParameterSpec(sTagBits, iv));
            byte[] enc = cipher.doFinal(data);
            byte[] res = Arrays.copyOf(iv, sIvLength + enc.length);
            System.arraycopy(enc, 0, res, sIvLength, enc.length);
            return res;
        }
        cipher.init(mode, spec, new GCMParameterSpec(sTagBits, data, 0, sIvLength));
        return cipher.doFinal(data, sIvLength, data.length - sIvLength);
    }

    /**
     * A Base64 text of 16, 24 or 32 bytes is an AES key; any other text is hashed into one.
     */
    private static byte[] keyOf(String key) throws Exception
    {
        try
        {
            byte[] raw = Base64.getDecoder().decode(key);
            if (raw.length == 16 || raw.length == 24 || raw.length == 32)
            {
                return raw;
            }
        }
        catch (IllegalArgumentException e)
        {
        }
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized byte[] installKey() throws Exception
    {
        if (sInstallKey == null)
        {
            File f = new File(System.getProperty("secdc.keyfile",
                System.getProperty("user.home") + File.separator + ".dorviza" + File.separator + "secdc.key"));
            if (f.isFile())
            {
                sInstallKey = Base64.getDecoder().decode(new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII).trim());
            }
            else
            {
                KeyGenerator gen = KeyGenerator.getInstance("AES");
                gen.init(128);
                sInstallKey = gen.generateKey().getEncoded();
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), Base64.getEncoder().encode(sInstallKey));
            }
        }
        return sInstallKey;
    }
}
