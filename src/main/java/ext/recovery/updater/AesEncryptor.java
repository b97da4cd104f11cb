/*
 * Encrypts a string with AES under a key given as hex text and returns the ciphertext as uppercase
 * hex. encrypt decodes the key two hex digits per byte, runs a Cipher obtained by the bare name
 * AES, so the provider's default mode and padding apply, and hands the bytes to toHex.
 */
package ext.recovery.updater;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {
    /**
     * Encrypts a string.
     * 
     * @param message
     *            The message to encrypt
     * @param password
     *            The hex encoded key used to encrypt
     */
    public static String encrypt(String message, String password) throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException {

        // Two hex digits make one byte, so a 32-digit password gives a 16-byte key; an odd
        // trailing digit is dropped by the integer division.
        byte[] rawKey = new byte[password.length() / 2];

        for (int i = 0; i < rawKey.length; i++) {
            rawKey[i] = (byte) Integer.parseInt(password.substring(2 * i, 2 * i + 2), 16);
        }

        SecretKeySpec key = new SecretKeySpec(rawKey, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key, cipher.getParameters());

        byte[] encMessage = cipher.doFinal(message.getBytes());
        String encodedMessage = toHex(encMessage).toString();

        return encodedMessage;
    }

    private static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Masking makes the byte unsigned: -1 becomes 255 and prints FF, while 10 is padded to
            // 0A.
            int decimal = buf[i] & 0xff;
            if (decimal < 16) {
                result.append('0');
            }
            result.append(Integer.toHexString(decimal));
        }
        return result.toString().toUpperCase();
    }
}
