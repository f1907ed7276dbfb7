package com.valleto.classes.valleto.utils;

import java.util.regex.Pattern;

/**
 * Checks of user input before it is sent.
 */
public class ValidateUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * CJK unified ideographs, the range the app treats as Chinese characters.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    private ValidateUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isNullOrEmpty(text);
    }

    /**
     * For example "a.b@mail.example.com" passes; "a@b", "a b@c.com" and "" do not.
     */
    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * Length with each Chinese character counted as 2, so "张三" and "abcd" both give 4.
     */
    public static int getCharLength(String text) {
        if (text == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            length += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
        }
        return length;
    }

    public static boolean containsChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * A user name may be a mobile number, an e-mail address or a plain name, so every value passes
     * here; the server decides whether the account exists.
     */
    public static boolean alwaysValid(String text) {
        return true;
    }
}
