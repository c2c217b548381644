package unnamed;

/** The observer that receives a loader's result. */
public interface Response extends StateProvider {
}
