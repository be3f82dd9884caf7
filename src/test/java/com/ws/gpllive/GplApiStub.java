package com.ws.gpllive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.ws.gpllive.volley.AppController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.BooleanSupplier;

/** Starts stubs/gpl_api.py once for the whole run (stopped when the JVM exits) and waits for Volley's answers. */
public class GplApiStub {

    private static Process stub;

    public static synchronized void start() throws Exception {
        // One stub serves every test class in the run; later calls return at once.
        if (stub != null) return;
        // Output is discarded so a full pipe can never block the stub.
        stub = new ProcessBuilder("python3", "stubs/gpl_api.py").directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // Polls the port up to 100 times, 100 ms apart: about 10 s before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("localhost", 8765)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stubs/gpl_api.py did not start");
    }

    /** Stops the stub: the API is down until the next start(). */
    public static synchronized void stop() throws InterruptedException {
        stub.destroy();
        stub.waitFor();
        stub = null;
    }

    /** Builds the activity that the app has just started, as Android would. */
    public static <T extends Activity> T openNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Lets the delayed loads (500 ms) start, then runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 600 ms of looper time passes the 500 ms delay the screens wait before loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Volley answers on its own threads, so each round sleeps in real time and then runs the
        // main looper to deliver what has been posted. 500 rounds of 20 ms give up after about 10
        // s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        if (!condition.getAsBoolean()) throw new AssertionError("no answer in time");
    }

    /** Pulls the screen's tabs to refresh, leaves the screen once the answers are in but not yet delivered, then delivers them. */
    public static void refreshThenLeave(ActivityController<?> screen, int... tabs) throws InterruptedException {
        // One counter per Volley RequestEvent value, 0 to 5. The listener is called from network
        // threads too, hence atomic counts.
        AtomicIntegerArray events = new AtomicIntegerArray(6);
        AppController.getmInstance().getRequestQueue().addRequestEventListener((request, event) -> events.incrementAndGet(event));
        ViewPager pager = screen.get().findViewById(R.id.viewPager);
        for (int tab : tabs) {
            ((SwipeRefreshLayout.OnRefreshListener) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).onRefresh();
        }
        int asked = events.get(RequestQueue.RequestEvent.REQUEST_QUEUED);
        // Network dispatch done while the main looper is held means answers are parsed but not yet
        // delivered. That is the window this helper leaves in.
        for (int i = 0; i < 500 && events.get(RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) < asked; i++) {
            Thread.sleep(20);
        }
        screen.pause().stop().destroy();
        // A request counts as finished whether it was delivered or cancelled, so this waits until
        // every one is resolved.
        await(() -> events.get(RequestQueue.RequestEvent.REQUEST_FINISHED) == asked);
    }

    /** The view of the page a ViewPager shows. */
    public static View page(ViewPager pager) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The texts of the TextViews on screen under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden or off-window views count as absent; empty TextViews are skipped too.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
