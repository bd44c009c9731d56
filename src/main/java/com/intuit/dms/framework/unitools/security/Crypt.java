package com.intuit.dms.framework.unitools.security;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes secrets that travel to the host or are stored in its records, so that the host can read
 * them back. Text is encrypted with AES (CBC) under a key derived from a key string (SHA-256 of it)
 * and written as Base64 of the 16-byte IV followed by the cipher text; decryption reads the IV from
 * the front. Passwords typed in password fields are encrypted under the password key with an IV
 * derived from the password itself, so one password always encrypts to the same text (the client
 * compares and stores encrypted passwords). Password hashes are SHA-256 in upper-case hex.
 */
public final class Crypt {

    private static final String PASSWORD_KEY = "Solar.Password";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private static final SecureRandom random = new SecureRandom();

    private Crypt() {
    }

    /**
     * Encrypts the text under the key, with a random IV.
     */
    public static String encryptString(String text, String key) throws UnsupportedEncodingException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        return encrypt(text, key, iv);
    }

    /**
     * Decrypts text made by {@link #encryptString(String, String)} with the same key.
     */
    public static String decryptString(String encrypted, String key) throws UnsupportedEncodingException {
        return decrypt(encrypted, key);
    }

    /**
     * Encrypts a password as typed; the same password always gives the same text.
     */
    public static String encryptPassword(char[] password) {
        String text = new String(password);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(deriveKey(PASSWORD_KEY), "HmacSHA256"));
            byte[] iv = Arrays.copyOf(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), IV_LENGTH);
            return encrypt(text, PASSWORD_KEY, iv);
        } catch (GeneralSecurityException err) {
            throw new IllegalStateException("Unable to encrypt the password", err);
        }
    }

    /**
     * @return the password as typed, from text made by {@link #encryptPassword(char[])}.
     */
    public static String decryptPassword(String encrypted) {
        return decrypt(encrypted, PASSWORD_KEY);
    }

    /**
     * @return the hash of the password as given.
     */
    public static String hashPw(char[] password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(new String(password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (GeneralSecurityException err) {
            throw new IllegalStateException("SHA-256 is not available", err);
        }
    }

    /**
     * @return the hash of an encrypted password: the hash of the password lower-cased, as
     *         passwords are stored (they are case-insensitive), so it matches {@link #hashPw(char[])}
     *         of the lower-cased password.
     */
    public static String hashEncryptedPw(char[] encryptedPassword) {
        return hashPw(decryptPassword(new String(encryptedPassword)).toLowerCase().toCharArray());
    }

    private static String encrypt(String text, String key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deriveKey(key), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException err) {
            throw new IllegalStateException("Unable to encrypt", err);
        }
    }

    private static String decrypt(String encrypted, String key) {
        byte[] in = Base64.getDecoder().decode(encrypted);
        if (in.length < IV_LENGTH) {
            throw new IllegalArgumentException("Not an encrypted text");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(deriveKey(key), "AES"),
                    new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException err) {
            throw new IllegalArgumentException("Unable to decrypt: wrong key or damaged text", err);
        }
    }

    private static byte[] deriveKey(String key) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    }
}
