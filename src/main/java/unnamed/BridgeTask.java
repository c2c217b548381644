/*
 * Runs one of two bridge actions on the thread it is posted to, chosen by which constructor built
 * it. Kind 0 writes a sync source and token into secure preferences with commit and, only when
 * that succeeds, asks for health permissions. Any exception on that path is reported back through
 * postHealthStatus with success false. Kind 1 dispatches a DOM CustomEvent in the bridge's
 * WebView.
 */
package unnamed;

import graphics.simon.dearcalories.MainActivity;

import kotlin.text.StringsKt;

/**
 * Aufgabe der WebView-Brücke: speichert den Synchronisierungsschlüssel sicher
 * oder sendet ein Ereignis an die Seite.
 */
public final class BridgeTask implements Runnable {
	public final int kind;
	public final WebBridge bridge;
	public final String name;
	public final String value;

	/**
	 * The argument order (name, bridge, value) selects kind 0; the other constructor takes
	 * (bridge, name, value) and selects kind 1.
	 */
	public BridgeTask(final String name, final WebBridge bridge, final String value) {
		this.kind = 0;
		this.name = name;
		this.bridge = bridge;
		this.value = value;
	}

	public BridgeTask(final WebBridge bridge, final String name, final String value) {
		this.kind = 1;
		this.bridge = bridge;
		this.name = name;
		this.value = value;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				// Every name other than "samsung_health" is stored as "health_connect".
				final String syncSource =
						this.name.equals("samsung_health") ? "samsung_health" : "health_connect";
				try {
					final SecureStorage storage = SecureStorage.VARIANT_9;
					final MainActivity activity = bridge.activity;
					// A blank token throws before anything is written, so the catch reports it and
					// no permission request follows.
					if (!StringsKt.isBlank(value)) {
						if (!storage.getSecurePrefs(activity)
								.edit()
								.putString("sync_source", syncSource)
								.putString("sync_token", value)
								.commit()) {
							ThrowHelpers.throwIllegalState("Der Synchronisierungsschl\u00fcssel konnte nicht sicher gespeichert werden.");
						}
					} else {
						ThrowHelpers.throwIllegalArgument("Der Synchronisierungsschl\u00fcssel ist leer.");
					}
					bridge.healthSyncManager.requestPermissions(bridge.healthPermissionLauncher);
				} catch (final Exception exception) {
					var message = exception.getMessage();
					// Exceptions without a message fall back to this generic text.
					if (message == null) {
						message = "Die sichere Speicherung konnte nicht vorbereitet werden.";
					}
					WebBridge.postHealthStatus(bridge, false, message, 9);
				}
				return;
			}
			default:
				bridge.webView.evaluateJavascript(
						"window.dispatchEvent(new CustomEvent(" + name + ",{detail:" + value + "}));", null);
				return;
		}
	}
}
