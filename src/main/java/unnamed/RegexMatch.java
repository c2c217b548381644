package unnamed;

import java.util.List;

/** One match of a regular expression in its input. */
public interface RegexMatch {
    /** The whole match at 0, then each group; a group that did not take part is "". */
    List<String> groupValues();

    /** The next match in the same input, or null. */
    RegexMatch next();
}
