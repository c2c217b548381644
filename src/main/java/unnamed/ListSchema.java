package unnamed;

import java.util.List;

/** Operates on {@link List} fields of objects, addressed by their offset. */
public abstract class ListSchema {
  /**
   * Two shared instances are created once, in the static initializer; subclasses supply the field
   * access.
   */
  public static final SafeListSchema SAFE_SCHEMA;
  public static final UnsafeListSchema UNSAFE_SCHEMA;

  static {
    SAFE_SCHEMA = new SafeListSchema();
    UNSAFE_SCHEMA = new UnsafeListSchema();
  }

  public abstract void makeImmutable(long entryOffset, Object obj);

  public abstract void mergeList(long listOffset, Object msg, Object otherMsg);

  public abstract List mutableListAt(long entryOffset, Object obj);
}
