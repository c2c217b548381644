package unnamed;

/** Marks an iterator that walks its source by index. */
public interface Indexable {
}
