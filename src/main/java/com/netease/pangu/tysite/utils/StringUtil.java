/*
 * Static string helpers: validation by regular expressions, URL path and query inspection, NOS
 * image URL parameters, Chinese relative-time, size and count formatting, pinyin initials and MD5.
 * Pinyin initials go through getFirstSpell, which sends non-ASCII chars to a GB2312 code lookup
 * and falls back to a Chinese Collator comparison for chars outside that range.
 */
package com.netease.pangu.tysite.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CELLPHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("^\\d+$");
    /**
     * Matches a whitespace or ideographic space followed by at least one more; group 1 keeps the
     * first, so single spaces are untouched.
     */
    private static final Pattern EMPTY_CHARS_PATTERN = Pattern.compile("([\\s\\u3000])[\\s\\u3000]+");
    /**
     * Compared against the lowercased path, so suffixes must stay lowercase.
     */
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".mov", ".flv", ".avi", ".wmv", ".mkv", ".rmvb", ".m3u8"};

    /**
     * GB2312 一级汉字按拼音排序，每个声母第一个汉字的区位码，用于取首字母
     */
    private static final int[] GB_LETTER_CODES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
            0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA};
    /**
     * Index-aligned with GB_LETTER_CODES: the letter at i applies from code GB_LETTER_CODES[i] up
     * to the next entry; the last two entries both give Z.
     */
    private static final char[] GB_LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y',
            'Z', 'Z'};
    /**
     * 不在GB2312一级汉字中的字，按拼音排序与各声母的第一个字比较
     */
    private static final String PINYIN_LETTER_HANZI = "阿八嚓哒妸发旮哈讥咔垃妈拏噢妑七呥仨他哇夕丫帀";
    /**
     * The letter at index i pairs with the char at index i of PINYIN_LETTER_HANZI; both strings
     * have 23 chars.
     */
    private static final String PINYIN_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * null、空串或只含空白字符
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isWhitespace(c) && c != '\u3000') {
                return false;
            }
        }
        return true;
    }

    /**
     * 两个都为null时相等
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * 空串与null看作相同
     */
    public static boolean isEqualString(String str1, String str2) {
        // Null and "" are both treated as empty, so ("", null) is equal, but whitespace-only
        // strings are not.
        if (str1 == null || str1.length() == 0) {
            return str2 == null || str2.length() == 0;
        }
        return str1.equals(str2);
    }

    /**
     * 长度：ASCII字符算1，其他字符（汉字等）算2
     */
    public static int getLength(CharSequence str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counts UTF-16 chars, so "ab中" gives 1+1+2 = 4.
            length += str.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * 按getLength的长度截断，超出时加上后缀
     */
    public static String getLimitLengthString(String str, int maxLength, String suffix) {
        if (str == null || getLength(str) <= maxLength) {
            return str;
        }
        int length = 0;
        int end = 0;
        while (end < str.length()) {
            int charLength = str.charAt(end) < 128 ? 1 : 2;
            // Stops before a char that would pass maxLength, so a 2-unit char is never split; e.g.
            // "ab中文" with maxLength 4 keeps "ab中" (1+1+2) and then appends suffix, whose length is
            // not counted.
            if (length + charLength > maxLength) {
                break;
            }
            length += charLength;
            end++;
        }
        return str.substring(0, end) + suffix;
    }

    /**
     * 将连续的空白字符合并为一个（保留第一个）
     */
    public static String mergeEmptyChar(String str) {
        if (str == null) {
            return null;
        }
        // E.g. "a  \t b" becomes "a b": each run is replaced by its first char.
        return EMPTY_CHARS_PATTERN.matcher(str).replaceAll("$1");
    }

    public static boolean isNumeric(String str) {
        // No trimming here, unlike isEmail and isCellphone; an empty string fails because the
        // pattern needs at least one digit.
        return str != null && NUMERIC_PATTERN.matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL_PATTERN.matcher(str.trim()).matches();
    }

    public static boolean isCellphone(String str) {
        // After trimming, the string must be exactly 11 digits starting with 1.
        return str != null && CELLPHONE_PATTERN.matcher(str.trim()).matches();
    }

    public static boolean isEmailUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).startsWith("mailto:");
    }

    public static boolean isAPKFileLink(String url) {
        // getUrlPath drops the query and fragment and lowercases, so "a.APK?x=1" counts; null
        // gives "" and therefore false.
        return getUrlPath(url).endsWith(".apk");
    }

    public static boolean isVideoUrl(String url) {
        String path = getUrlPath(url);
        for (String suffix : VIDEO_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去掉参数和锚点后的小写地址
     */
    private static String getUrlPath(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int index = path.indexOf('?');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        index = path.indexOf('#');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        return path.toLowerCase(Locale.US);
    }

    /**
     * 解析url中?后的参数，url为空或没有参数时返回空map
     */
    public static Map<String, String> parseUrlParams(String url) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (url == null) {
            return params;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        String query = url.substring(index + 1);
        index = query.indexOf('#');
        if (index >= 0) {
            query = query.substring(0, index);
        }
        // Pairs without "=" map to "", only the first "=" splits, values stay URL-encoded, and a
        // repeated key keeps its first position with the last value; e.g. "x?a=1&b&&c=2=3#f" gives
        // {a=1, b=, c=2=3}.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * nos图片缩略图：在url后加上imageView&thumbnail=宽{mode}高
     */
    public static String getNosThumbnailUrl(String url, String mode, int width, int height) {
        if (isBlank(url)) {
            return url;
        }
        return appendImageViewParam(url, "thumbnail=" + width + mode + height);
    }

    /**
     * nos图片质量：在url后加上imageView&quality=质量
     */
    public static String getNosUrlWidthQuality(String url, int quality) {
        if (isBlank(url)) {
            return url;
        }
        return appendImageViewParam(url, "quality=" + quality);
    }

    private static String appendImageViewParam(String url, String param) {
        // An existing imageView parameter only needs the new option appended; e.g. "p.jpg" gives
        // "p.jpg?imageView&quality=80", and a later thumbnail call on that result adds
        // "&thumbnail=...".
        if (url.contains("?imageView")) {
            return url + "&" + param;
        } else if (url.contains("?")) {
            return url + "&imageView&" + param;
        } else {
            return url + "?imageView&" + param;
        }
    }

    /**
     * 距现在的时间：刚刚、N分钟前、N小时前、N天前，更早的显示日期
     */
    public static String friendlyTime(long timeMillis) {
        long diff = System.currentTimeMillis() - timeMillis;
        // A timestamp in the future gives a negative diff and shows as 刚刚; each branch divides
        // down, so 90 minutes gives 5,400,000 / 3,600,000 = 1 小时前.
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (diff < 30 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        // Anything 30 days or older shows the calendar date of timeMillis in the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 剩余时间：N天、N小时、N分钟
     */
    public static String getFriendlyRemainTime(long remainMillis) {
        if (remainMillis >= 24 * 60 * 60 * 1000L) {
            return remainMillis / (24 * 60 * 60 * 1000L) + "天";
        } else if (remainMillis >= 60 * 60 * 1000L) {
            return remainMillis / (60 * 60 * 1000L) + "小时";
        } else if (remainMillis >= 60 * 1000L) {
            return remainMillis / (60 * 1000L) + "分钟";
        }
        // Also covers zero and negative remainders.
        return "不到1分钟";
    }

    /**
     * "yyyy-MM-dd HH:mm"
     */
    public static String getReadableTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 文件大小：B、KB、MB、GB
     */
    public static String friendlySize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // E.g. 1536 bytes gives 1536 / 1024.0 = 1.5, shown as "1.5KB".
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    public static String friendlySize(int size) {
        return friendlySize((long) size);
    }

    /**
     * 数量：一万以上显示为"1.2万"
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // E.g. 12345 gives 1.2345, formatted to one decimal as "1.2万"; negative counts stay below
        // 10000 and print unchanged.
        return String.format(Locale.US, "%.1f万", count / 10000.0);
    }

    /**
     * 每个字的拼音首字母（大写）；字母与数字原样（字母转大写），其他字符原样保留
     */
    public static String getFirstSpell(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // ASCII chars, including digits and punctuation, are only uppercased; every other char
            // goes through the GB2312 lookup.
            if (c < 128) {
                sb.append(Character.toUpperCase(c));
            } else {
                sb.append(getHanziFirstLetter(c));
            }
        }
        return sb.toString();
    }

    private static char getHanziFirstLetter(char c) {
        try {
            // A result shorter than two bytes means the char has no two-byte GB2312 code, so it
            // goes to the Collator path.
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length < 2) {
                return getHanziFirstLetterByCollator(c);
            }
            // Combines the two bytes big-endian into one int so it can be compared with the table
            // entries.
            int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
            // 只有一级汉字按拼音排列，其余汉字按拼音排序比较
            if (code < GB_LETTER_CODES[0] || code > 0xD7F9) {
                return getHanziFirstLetterByCollator(c);
            }
            // Scanning from the end returns the letter of the last table entry not above code.
            for (int i = GB_LETTER_CODES.length - 1; i >= 0; i--) {
                if (code >= GB_LETTER_CODES[i]) {
                    return GB_LETTERS[i];
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if the encoding is unsupported; the char is returned unchanged.
        return c;
    }

    private static char getHanziFirstLetterByCollator(char c) {
        // Chars outside the CJK Unified Ideographs block, such as full-width punctuation, are kept
        // as they are.
        if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
            return c;
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        String str = String.valueOf(c);
        for (int i = PINYIN_LETTER_HANZI.length() - 1; i >= 0; i--) {
            // Returns the letter of the last reference char that sorts at or before c under the
            // Chinese collator; a char that sorts before every reference is returned unchanged.
            if (collator.compare(str, String.valueOf(PINYIN_LETTER_HANZI.charAt(i))) >= 0) {
                return PINYIN_LETTERS.charAt(i);
            }
        }
        return c;
    }

    /**
     * 32位小写md5
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, so the 16-byte digest becomes 32 chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null is returned for null input and when MD5 or UTF-8 is unavailable.
        return null;
    }
}
