package unnamed;

public final class ListUtils extends CollectionUtils {
}
