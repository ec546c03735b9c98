/*
 * Rates a password by the character classes it holds and builds random strings with SecureRandom;
 * getKey returns the fixed nine-character form, while generateSecureRandomString takes a length
 * and can add symbols.
 */
package app.util;

import java.security.SecureRandom;
import java.util.Random;

public class CipherKeyProvider {
    /**
     * 检查密码强度
     *
     * @return 密码强度
     */
    public static String checkPasswordStrength(String psd){
        //纯数字
        if(psd.matches("\\d*")){
            // The pattern allows zero digits, so an empty password also rates weak.
            return "弱";
        }
        //纯字母
        if(psd.matches("[a-zA-Z]+")){
            return "弱";
        }
        //纯特殊符号
        if(psd.matches("\\W+$")){
            return "弱";
        }
        //字母和特殊字符
        if(psd.matches("\\D*")){
            // The checks run in order, so this only sees digit-free mixes such as ab!, which rates
            // medium.
            return "中";
        }
        //数字和特殊字符
        if(psd.matches("[\\d\\W]*")){
            return "中";
        }
        //数字和字母（含下划线）
        if(psd.matches("\\w*")){
            return "中";
        }
        //同时包含数字，字母，特殊字符
        if(psd.matches("[\\w\\W]*")){
            // Every string matches here, so anything left, such as abc1! with digit, letter and
            // symbol, rates strong.
            return "强";
        }
        return  psd;
    }

    /**
     * 生成 9 位随机字符串
     */
    public static  String generateRandomString() {
        StringBuilder  secureString = new StringBuilder ();
        Random random = new SecureRandom () ;
        String  characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        for (int i = 0 ; i < 9 ; i++) {
            // Each pick is uniform over the 62 letters and digits.
            secureString.append (characters.charAt (random.nextInt (characters.length () ) ) ) ;
        }

        return  secureString.toString () ;
    }

    /**
     * 生成 9 位随机密码，同 generateRandomString
     */
    public static String getKey() {
        return generateRandomString();
    }

    /**
     * 生成安全字符串
     */
    public static String generateSecureRandomString(int length, boolean allowSpecialChars) {
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        if (allowSpecialChars) {
            // Adds 26 symbols, so picks range over 88 characters.
            characters += "!@#$%^&*()-_=+[]{}|;:,.<>?";
        }

        StringBuilder  secureString = new StringBuilder () ;
        Random random = new SecureRandom () ;

        // A length of zero or less returns an empty string.
        for (int i = 0 ; i < length ; i++) {
            secureString.append (characters.charAt (random.nextInt (characters.length () ) ) ) ;
        }

        return  secureString.toString () ;
    }
}
