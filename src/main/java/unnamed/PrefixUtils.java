package unnamed;

public final class PrefixUtils extends StringUtils {
}
