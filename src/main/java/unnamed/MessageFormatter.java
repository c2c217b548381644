/*
 * Builds a message string from three parts by concatenation.
 */
package unnamed;

/** Joins the three parts of a message. */
public class MessageFormatter {
    public MessageFormatter() {
    }

    public static String concat(Object first, Object second, Object third) {
        // String.valueOf on the first part is what makes + mean concatenation of Objects; a null
        // part prints as null, so (null, 1, "x") gives "null1x".
        return String.valueOf(first) + second + third;
    }
}
