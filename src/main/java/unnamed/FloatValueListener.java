/*
 * A callback that receives a float value along with its integer position.
 */
package unnamed;

public interface FloatValueListener {
    void onValueChanged(int position, float value);
}
