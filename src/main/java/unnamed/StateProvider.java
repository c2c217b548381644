package unnamed;

/** Observer of a {@link ChangeCounter}'s value. */
public interface StateProvider {
    void onChanged(Object value);
}
