package common.core.util.text;

/** String checks. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return com.google.common.base.Strings.isNullOrEmpty(text);
    }
}
