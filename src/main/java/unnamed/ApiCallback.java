package unnamed;

import com.google.common.util.concurrent.AbstractFuture;

/** The future of a Health Connect call, completed by its callback binder. */
public final class ApiCallback extends AbstractFuture<Object> {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
