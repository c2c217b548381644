package unnamed;

import androidx.lifecycle.Observer;

/** The observer that receives a loader's result. */
public interface Response extends Observer<Object> {
}
