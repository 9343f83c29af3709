package data53.common.util;

public class StringUtil {

    /**
     * Replaces the character at index with c: ("0010000", 6, "1") gives "0010001".
     */
    public static String charValueOf(int index, String s, String c) {
        return s.substring(0, index) + c + s.substring(index + 1);
    }
}
