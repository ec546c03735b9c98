package com.android.mxt.utils;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 摩尔斯电码转换
 * Each character becomes one code, codes are joined by the separator. Characters outside the
 * table are written as their code point in binary, at least eight digits long so that no such code
 * is also a table code (dot 0, dash 1).
 */
public class MorseCoder {

    private static final String[] TABLE = {
            "A.-", "B-...", "C-.-.", "D-..", "E.", "F..-.", "G--.", "H....", "I..", "J.---",
            "K-.-", "L.-..", "M--", "N-.", "O---", "P.--.", "Q--.-", "R.-.", "S...", "T-",
            "U..-", "V...-", "W.--", "X-..-", "Y-.--", "Z--..",
            "0-----", "1.----", "2..---", "3...--", "4....-", "5.....", "6-....", "7--...", "8---..", "9----.",
            "..-.-.-", ",--..--", "?..--..", "'.----.", "!-.-.--", "/-..-.", "(-.--.", ")-.--.-",
            "&.-...", ":---...", ";-.-.-.", "=-...-", "+.-.-.", "--....-", "_..--.-", "\".-..-.",
            "$...-..-", "@.--.-."
    };

    /** 一个点的时长，毫秒 */
    private static final int UNIT = 120;

    private static MorseCoder instance;

    private final Map<Character, String> codes = new HashMap<>();
    private final Map<String, Character> chars = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ToneGenerator tone;

    private MorseCoder() {
        for (String item : TABLE) {
            codes.put(item.charAt(0), item.substring(1));
            chars.put(item.substring(1), item.charAt(0));
        }
    }

    public static synchronized MorseCoder getInstance() {
        if (instance == null) {
            instance = new MorseCoder();
        }
        return instance;
    }

    /**
     * Only the symbols "." "-" "/" and blanks.
     */
    public static boolean isMorseCode(String code) {
        return code != null && code.trim().length() > 0 && code.matches("[.\\-/\\s]+");
    }

    public String encode(String text, String separator, String dot, String dash) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            String code = codePoint < 0x10000 ? codes.get(Character.toUpperCase((char) codePoint)) : null;
            if (code == null) {
                code = String.format("%8s", Integer.toBinaryString(codePoint))
                        .replace(' ', '.').replace('0', '.').replace('1', '-');
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(code.replace(".", "\u0000").replace("-", dash).replace("\u0000", dot));
        }
        return sb.toString();
    }

    public String decode(String code, String separator, String dot, String dash) {
        StringBuilder sb = new StringBuilder();
        for (String word : code.trim().split(java.util.regex.Pattern.quote(separator))) {
            word = word.trim().replace(dot, "\u0000").replace(dash, "-").replace("\u0000", ".");
            if (word.isEmpty()) {
                continue;
            }
            Character c = chars.get(word);
            if (c != null) {
                sb.append(c.charValue());
            } else {
                try {
                    sb.appendCodePoint(Integer.parseInt(word.replace('.', '0').replace('-', '1'), 2));
                } catch (IllegalArgumentException e) {
                    // 不是任何字符的码，跳过
                }
            }
        }
        return sb.toString();
    }

    /**
     * 播放电码：点一个单位，划三个单位，码之间停三个单位
     */
    public void play(String code) {
        stop();
        tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        final ToneGenerator generator = tone;
        long at = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '.' || c == '-') {
                final int duration = c == '.' ? UNIT : UNIT * 3;
                handler.postDelayed(() -> generator.startTone(ToneGenerator.TONE_PROP_BEEP, duration), at);
                at += duration + UNIT;
            } else {
                at += UNIT * 2;
            }
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (tone != null) {
            tone.release();
            tone = null;
        }
    }
}
