/*
 * A singleton Function1 that steps from one match to the next, returning null once no match
 * remains.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/** Maps a match to the next match in the same input. */
public final class MatchMapper implements Function1<RegexMatch, RegexMatch> {
    public static final MatchMapper INSTANCE = new MatchMapper();

    private MatchMapper() {
    }

    @Override
    public RegexMatch invoke(RegexMatch match) {
        return match.next();
    }
}
