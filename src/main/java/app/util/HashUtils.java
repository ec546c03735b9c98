package app.util;

/**
 * MD5 as lower-case hex. hash gives short name suffixes (ZipManager, MxtEncryptFragment) and
 * digest the WeChat pay sign (PayFragment upper-cases it).
 */
public class HashUtils {
    private static final HashUtils INSTANCE = new HashUtils();

    public static HashUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing needs preparing: each digest takes its own MessageDigest. Kept because PayFragment
     * calls it before digest.
     */
    public static void init() {
    }

    public static String digest(String text) {
        return CryptoUtils2.hexDigest(text, "MD5").toLowerCase();
    }

    public static String hash(String text) {
        return digest(text);
    }
}
