/*
 * Answers WebView permission and file-chooser requests for the activity. A camera request from the
 * allowed host is granted at once if the app already holds the camera permission. Otherwise that
 * request is parked on the activity while the permission launcher runs. For file choosers, the
 * page's accept types are normalized and the pending callback is stored on the activity. A chooser
 * is then launched that adds a camera capture for image uploads. Activity fields filePathCallback
 * and cameraPhotoUri carry the state between this request and the launcher result.
 */
package unnamed;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import graphics.simon.dearcalories.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Web-Chrome-Client für Datei-Auswahl und Kamera-Berechtigung. */
public final class MainWebChromeClient extends WebChromeClient {
	public final String allowedHost;
	public final MainActivity activity;

	public MainWebChromeClient(final MainActivity activity, final String allowedHost) {
		this.activity = activity;
		this.allowedHost = allowedHost;
	}

	/** Gewährt Kamerazugriff nur dem erlaubten Host; fehlt die Berechtigung, wird sie angefragt. */
	@Override
	public final void onPermissionRequest(final PermissionRequest request) {
		// The host must equal allowedHost exactly; requests from other hosts, or without video
		// capture, fall through to deny.
		if (Intrinsics.areEqual(request.getOrigin().getHost(), allowedHost)) {
			final var resources = request.getResources();
			if (ArraysKt.contains(resources, PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
				if (ContextCompat.checkSelfPermission(
								activity,
								Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED) {
					// Grants only video capture, even when the page asked for more resources.
					request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
				} else {
					// The request stays unanswered here; it is kept on the activity while the
					// system permission dialog runs.
					activity.pendingPermissionRequest = request;
					activity.cameraPermissionLauncher.launch(
							Manifest.permission.CAMERA);
				}
				return;
			}
		}
		request.deny();
	}

	/** Robuste Datei-Auswahl: je nach accept="image/*" Foto/Galerie oder generischer Picker. */
	@Override
	public final boolean onShowFileChooser(
			final WebView webView,
			final ValueCallback<Uri[]> callback,
			final FileChooserParams params) {
		// Alte unerledigte Anfrage zurückweisen.
		final var old = activity.filePathCallback;
		if (old != null) {
			// An earlier callback that was never answered is cancelled with null before being
			// replaced.
			old.onReceiveValue(null);
		}
		activity.filePathCallback = callback;

		final var accepts = params != null ? params.getAcceptTypes() : null;
		List<String> acceptList = null;
		if (accepts != null) {
			final var normalized = new ArrayList<String>(accepts.length);
			for (String type : accepts) {
				// Parameter hinter ';' abschneiden.
				final int separator = type.indexOf(';');
				// Strips parameters and case, e.g. " Image/JPEG; q=1" becomes "image/jpeg".
				if (separator != -1) {
					type = type.substring(0, separator);
				}
				normalized.add(StringsKt.trim(type).toString().toLowerCase(Locale.ROOT));
			}
			acceptList = new ArrayList<>();
			for (final var type : normalized) {
				// Blank entries are dropped, so accept="" gives an empty list and counts like no
				// restriction.
				if (type.length() > 0) {
					acceptList.add(type);
				}
			}
		}
		if (acceptList == null) {
			acceptList = CollectionsKt.emptyList();
		}
		// Ohne Angabe oder mit einem Bildtyp wird die Kamera angeboten.
		boolean imageOnly = acceptList.isEmpty();
		if (!imageOnly) {
			for (final var type : acceptList) {
				if (Intrinsics.areEqual(type, "image/*")
						|| StringsKt.startsWith(type, "image/", false)) {
					imageOnly = true;
					break;
				}
			}
		}

		Intent intent;
		try {
			// createIntent may throw; that case falls back to the generic intent below.
			intent = params != null ? params.createIntent() : null;
		} catch (Throwable th) {
			intent = null;
		}

		if (intent == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			// The fallback GET_CONTENT intent is limited to images only when the flag is set.
			intent.setType(imageOnly ? "image/*" : "*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}

		try {
			final Intent chooser;
			// The camera option is added only if the permission is already granted; this method
			// never asks for it.
			if (imageOnly && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				// Kamera-Intent mit Cache-Ziel - Kamera anbieten.
				final var dir = new File(activity.getCacheDir(), "camera");
				dir.mkdirs();
				// Creates an empty file such as meal-<random>.jpg under cache/camera for the
				// camera app to fill.
				final var file = File.createTempFile(
						"meal-",
						".jpg",
						dir);
				// getUriForFile throws if no FileProvider is set up for this authority and path,
				// and the catch below then cancels the chooser.
				final var uri = FileProvider.getUriForFile(
						activity,
						activity.getPackageName() + ".files",
						file);
				// cameraPhotoUri is non-null only on this path; the other paths and the failure
				// path reset it.
				activity.cameraPhotoUri = uri;
				final var camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				camera.setClipData(ClipData.newRawUri("DearCalories Mahlzeitenfoto", uri));
				// Lets the camera app write the photo to the content URI and read it back.
				camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				if (params != null && params.isCaptureEnabled()) {
					// With the capture attribute set, the camera opens directly, without a
					// chooser.
					chooser = camera; // Geräte-seitig individuell nur Kamera.
				} else {
					chooser = Intent.createChooser(intent, "Foto auswählen");
					// Otherwise the camera intent is offered next to the picker apps in the
					// chooser.
					chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
				}
			} else {
				activity.cameraPhotoUri = null;
				chooser = Intent.createChooser(intent, "Datei auswählen");
			}
			activity.fileChooserLauncher.launch(chooser);
			return true;
		} catch (final Exception exception) {
			// On any failure, the callback is cancelled and cleared, and false is returned.
			activity.cameraPhotoUri = null;
			final var current = activity.filePathCallback;
			if (current != null) {
				current.onReceiveValue(null);
			}
			activity.filePathCallback = null;
			return false;
		}
	}
}
