/*
 * Reduces the specification version to a leading integer by dropping a "1." prefix and keeping the
 * leading digits.
 */
package app.compat;

/**
 * Java major version of the running VM, from java.specification.version ("1.8" -> 8, "17" -> 17).
 */
public class VersionUtil {

    /** Returns 8 when the property is missing or can't be read, so the legacy path is taken. */
    public static int getVersion() {
        String spec = System.getProperty("java.specification.version");
        if (spec == null) return 8;
        // "1.8" becomes "8"; "17" is left as it is.
        if (spec.startsWith("1.")) spec = spec.substring(2);
        int end = 0;
        while (end < spec.length() && Character.isDigit(spec.charAt(end))) end++;
        // No leading digit, as in an empty or non-numeric value, gives 8.
        if (end == 0) return 8;
        try {
            return Integer.parseInt(spec.substring(0, end));
        } catch (NumberFormatException e) {
            // A digit run too long for an int ends up here.
            return 8;
        }
    }
}
