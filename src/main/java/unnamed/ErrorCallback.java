package unnamed;

/**
 * Empfängt eine aufgetretene Ausnahme.
 */
public interface ErrorCallback {
    /**
     * Wird mit der aufgetretenen Ausnahme aufgerufen.
     */
    void onError(final Exception exception);
}
