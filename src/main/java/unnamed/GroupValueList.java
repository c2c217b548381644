/*
 * Presents the groups of one java.util.regex.MatchResult as a read-only list of strings, with
 * index 0 being the whole match.
 */
package unnamed;

import java.util.AbstractList;

/** The group values of one match. */
public final class GroupValueList extends AbstractList<String> {
    private final java.util.regex.MatchResult result;

    public GroupValueList(java.util.regex.MatchResult result) {
        this.result = result;
    }

    @Override
    public String get(int index) {
        String group = result.group(index);
        // A group that took no part in the match reads as an empty string, never null.
        return group != null ? group : "";
    }

    @Override
    public int size() {
        // For the pattern (a)(b)? the size is 3.
        return result.groupCount() + 1;
    }
}
