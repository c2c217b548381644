/*
 * Compiles a regex once at construction; an invalid pattern throws PatternSyntaxException from the
 * constructor.
 */
package unnamed;

import java.util.regex.Pattern;

/** A compiled regular expression. */
public final class PatternHolder {
    public final Pattern pattern;

    public PatternHolder(String regex) {
        this.pattern = Pattern.compile(regex);
    }
}
