package com.ixmeno.tipspro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixmeno.tipspro.app.IxmenoActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What every test shares: starts the app as the launcher does, against the server stand-in, and
 * runs its main looper in step with real time (the network answers on its own threads).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<IxmenoActivity> controller;
    protected IxmenoActivity activity;

    /** Starts the app; with termsAccepted the stored consent of an earlier start is there. */
    protected IxmenoActivity start(boolean termsAccepted) {
        if (termsAccepted) {
            prefs("prefs245get").edit().putInt("consent" + context().getPackageName(), 1).commit();
        }
        controller = Robolectric.buildActivity(IxmenoActivity.class).setup();
        activity = controller.get();
        waitFor(() -> !activity.loadingB || activity.findViewById(R.id.layout_err).isShown());
        waitFor(() -> top() != null);
        return activity;
    }

    @After
    public void stopApp() {
        if (controller != null) controller.pause().stop().destroy();
        step(0);
    }

    @After
    public void resetServerMode() throws Exception {
        serverMode("getData=ok");
    }

    /** Sets the server stand-in's test switch (see StubServer: getData=ok|bad|down|maindown, app_version=N, http=down, games=none). */
    protected static void serverMode(String query) throws Exception {
        post("http://api-main.example/stub/mode?" + query, "stub", "mode");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the main looper ms ahead. */
    protected static void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (40 s of real time at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            step(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        step(0);
    }

    /** The screen on top of the container. */
    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        if (view == null) view = top().getView().findViewById(id);
        view.performClick();
        step(0);
    }

    /** The texts of the visible views below root, one a line. */
    protected static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Posts form data to the server stand-in, as the app's requests do, and returns its answer. */
    protected static String post(String url, String field, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write((field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString("UTF-8");
        }
    }
}
