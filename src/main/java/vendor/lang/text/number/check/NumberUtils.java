package vendor.lang.text.number.check;

/** Number text checks. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** True for a non-empty string of digits only. */
    public static boolean isNumeric(String text) {
        return org.apache.commons.lang3.StringUtils.isNumeric(text);
    }
}
