package com.ixmeno.tipspro;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The Application of every Robolectric run (robolectric.properties): does the host's part that
 * Robolectric leaves out. Android creates the content providers the manifest declares when the
 * app's process starts (androidx.startup's provider starts WorkManager, Picasso's gives Picasso its
 * context); Robolectric does not, so this creates them. Each test is a new process for the app, but
 * the JVM keeps WorkManager's and androidx.startup's singletons from the test before: they are
 * cleared first, so WorkManager starts anew on this test's application.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            clear("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", "sDelegatedInstance");
            clear("androidx.startup.AppInitializer", "sInstance");
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                        .create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(String className, String... fields) throws ReflectiveOperationException {
        Class<?> c = Class.forName(className);
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
