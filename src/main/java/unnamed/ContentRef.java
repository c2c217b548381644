package unnamed;

/** A value that nodes wrap. */
public interface ContentRef {
}
