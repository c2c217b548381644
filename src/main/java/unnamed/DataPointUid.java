package unnamed;

public final class DataPointUid extends
    ProtoMessage {

  public static final int DATA_POINT_UID_FIELD_NUMBER = 1;
  private UidList dataPointUid_ = PrimitiveList.EMPTY;

  public final UidList getDataPointUid() {
    return dataPointUid_;
  }

  public static DataPointUid parseFrom(byte[] data) {
    return (DataPointUid) parsePartialFrom(DEFAULT_INSTANCE, data);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  @Override
  public final Object dynamicMethod(int method) {
    switch (EnumSwitch.ordinal(method)) {
      // get memoized "is initialized"
      case 0:
        return (byte) 1;
      // set memoized "is initialized"
      case 1:
        return null;
      // build message info
      case 2: {
          Object[] objects = new Object[] {
            "dataPointUid_",
          };
          String info =
              "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001a";
          return new RawMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      // new mutable instance
      case 3: {
        return new DataPointUid();
      }
      // new builder
      case 4: {
        return new Builder(DEFAULT_INSTANCE);
      }
      // get default instance
      case 5: {
        return DEFAULT_INSTANCE;
      }
      // get parser
      case 6: {
        ParserInterface p = PARSER;
        if (p == null) {
          synchronized (DataPointUid.class) {
            p = PARSER;
            if (p == null) {
              p =
                  PARSER = new ParserImpl();
            }
          }
        }
        return p;
      }
      default:
        ThrowHelpers.unreachable();
        return null;
    }
  }


  private static volatile ParserInterface PARSER;

  static {
    DEFAULT_INSTANCE = new DataPointUid();
    registerDefaultInstance(DataPointUid.class, DataPointUid.DEFAULT_INSTANCE);
  }

  private static final DataPointUid DEFAULT_INSTANCE;

  /**
   * Makes the list mutable on first use, then hands the values over together with it.
   */
  public static void addAllDataPointUid(DataPointUid message, UidList values) {
    UidList l = message.dataPointUid_;
    if (!((AbstractProtobufList) l).isMutable) {
      message.dataPointUid_ = mutableCopyOf(l);
    }
    ListWriter.addAll(values, message.dataPointUid_);
  }
}
