/*
 * Handles the failure of a node in a TransformRunner chain. It first tries the node's fallback. If
 * there is no fallback, or it is not taken, it reports a status error with code 2 and checks for a
 * fallback once more. Failing that, it completes the runner with a result built from the stored
 * input.
 */
package unnamed;

/**
 * Runs when a node completes: waits on the next fallback node if there is one,
 * otherwise completes with the built result.
 */
public final class FallbackCallback extends CompletionNode {

    public final TransformRunner transformer;

    public final RequestContext context;

    public final ResultNode node;

    public final Object input;

    public FallbackCallback(TransformRunner transformer, RequestContext context, ResultNode node, Object input) {
        this.transformer = transformer;
        this.context = context;
        this.node = node;
        this.input = input;
    }

    @Override
    public final boolean isRetryable() {
        return false;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        ResultNode fallback = TransformRunner.fallbackOf(this.node);
        TransformRunner transformer = this.transformer;
        RequestContext context = this.context;
        if (fallback != null) {
            // A fallback that is taken ends handling here, so no error is reported.
            if (transformer.tryFallback(context, fallback, this.input)) return;
        }
        context.reporter.report(new StatusError(2), 2);
        fallback = TransformRunner.fallbackOf(this.node);
        if (fallback != null) {
            if (transformer.tryFallback(context, fallback, this.input)) return;
        }
        transformer.complete(transformer.buildResult(context, this.input));
    }
}
