package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Part of the server STAND-IN: reads a login key (text the app encrypted with
 * SystemNative.getPublicKey, as app.util.CryptoUtils does) with the private half of that pair.
 * The native stand-in (stubs/native) makes the pair once and keeps it in the file mxt-keys
 * beside lib-mxt.so; it is found through the property mxt.keys (the file), else in the
 * directories of java.library.path. No key of the maker is held here.
 */
final class LoginKeys {

    private static final String KEY_FILE = "mxt-keys";

    private LoginKeys() {
    }

    /**
     * The decrypted text, or null when there are no stand-in keys or the key doesn't decrypt.
     */
    static String decrypt(String loginKey) {
        try {
            String privateKey = privateKey();
            if (privateKey == null || loginKey == null) {
                return null;
            }
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getMimeDecoder().decode(loginKey.trim());
            int block = (key.getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String privateKey() throws Exception {
        File file = null;
        if (System.getProperty("mxt.keys") != null) {
            file = new File(System.getProperty("mxt.keys"));
        } else {
            for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
                if (new File(dir, KEY_FILE).isFile()) {
                    file = new File(dir, KEY_FILE);
                    break;
                }
            }
        }
        if (file == null || !file.isFile()) {
            return null;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("private=")) {
                return line.substring("private=".length());
            }
        }
        return null;
    }
}
