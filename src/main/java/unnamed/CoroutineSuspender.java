package unnamed;

public final class CoroutineSuspender extends CloseableUtils {
}
