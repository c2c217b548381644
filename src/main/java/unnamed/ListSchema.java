package unnamed;

import java.util.List;

/** Operates on {@link List} fields of objects, addressed by their offset. */
public abstract class ListSchema {
  /**
   * Two shared instances are created once, in the static initializer; subclasses supply the field
   * access.
   */
  public static final FullListSchema FULL_SCHEMA;
  public static final LiteListSchema LITE_SCHEMA;

  static {
    FULL_SCHEMA = new FullListSchema();
    LITE_SCHEMA = new LiteListSchema();
  }

  public abstract void makeImmutable(long entryOffset, Object obj);

  public abstract void mergeList(long listOffset, Object msg, Object otherMsg);

  public abstract List mutableListAt(long entryOffset, Object obj);
}
