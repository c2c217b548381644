package unnamed;

public final class FallbackView extends BaseIterator {
}
