/*
 * Converts Chinese text to pinyin character by character through pinyin4j. It uses one lazily
 * created shared instance whose output format is lowercase without tone marks.
 */
package com.example.djkg.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin spelling of Chinese text (pinyin4j), used to group city names by their first letter.
 */
public class PinYinCharacterParser {
    /**
     * Created on the first getInstance call; synchronized keeps two threads from building two
     * instances.
     */
    private static PinYinCharacterParser instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinYinCharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static synchronized PinYinCharacterParser getInstance() {
        if (instance == null) {
            instance = new PinYinCharacterParser();
        }
        return instance;
    }

    /** "温州" gives "wenzhou"; characters without a pinyin (letters, digits) stay as they are. */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyins is null both when the character has no reading and when the format is
            // refused, so either way the character itself is appended.
            if (pinyins != null && pinyins.length > 0) {
                // A character with several readings takes the first one pinyin4j lists.
                buffer.append(pinyins[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
