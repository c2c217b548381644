package unnamed;

/** A menu as seen by the handlers that open and close it. */
public interface MenuModel {
}
