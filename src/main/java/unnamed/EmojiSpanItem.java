package unnamed;

/** Marks the range of one emoji in an editable text. */
public class EmojiSpanItem {
}
