/*
 * Implementations are handed the owning presenter's callback through bind.
 */
package unnamed;

/** A shown menu popup, handed the callback of the presenter that owns it. */
public interface MenuPopup {

    void bind(WebResourceHandler callback);
}
