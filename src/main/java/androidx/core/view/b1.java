package androidx.core.view;

public final class b1 {
    /**
     * The text followed by the number.
     */
    public static String d(String text, int number) {
        return text + number;
    }
}
