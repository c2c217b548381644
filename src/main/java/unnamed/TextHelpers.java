package unnamed;

public final class TextHelpers extends StringUtils {
}
