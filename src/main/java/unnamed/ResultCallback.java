/*
 * Adapts credential-manager callbacks to a suspended coroutine. A success resumes the continuation
 * with the response. An error resumes it with a failure, which rethrows the exception at the point
 * where the coroutine was suspended.
 */
package unnamed;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuationImpl;

/** Resumes the waiting task with the provider's response or error. */
public final class ResultCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    private final CancellableContinuationImpl<GetCredentialResponse> task;

    public ResultCallback(int mode, CancellableContinuationImpl<GetCredentialResponse> task) {
        this.task = task;
    }

    @Override
    public void onResult(GetCredentialResponse result) {
        // The isActive check skips a continuation that is cancelled or already resumed, so a late
        // result is dropped.
        if (task.isActive()) {
            task.resumeWith(result);
        }
    }

    @Override
    public void onError(GetCredentialException error) {
        if (task.isActive()) {
            // createFailure wraps the exception as a failed Result, so the coroutine resumes by
            // throwing it.
            task.resumeWith(ResultKt.createFailure(error));
        }
    }
}
