// The host's start of the app's process, as Android does it: a new process (the previous WorkManager closed, and the
// static state that androidx.startup and WorkManager keep in a JVM shared by tests dropped), then each content provider
// that the app's manifest declares, created with its provider info; launch() then starts MainActivity and runs its
// main looper until the quiet update checks of its start have finished.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;

import graphics.simon.dearcalories.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.UiPackageManager;
import unnamed.UpdateManager;

public final class AppProcess {
    private AppProcess() {
    }

    public static void start() {
        WorkManagerImpl previous = WorkManagerImpl.getInstance();
        if (previous != null) {
            WorkManagerImplExtKt.close(previous);
        }
        // Clearing these fields is all that stands for a new process here. Unlike a real process
        // start, every other static field keeps its value from earlier runs in this JVM.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Context app = RuntimeEnvironment.getApplication();
        try {
            int flags = PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA;
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), flags).providers) {
                // Providers are created after the Application already exists. On Android,
                // providers start before Application.onCreate.
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<MainActivity> launch() {
        start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        UiPackageManager packages = controller.get().getUiPackageManager();
        UpdateManager updates = controller.get().getUpdateManager();
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while ((packages.checking || updates.checking) && System.currentTimeMillis() < deadline);
        return controller;
    }
}
