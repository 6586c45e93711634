package stub.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.ui.PrefsHelper;
import com.veldato.yinjiang.activity.MainActivity;
import com.veldato.yinjiang.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (stand-in for the device that launches the app): starts the backend stand-in,
 * points the app at it through the app's own server setting (prefs key "url", read by
 * BaseApplication at start), launches SplashActivity under Robolectric, follows the screens it
 * starts up to MainActivity, prints each screen with its visible texts and saves a PNG of it under
 * target/screens/. The device's Android Keystore is DeviceKeyStore. Run it with:
 * mvn -q test -Dtest=AppHost
 * Tests use the same steps through the static methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static BackendServer backend;
    /** What no thread of the app caught: on a device it ends the app, here the next wait fails with it. */
    private static volatile Throwable crash;

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        DeviceKeyStore.install();
    }

    /**
     * The backend stand-in of this JVM, started on a free port of 127.0.0.1 on first use; the JVM's
     * HTTP proxy setting then points at it.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = new BackendServer(0, new File("stubs/backend/data.json"));
                backend.start();
                // the weather API's outside host is reached through the backend (127.0.0.1 stays direct)
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /**
     * Stores the backend's address under the app's "url" setting and starts the application again,
     * as a restart does: the session state that a new process would not have is dropped first.
     */
    public static Application startAppAgainstBackend() {
        crash = null;
        Constant.user = null;
        Constant.usertoken = "";
        Constant.config = null;
        Constant.frame = null;
        Constant.content = null;
        Constant.boots.clear();
        Constant.menuids.clear();
        Constant.listLikeChannels.clear();
        try {
            // PrefsHelper keeps the SharedPreferences of the first context it saw, and EventBus its
            // subscribers and sticky events; a new process has neither.
            java.lang.reflect.Field prefs = PrefsHelper.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            prefs.set(null, null);
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putValue(app, "url", "http://127.0.0.1:" + backend().getPort() + "/");
        app.onCreate();
        return app;
    }

    /** Starts the app against the backend and follows SplashActivity and the guide pages to MainActivity. */
    public static MainActivity launchToMain() {
        startAppAgainstBackend();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(screen instanceof MainActivity)) {
            screen = awaitNext(screen, 20000);
        }
        run(1000);
        return (MainActivity) screen;
    }

    /**
     * Runs the main looper in step with the clock until the condition holds; fails after timeoutMs,
     * or as soon as the app has crashed.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (crash == null && !condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (crash != null) {
            throw new AssertionError("the app crashed", crash);
        }
    }

    /** Lets the main looper run for the given time of the app's clock, waiting as long for replies. */
    public static void run(long ms) {
        final long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /**
     * Creates, starts and resumes the activity that the given one started last, or returns null.
     * What the system shows itself, such as its permission dialog, is no screen of the app.
     */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns the device: as the system does on a rotation, the activity is recreated from its saved
     * state, through the controller that runs it. Returns the new one.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotate(T activity) {
        try {
            java.lang.reflect.Field running = org.robolectric.shadows.ShadowActivity.class.getDeclaredField("controller");
            running.setAccessible(true);
            ActivityController<T> screen = (ActivityController<T>) running.get(shadowOf(activity));
            screen.recreate();
            run(1000);
            return screen.get();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts another one, then brings that one up. */
    public static Activity awaitNext(Activity from, long timeoutMs) {
        final Activity[] next = new Activity[1];
        await(() -> (next[0] = follow(from)) != null, timeoutMs);
        return next[0];
    }

    /** The texts of the shown TextViews (buttons and edit fields included), in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's name and texts, and saves what it shows as target/screens/NAME.png. */
    public static void report(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + visibleTexts(root));
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        startAppAgainstBackend();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int step = 0;
        report(screen, (step++) + "-" + screen.getClass().getSimpleName());
        while (!(screen instanceof MainActivity)) {
            screen = awaitNext(screen, 20000);
            run(500);
            report(screen, (step++) + "-" + screen.getClass().getSimpleName());
        }
        run(2000);
        report(screen, step + "-" + screen.getClass().getSimpleName() + "-loaded");
    }
}
