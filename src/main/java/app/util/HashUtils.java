package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lower-case hex. hash gives short name suffixes (ZipManager, MxtEncryptFragment) and
 * digest the WeChat pay sign (PayFragment upper-cases it).
 */
public class HashUtils {
    private static final HashUtils INSTANCE = new HashUtils();
    private static MessageDigest md5;

    public static HashUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Prepares the MD5 digest once; digest also calls it, so calling it first is optional.
     */
    public static synchronized void init() {
        if (md5 == null) {
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static synchronized String digest(String text) {
        init();
        md5.reset();
        byte[] bytes = md5.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String hash(String text) {
        return digest(text);
    }
}
