package app.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 padding) with keys given as Base64 text: an X.509 public key or a PKCS#8 private
 * key. Data longer than one RSA block is done block by block, so what one key of a pair encrypts
 * only the other key of that pair decrypts.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts with the given key (the public key from SystemNative.getPublicKey at registration)
     * and returns Base64 text without line breaks.
     */
    public static String encrypt(byte[] data, String key) throws Exception {
        Key rsaKey = parseKey(key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
        // PKCS#1 padding takes 11 bytes of every block.
        byte[] out = doBlocks(cipher, data, blockSize(rsaKey) - 11);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Decrypts bytes made by encrypt with the other key of the pair and returns them as UTF-8
     * text. A wrong key or damaged data throws.
     */
    public static String decrypt(byte[] data, String key) throws Exception {
        Key rsaKey = parseKey(key);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, rsaKey);
        return new String(doBlocks(cipher, data, blockSize(rsaKey)), StandardCharsets.UTF_8);
    }

    private static byte[] doBlocks(Cipher cipher, byte[] data, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static int blockSize(Key key) {
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static Key parseKey(String key) throws Exception {
        byte[] encoded = Base64.decode(key, Base64.DEFAULT);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        try {
            return factory.generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception notPublic) {
            return factory.generatePrivate(new PKCS8EncodedKeySpec(encoded));
        }
    }
}
