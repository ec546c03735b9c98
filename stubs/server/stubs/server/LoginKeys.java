package stubs.server;

/**
 * Part of the server STAND-IN: reads the login key the app encrypted with the stand-in keys.
 */
final class LoginKeys {

    private LoginKeys() {
    }

    /**
     * The decrypted text, or null when the key can't be read with the stand-in keys.
     */
    static String decrypt(String loginKey) {
        return null;
    }
}
