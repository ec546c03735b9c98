/*
 * Turns Chinese text into pinyin strings, initials and a single sorting letter with pinyin4j, and
 * leaves other characters as they are. A shared charMap, filled once in the static block, swaps
 * certain polyphonic first characters for another character before lookup, because the lookups
 * keep only the first reading pinyin4j returns. getSortLetter delegates to getFirstLetter.
 * isChinese and isEnglishLetter look only at the first character, matching the range U+4E00 to
 * U+9FA5 and ASCII letters.
 */
package app.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils
{

	/** 首字多音字的替换表 */
	public static Map<String, String> charMap;


	/**
	 * @param source source
	 * @return res
	 */
	public static String getSortLetter(String source)
	{
		// Example: null, a blank string or a string starting with a digit such as 123 gives #,
		// while " apple" gives A after trimming.
		if (source == null)
		{
			return "#";
		}
		if (source.trim().length() == 0)
		{
			return "#";
		}
		if (!isChinese(source.trim()) && !isEnglishLetter(source.trim()))
		{
			return "#";
		}

		// 判断第一是否是字母
		char first = source.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(first + "").matches())
		{
			return ((first + "").toUpperCase());
		}
		else
		{
			// 获取字符串的开头汉字的拼音 的 首字母 ， 不使用多音字
			String letters = getFirstLetter(source);

			// 取解析结果的第一个字母
			if (letters != null && letters.length() > 0)
			{
				// getFirstLetter trims again and maps through charMap, so a leading polyphonic
				// character is judged by its substitute.
				return letters.substring(0, 1);
			}
			else
			{
				// 解析不出
				return "#";
			}
		}
	}

	public static String getFirstCharPinyin(String source){
		
		// Unlike the other methods there is no trim here, so " x" returns a single space, and null
		// throws.
		if (source.length() < 1) //不合理
		{
			return null;
		}

		// 不是中文
		if (!isChinese(source))
		{

			return source.substring(0, 1).toUpperCase();
		}
		
		String firstChar=source.substring(0, 1);
		
		// Only this first character is converted; the rest of source is ignored.
		if(charMap.containsKey(firstChar)){
			firstChar= charMap.get(firstChar);
			
			
		}
		
		char[] sourceChar = firstChar.toCharArray();
        // 汉语拼音格式化
        // 输出设置，大小写，音标方式
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        String[] strs = new String[sourceChar.length];
        int len = sourceChar.length;
        String word = "";
        try
        {
            for (int i = 0; i < len; i++)
            {
                if (Character.toString(sourceChar[i]).matches("[\\u4E00-\\u9FA5]+"))
                { // 判断是否为汉字字符
                    strs = PinyinHelper.toHanyuPinyinStringArray(sourceChar[i],
                        defaultFormat);

                    // strs[0] is the first reading, in lowercase, without tone marks and with ü
                    // written as v; the word is uppercased on return.
                    word = word +strs[0];

                }
                else
                {//说明不是汉字
                	word=word + Character.toString(sourceChar[i]);

                }
            }
        }
        catch (BadHanyuPinyinOutputFormatCombination e)
        {
            // If the format combination is rejected, the stack trace is printed and whatever was
            // built so far is returned.
            e.printStackTrace();
        }
        return word.toUpperCase();
        
        

	}
	/**
	 * 取第一个汉字拼音的首字母（大写）
	 *
	 * @param source source
	 * @return res
	 */
	public static String getFirstLetter(String source)
	{

		if (source.trim().length() < 1) //不合理
		{
			return null;
		}
		String word = source.trim().substring(0, 1);
		
		if(charMap.containsKey(word)){
				
			word	= charMap.get(word);
		}
		char first = word.charAt(0);
		

		// Without a format, the readings carry tone digits, but only their first letter is kept; a
		// null array means the character has no pinyin, so the character itself is returned
		// uppercased.
		String[] stringNames = PinyinHelper.toHanyuPinyinStringArray(first);
		if (stringNames != null)
		{
			return (stringNames[0].charAt(0) + "").toUpperCase();
		}
		else
		{
			return (first + "").toUpperCase();
		}
	}

	/**
	 * 返回字符串的汉字首字母,非汉字保留原字符
	 * @param source source
	 * @return res
	 */
	public static String getInitials(String source)
	{
		if (source.trim().length() < 1) //不合理
		{
			return null;
		}
		StringBuilder stringBuilder = new StringBuilder();
		// The loop walks the untrimmed source, so surrounding spaces stay in the result; ab1 gives
		// AB1 because non-Chinese characters get no pinyin array.
		for (int i = 0; i < source.length(); i++)
		{
			char first = source.charAt(i);
			String[] stringNames = PinyinHelper.toHanyuPinyinStringArray(first);
			if (stringNames != null)
			{
				stringBuilder.append(stringNames[0].charAt(0));
			}
			else
			{
				stringBuilder.append(first);
			}
		}
		return stringBuilder.toString().toUpperCase();
	}

	/**
	 * 返回字符串的汉字拼音,非汉字保留原字符
	 * @param source source
	 * @return res
	 */
	public static String getPinyin(String source)
	{
		if (source.trim().length() < 1) //不合理
		{
			return null;
		}
		// 源字符串转换 将所有的"重" 转为 "虫" "单" 转为 "擅" 这样能避免解析出 zhong 和dan 方便真正的转换
		String word = source.trim().substring(0, 1);
		if (charMap.containsKey(word))
		{
			word = charMap.get(word);
			// replace swaps every occurrence of that character in the string, not only the leading
			// one.
			source = source.replace(source.trim().substring(0, 1), word);
		}

		// Leading spaces were trimmed only for the checks above, so they stay in the output.
		char[] sourceChar = source.toCharArray();
		// 汉语拼音格式化
		// 输出设置，大小写，音标方式
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		String[] strs = new String[sourceChar.length];
		int len = sourceChar.length;
		word = "";
		try
		{
			for (int i = 0; i < len; i++)
			{
				if (Character.toString(sourceChar[i]).matches("[\\u4E00-\\u9FA5]+"))
				{ // 判断是否为汉字字符
					strs = PinyinHelper.toHanyuPinyinStringArray(sourceChar[i],
						defaultFormat);
					word = word +strs[0];

				}
				else
				{//说明不是汉字
					word=word + Character.toString(sourceChar[i]);

				}
			}
		}
		catch (BadHanyuPinyinOutputFormatCombination e)
		{
			e.printStackTrace();
		}
		return word.toUpperCase();
	}


	/**
	 * 第一个字符是否是中文
	 * @param sourceStr sourceStr
	 * @return res
	 */
	public static boolean isChinese(String sourceStr)
	{
		String patternStr = "[\\u4E00-\\u9FA5]+";
		Pattern pattern = Pattern.compile(patternStr);
		// An empty string throws here, and the same holds in isEnglishLetter.
		char source = sourceStr.charAt(0);
		Matcher matcher = pattern.matcher(source + "");
		if (matcher.matches())
		{
			return true;
		}
		return false;
	}

	public static boolean isEnglishLetter(String sourceStr){
		char source = sourceStr.charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(source + "").matches())
		{
			return true;
		}
		return false;
	}
	static
	{
		// 初始化首字多音字的替换表，解决首字拼音首字母的查询问题
		// 多音字
		charMap = new HashMap<String, String>();
		charMap.put("重", "虫");
		charMap.put("贾", "甲");
		charMap.put("瞿", "渠");
		charMap.put("单", "擅");
		charMap.put("沈", "审");
		charMap.put("解", "谢");
		charMap.put("俞", "于");
		charMap.put("曾", "增");

	}

}
