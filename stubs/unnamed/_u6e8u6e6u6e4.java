package unnamed;

/**
 * Stand-in for the code's own hidden string table, which is not part of this code and is not
 * decoded. Each id answers as its own number in text, so every call site gets a distinct, stable
 * token in place of its string.
 */
public final class _u6e8u6e6u6e4 {
    private _u6e8u6e6u6e4() {}

    public static String _۟ۦۥ(int id) {
        return String.valueOf(id);
    }
}
