/*
 * Encrypts and decrypts strings with AES-256 in CBC mode with PKCS5 padding, using a key derived
 * from a passphrase with PBKDF2-HMAC-SHA256. encryptAes puts a random 16-byte IV in front of the
 * ciphertext and Base64-encodes the whole, and decryptAes splits that same layout apart again, so
 * it only reads strings built by encryptAes with the same passphrase. encrypt and decrypt just
 * forward to these, while decryptSafe turns any failure into null.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils2 {
    public static String decrypt(final String token,final String pass) throws Exception {
        return decryptAes(token,pass);
    }
     public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String decryptAes(String encryptedText, String passphrase) throws Exception {
        // If the decoded input is shorter than 16 bytes, the ciphertext length below is negative
        // and the array allocation throws.
        byte[] ivCiphertext = base64Decode(encryptedText);
        byte[] iv = new byte[16];
        byte[] ciphertext = new byte[ivCiphertext.length - 16];
        
        System.arraycopy(ivCiphertext, 0, iv, 0, 16);
        System.arraycopy(ivCiphertext, 16, ciphertext, 0, ciphertext.length);
        
        byte[] key = deriveKey(passphrase);
        
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        
        byte[] plaintextBytes = cipher.doFinal(ciphertext);
        // The bytes are decoded with the platform default charset, which matches the plain
        // getBytes() call in encryptAes.
        return new String(plaintextBytes);
    }
    
    public static String decryptSafe(String encryptedText, String passphrase) {
        try {
            return decryptAes(encryptedText, passphrase);
        } catch (Exception e) {
             e.printStackTrace();
            return null;
        }
    }
    
    
    
    public static String encrypt(final String text,final String pass) throws Exception {
      return encryptAes(text,pass);
    }
    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
    
    public static String encryptAes(String text, String passphrase) throws Exception {
        // 派生密钥
        byte[] key = deriveKey(passphrase);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        
        // 生成随机IV
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        
        // 加密设置
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        
        // 执行加密
        byte[] ciphertext = cipher.doFinal(text.getBytes());
        
        // 合并 IV 和密文
        byte[] result = new byte[iv.length + ciphertext.length];
        // Example: a 20-byte text pads to 32 ciphertext bytes, so result holds 48 bytes and
        // encodes to 64 Base64 characters; Base64.DEFAULT also adds line breaks, which
        // base64Decode accepts.
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(ciphertext, 0, result, iv.length, ciphertext.length);
        
        // 返回 Base64 编码的结果
        return base64Encode(result);
    }
    public static byte[] deriveKey(String passphrase) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
       
        // The salt is the uppercase hex SHA-256 of a fixed string, 64 ASCII bytes, so a given
        // passphrase always yields the same 32-byte key after 65,536 iterations, and decryptAes
        // can rebuild that key.
        String salt=hexDigest("myPassword","SHA-256");
        KeySpec spec = new PBEKeySpec(
            passphrase.toCharArray(),
           salt.getBytes(),
            65536,
            256
        );
        SecretKey secretKey = factory.generateSecret(spec);
        return  secretKey.getEncoded();
    }

   public static String hexDigest(final String plain, final String alg) {
    try {
      byte[] hash = MessageDigest.getInstance(alg).digest(plain.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : hash) {
        // %02x prints each byte as two lowercase hex digits, with negative bytes shown as their
        // unsigned value (-1 becomes ff), so SHA-256 gives 64 characters before uppercasing.
        hex.append(String.format("%02x", b));
      }
      return hex.toString().toUpperCase();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("Hash algorithm not found: " + alg, e);
    }
  }


}
