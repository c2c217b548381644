package unnamed;

public final class SizeUtils extends CollectionUtils {
}
