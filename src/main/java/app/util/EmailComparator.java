/*
 * Orders Email records by their F_name string, for use in sorting. compare resets the shared
 * callCount field, then compareNames compares the two names one character at a time and recurses
 * on the remaining suffixes. The class of the leading character (Chinese ideograph, ASCII letter,
 * digit 1–9, anything else) sets its rank. Letters and Chinese characters are then compared by the
 * pinyin returned from PinyinUtils. Every compareNames call increments callCount, so the
 * first-character step follows a different order of checks than later steps, and calls on one
 * instance share that counter.
 */
package app.util;

import com.android.mxt.db.tables.Email;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailComparator implements Comparator {
    /**
     * Counts compareNames calls since the last compare. The value 1 marks the first-character
     * step, which checks the pinyin initial before the secondary rank. Later steps check them the
     * other way round.
     */
    public int callCount = 0;
    public final int getPrimaryRank(String str) {
        int rank = 0;
        // Ranks by the first character only. Chinese and ASCII letters both get 10 and digits 1–9
        // get 8. Everything else, including '0', punctuation and other scripts, gets 0. A higher
        // rank sorts first.
        if(isChinese(str)) {
            //逐个获取汉字，转换为拼音，比较拼音大小，规则为按先‘a’后‘z’排序
            rank = 10;
        } else if(isLetter(str)) {
            rank = 10;
        } else if(isNonZeroDigit(str)) {
            rank = 8;
        }
        return rank;
    }

    // 返回排名
    public final int getSecondaryRank(String str) {
        // Same classes as getPrimaryRank but separates Chinese (10) from letters (9), so at this
        // stage Chinese sorts ahead of a Latin letter.
        int rank = 0;
        if(isChinese(str)) {
            rank = 10;
        } else if(isLetter(str)) {
            rank = 9;
        } else if(isNonZeroDigit(str)) {
            rank = 8;
        }
        return rank;
    }

    // 匹配函数，比较两个字符串，并且递归调用比较自身
    public final int compareNames(String str1, String str2) {
        // Precondition: both names are non-null, because length() is called on them directly.
        int cmp = 0;
        callCount++;

        // A name that runs out first sorts before a longer one with the same prefix. For example
        // "ab" comes before "abc", and "" comes before anything.
        if(str1.length() == 0 && str2.length() == 0) return 0;
        else if(str1.length() == 0) return -1;
        else if(str2.length() == 0) return 1;

        // 以下字符串长度大于0，可以取后续字符串
        String str1first = str1.substring(0, 1);
        String str2first = str2.substring(0, 1);

        int rank1 = getPrimaryRank(str1);
        int rank2 = getPrimaryRank(str2);
        // The result is inverted so that a higher rank comes first. A name starting with 'k'
        // precedes one starting with '5' (10 vs 8), which precedes one starting with '#' (8 vs 0).
        if(rank1 > rank2) return -1;
        else if(rank1 < rank2) return 1;
        else {
            // Equal ranks below 9 mean both characters are digits 1–9 or both are "other". These
            // are ordered by char value and then by the rest of the string, e.g. "3a" vs "7b"
            // gives '3' - '7' = -4.
            if(rank1 < 9 && rank2 < 9) {
                cmp = str1first.compareTo(str2first);
                if(cmp != 0)
                    return cmp;
                else
                    return compareNames(str1.substring(1), str2.substring(1));
            } else {
                // 比较两个汉字拼音
                String spell1 = PinyinUtils.getFirstCharPinyin(str1).substring(0, 1);
                String spell2 = PinyinUtils.getFirstCharPinyin(str2).substring(0, 1);


                // Only on the first character does the pinyin initial decide before the secondary
                // rank, so names starting with Chinese and with Latin letters interleave by
                // initial. On later characters the secondary rank wins first.
                if (callCount == 1) {
                    cmp = spell1.compareTo(spell2);
                    if (cmp != 0)
                        return cmp;
                }

                int rank1_sec = getSecondaryRank(str1);
                int rank2_sec = getSecondaryRank(str2);

                // Negated like the primary rank, so Chinese (10) precedes a letter (9) when both
                // appear at the same position.
                if(rank1_sec > rank2_sec) return -1;
                else if(rank1_sec < rank2_sec) return 1;

                if(callCount != 1) {
                    cmp = spell1.compareTo(spell2);
                    if(cmp != 0)
                        return cmp;
                }

                // Two letters that got this far are ordered by char value, which places uppercase
                // (65–90) before lowercase (97–122).
                if(isLetter(str1) && isLetter(str2)) {
                    cmp = str1first.compareTo(str2first);
                    if (cmp != 0)
                        return cmp;
                }

                // Two Chinese characters are ordered by their full pinyin, and characters with the
                // same pinyin by their char code, so distinct characters never tie here.
                if(isChinese(str1) && isChinese(str2)) {
                    spell1 = PinyinUtils.getFirstCharPinyin(str1);
                    spell2 = PinyinUtils.getFirstCharPinyin(str2);
                    cmp = spell1.compareTo(spell2);
                    if (cmp != 0)
                        return cmp;
                    else {
                        cmp = str1first.compareTo(str2first);
                        if (cmp != 0)
                            return cmp;
                    }
                }

                // Recursing on the suffixes increments callCount again, so every later character
                // uses the non-first ordering.
                return compareNames(str1.substring(1), str2.substring(1));
            }
        }
    }

    @Override
    public int compare(Object a, Object b) {
        // The reset puts each comparison back into first-character mode. Without it, callCount
        // would keep growing across the whole sort.
        callCount = 0;
        Email m = (Email)a;
        Email n = (Email)b;
        String name1 = m.getF_name();
        String name2 = n.getF_name();

        return compareNames(name1, name2);

    }

    // 判断一个字符是否是中文
    public final boolean isChinese(String c) {
        // Tests only the first char. Callers pass a non-empty string, since charAt(0) on "" throws
        // StringIndexOutOfBoundsException.
        char cc = c.charAt(0);
        // Matches the single range U+4E00–U+9FA5. Ideographs outside this range rank as "other".
        String regEx = "[\\u4E00-\\u9FA5]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher("" + cc);
        if(m.matches())
            return true;
        else
            return false;
    }

    // 判断一个字符是否是英文字母
    public final boolean isLetter(String c) {
        char cc = c.charAt(0);
        String regEx = "^[A-Za-z]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher("" + cc);
        if(m.matches())
            return true;
        else
            return false;
    }

    public final boolean isNonZeroDigit(String c) {
        char cc = c.charAt(0);
        // '0' is excluded on purpose by this pattern, so a leading zero ranks 0, like punctuation.
        String regEx = "^[1-9]+$";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher("" + cc);
        if(m.matches())
            return true;
        else
            return false;
    }
}
