/*
 * Wraps one regex match over input: groupValues exposes its groups, and next finds the following
 * match so matches can be walked in turn.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;

/** A match found by a Matcher over input. */
public final class MatchResult implements RegexMatch {
    private final Matcher matcher;
    private final CharSequence input;
    private final java.util.regex.MatchResult result;

    public MatchResult(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
        // This is a snapshot, so later finds on the matcher cannot change this result.
        this.result = matcher.toMatchResult();
    }

    @Override
    public List<String> groupValues() {
        return new GroupValueList(result);
    }

    /** Searches on from the end of this match, one further after an empty match. */
    @Override
    public RegexMatch next() {
        int from = result.end() + (result.end() == result.start() ? 1 : 0);
        // For example, an empty match at the end of "ab" has start and end 2, which gives from 3 >
        // 2 and so null.
        if (from > input.length()) {
            return null;
        }
        // A fresh matcher leaves the one this match came from unchanged.
        Matcher nextMatcher = matcher.pattern().matcher(input);
        return nextMatcher.find(from) ? new MatchResult(nextMatcher, input) : null;
    }
}
