package unnamed;

public final class MethodSelector extends MessageFormatter {
}
