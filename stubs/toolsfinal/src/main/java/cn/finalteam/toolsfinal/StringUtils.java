/*
 * Stand-in for toolsfinal's cn.finalteam.toolsfinal.StringUtils (string helpers), which no registry
 * serves: only the two checks the app calls.
 */
package cn.finalteam.toolsfinal;

public class StringUtils {

    /** null or no characters. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** null, no characters, or only whitespace. */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }
}
