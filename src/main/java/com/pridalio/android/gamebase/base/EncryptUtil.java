/*
 * Static helpers for hashing, reversible phone-number masking and AES string encryption. The AES
 * path needs initialize() first, which stores a string whose SHA-256 hash becomes a key. That
 * key's bytes are encrypted under the key itself and Base64-encoded to form a password, and the
 * password feeds PBKDF2 with a random salt to make the per-message key. Output is the ciphertext,
 * IV and salt in Base64 joined by ']', and decryption re-derives the key from the same string. The
 * state is static, so all callers share one key, and a different initialize input makes earlier
 * ciphertexts undecryptable.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher 암호화를 위해 사용하는 util.
 */
public final class EncryptUtil {
    private static final String TAG = "EncryptUtil";

    /**
     * Seed for the whole key chain; it is null until one of the initialize() overloads runs.
     */
    private static String mUpdateHashInput;
    private static boolean mInitialized;

    private EncryptUtil() {
    }

    /**
     * EncryptUtil 초기화를 위한 함수 {@link MessageDigest#update(byte[])}에서 사용할 charstring을 세팅합니다.
     *
     * @param encryptString {@link MessageDigest#update(byte[])}에서 사용할 charstring
     */
    public static void initialize(@NonNull String encryptString) {
        mUpdateHashInput = encryptString;
        mInitialized = true;
    }

    /**
     * EncryptUtil 초기화를 위한 함수.<br>
     * {@link MessageDigest#update(byte[])}에서 사용할 charstring을 패키지명으로 세팅합니다.
     *
     * @param context 패키지명을 가져올 context
     */
    public static void initialize(@NonNull Context context) {
        mUpdateHashInput = context.getPackageName();
        mInitialized = true;
    }

    /**
     * Returns the lower-case hex of the MD5 digest; the input bytes use the platform default
     * charset.
     */
    public static String encryptWithMD5(String input) throws Exception {
        StringBuffer sb = new StringBuffer();
        final MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(input.getBytes());
        byte[] buf = md.digest();
        for (int i = 0; i < buf.length; i++) {
            // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero:
            // byte 0x0a gives 266, then "10a", then "0a".
            sb.append(Integer.toString((buf[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static int maskPhoneNumber(String phoneNumber) {

        if (phoneNumber == null) {
            return 0;
        }

        // A +82 prefix becomes a leading 0, so "+821012345678" becomes "01012345678".
        if (phoneNumber.startsWith("+82")) {
            phoneNumber = phoneNumber.replace("+82", "0");
        }

        int result = 0;
        int length = phoneNumber.length();
        // Non-digits such as dashes or spaces are skipped. Leading zeros vanish in the int, so
        // "01012345678" yields 1012345678, and unmaskPhoneNumber puts the "0" back.
        for (int i = 0; i < length; i++) {
            char letter = phoneNumber.charAt(i);
            if (letter < '0' || letter > '9') {
                continue;
            }

            result = (result * 10) + (letter - '0');
        }

        return feistel(result);
    }

    /**
     * Applies the same bit shuffle as masking, because it undoes itself, then prefixes "0".
     */
    public static String unmaskPhoneNumber(int value) {

        long result = feistel(value);

        String output = "0";
        // Negative values, and values in this range, are shifted up by a fixed long offset before
        // being printed.
        if (result < 0 || (result >= 410065408 && result < 510065408)) {
            result += 8589934592L;
        }

        return output + result;
    }

    /**
     * Reverses the bit order inside each byte and keeps the bytes in place, so calling it twice
     * returns the input: 1 becomes 128, and 128 becomes 1.
     */
    private static int feistel(int value) {
        return Integer.reverse(Integer.reverseBytes(value));
    }

    public static String encryptWithAES(String input) {

        // Without initialize(), this returns null rather than the input.
        if (mInitialized == false) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        try {
            // encrypt() already turns its own failures into null, so a failed encryption returns
            // null rather than the plain input.
            input = encrypt(input);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return input;
    }

    public static String decryptWithAES(String input) {

        if (mInitialized == false) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        try {
            input = decrypt(input);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return input;
    }

    /**
     * The key is the 32-byte SHA-256 of the initialization string, so the same string always gives
     * the same key.
     */
    private static SecretKey getPassword() {
        if (mUpdateHashInput == null) {
            throw new NullPointerException("Input string for updating digest is null. Please EncryptUtil.initialize() first.");
        }

        SecretKey secret = null;
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(mUpdateHashInput.getBytes());
            secret = new SecretKeySpec(md.digest(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return secret;
    }

    /**
     * Uses the fixed literal only when an exception escapes, such as when getPassword() returns
     * null. If encryptPassword() fails, this returns null instead; the caller's toCharArray() then
     * throws and the caller yields null.
     */
    private static String getEcryptedPassword() {
        // Fallback used only when deriving the password throws
        String encryptedPass = "<FALLBACK_PASSWORD>";

        try {
            encryptedPass = encryptPassword(getPassword().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return encryptedPass;
    }

    /**
     * Encrypts the key bytes under that same key with the plain "AES" transformation. The result
     * must be the same on every call, or decryption would derive a different password.
     */
    private static String encryptPassword(byte[] pass) {
        String result = null;

        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, getPassword());
            result = Base64.encodeToString(cipher.doFinal(pass), Base64.DEFAULT);
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return result;

    }

    private static String encrypt(String src) {
        String output;
        try {
            output = encryptText(getEcryptedPassword().toCharArray(), src);
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
            output = null;
        }
        return output;
    }

    private static String decrypt(String src) {
        String output;
        try {
            output = decryptText(getEcryptedPassword().toCharArray(), src);
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
            output = null;
        }
        return output;
    }

    /**
     * A null or empty password or salt gives a null key, which makes cipher.init() throw in the
     * callers; encrypt() or decrypt() catches that.
     */
    private static SecretKey generateCipherKey(char[] password, byte[] salt) {
        if (password == null || password.length == 0 || salt == null || salt.length == 0) {
            return null;
        }

        SecretKey secret = null;
        try {
            SecretKeyFactory factory;
            // On API 19 and later, the "And8bit" name keeps the older behaviour of using only the
            // low 8 bits of each password char, so the same input gives the same key on either
            // side of that version.
            if (Build.VERSION.SDK_INT >= 19) {
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }
            // 1000 iterations with 128-bit output, giving an AES-128 key.
            PBEKeySpec keySpec = new PBEKeySpec(password, salt, 1000, 128);
            try {
                byte[] material = factory.generateSecret(keySpec).getEncoded();
                secret = new SecretKeySpec(material, "AES");
            } catch (final Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "Exception : " + e.getMessage());
                return null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
            return null;
        }
        return secret;
    }

    private static String encryptText(char[] password, String cleartext) throws Exception {
        // Null or empty text gives null rather than an empty ciphertext.
        if (password == null || password.length == 0 || cleartext == null || cleartext.length() == 0) {
            return null;
        }

        SecureRandom rand = new SecureRandom();
        // A fresh random salt and IV on each call mean the same text encrypts differently each
        // time. Both travel in the output so decryption can rebuild the key and cipher state.
        byte[] salt = new byte[8];
        rand.nextBytes(salt);

        SecretKey secret = generateCipherKey(password, salt);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] ivbits = new byte[cipher.getBlockSize()];
        rand.nextBytes(ivbits);
        cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(ivbits));
        byte[] cipherBytes = cipher.doFinal(cleartext.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        // NO_PADDING and NO_WRAP keep each piece free of '=' and line breaks, and Base64 never
        // emits ']', so decryptText can split the pieces unambiguously.
        sb.append(Base64.encodeToString(cipherBytes, Base64.NO_PADDING | Base64.NO_WRAP));
        sb.append(']').append(Base64.encodeToString(ivbits, Base64.NO_PADDING | Base64.NO_WRAP));
        sb.append(']').append(Base64.encodeToString(salt, Base64.NO_PADDING | Base64.NO_WRAP));
        return sb.toString();
    }

    private static String decryptText(char[] password, String src) throws Exception {
        if (password == null || password.length == 0 || src == null || src.length() == 0) {
            return null;
        }

        String[] pieces = src.split("]");
        // Input with fewer than two ']' separators returns null.
        if (null == pieces || pieces.length < 3) {
            return null;
        }

        // DEFAULT decoding accepts the unpadded pieces that encryptText writes.
        byte[] cypherBytes = Base64.decode(pieces[0], Base64.DEFAULT);
        byte[] ivBits = Base64.decode(pieces[1], Base64.DEFAULT);
        byte[] salt = Base64.decode(pieces[2], Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivspec = new IvParameterSpec(ivBits);
        SecretKey secret = generateCipherKey(password, salt);
        // A wrong key or altered data usually makes doFinal throw on the padding check, and
        // decrypt() turns that into null.
        cipher.init(Cipher.DECRYPT_MODE, secret, ivspec);
        String cleartext = new String(cipher.doFinal(cypherBytes), "UTF-8");
        return cleartext;

    }
}
