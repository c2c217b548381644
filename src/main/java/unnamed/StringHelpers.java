package unnamed;

public final class StringHelpers extends StringUtils {
}
