package unnamed;

/** The app-wide state slot of SecureStorage.appState. */
public final class AppState {
}
