/*
 * Converts a byte count into a string with two decimals and a K, M, G or T suffix. The suffix is
 * the first unit in which the value drops below 1024. Each step divides by 1024 and rounds half up
 * through BigDecimal.
 */
package app.util;

import java.math.BigDecimal;

public class FileSizeFormatter {


    public static String formatSize(double fileSize) {
        String fileSizeStr;
        // temp is in kilobytes, so sizes under 1024 bytes still print in K. For example 500 bytes
        // gives 0.48828125, printed as "0.49K".
        double temp = fileSize / 1024;

        //K数字
        BigDecimal b;
        //不满1M
        if (temp / 1024 < 1) {
            // 2 表示保留小数点后2位
            // BigDecimal.ROUND_HALF_UP：四舍五入
            b = new BigDecimal(Double.toString(temp));
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            fileSizeStr = b.toPlainString() + "K";
        }
        //不满1G
        else if (temp / 1024 / 1024 < 1) {
            // Example: 3,145,728 bytes gives temp = 3072, and 3072 / 1024 = 3, printed as "3.00M".
            b = new BigDecimal(Double.toString(temp / 1024));
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            fileSizeStr = b.toPlainString() + "M";
        }
        //不满1T
        else if (temp / 1024 / 1024 / 1024 < 1) {
            b = new BigDecimal(Double.toString(temp / 1024 / 1024));
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            fileSizeStr = b.toPlainString() + "G";
        }
        //1T及以上
        else {
            // This branch builds the BigDecimal straight from the double instead of from
            // Double.toString, so the exact binary value is what gets rounded.
            b = new BigDecimal(temp / 1024 / 1024 / 1024);
            b = b.setScale(2, BigDecimal.ROUND_HALF_UP);
            fileSizeStr = b.toPlainString() + "T";
        }
        return fileSizeStr;


    }

}
