package ad.util;

import java.util.IllegalFormatException;

public final class Preconditions {

    /**
     * Formats the template with the given arguments; on a format error the
     * error is logged and the unformatted template is returned.
     */
    private static String format(String template, Object... args) {
        // A null template becomes the string "null" instead of throwing.
        template = String.valueOf(template);
        try {
            return String.format(template, args);
        } catch (IllegalFormatException e) {
            // A bad template must not replace the intended exception. The error is logged and the
            // raw template is used instead.
            Logger.logMessage("", "AdUnion preconditions had a format exception: " + e.getMessage());
        }
        return template;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling
     * method is not null.
     *
     * @param reference an object reference
     * @throws NullPointerException if {@code reference} is null
     */
    public static void checkNotNull(Object reference, String message) {
        // The message is passed as a template with no arguments, so a '%' in it can trigger the
        // format fallback.
        checkNotNullInternal(reference, true, message, "");
    }

    /**
     * Ensures the truth of an expression involving one or more parameters to
     * the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage the exception message to use if the check fails
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression, String errorMessage) {
        checkArgumentInternal(expression, true, errorMessage, "");
    }


    /**
     * Ensures the object reference not null
     *
     * @param reference an object reference
     * @return whether or not the reference is null
     */
    public static boolean isNotNull(Object reference) {
        return reference != null;
    }

    /**
     * Returns true when the reference is not null. Otherwise it either throws NullPointerException
     * or logs and returns false, depending on shouldThrow.
     */
    private static boolean checkNotNullInternal(Object reference, boolean shouldThrow, String template, Object... args) {
        if(isNotNull(reference)) {
            return true;
        }
        template = format(template, args);
        if(shouldThrow) {
            throw new NullPointerException(template);
        } else {
            Logger.logMessage("", template);
        }
        return false;
    }

    /**
     * Same contract as checkNotNullInternal, but it throws IllegalArgumentException.
     */
    private static boolean checkArgumentInternal(boolean expression, boolean shouldThrow, String template, Object... args) {
        if(expression) {
            return true;
        }
        template = format(template, args);
        if(shouldThrow) {
            throw new IllegalArgumentException(template);
        } else {
            Logger.logMessage("", template);
        }
        return false;
    }
}
