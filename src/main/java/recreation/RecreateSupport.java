/*
 * Looks up, once when the class initialises, reflective handles on private Activity fields and
 * ActivityThread methods, made accessible for callers to use on an activity's thread. Every lookup
 * goes through field or method, which turns any failure into null, so each handle must be
 * null-checked before use. The two stop-activity handles are separate overloads, one taking an
 * extra String, and both are looked up on every SDK level, so either, both or neither may be
 * present. The main-thread Handler lets callers post work to the main looper from any thread.
 */
package recreation;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflective handles for relaunching an activity through its activity thread; each is null where
 * its lookup fails.
 */
public final class RecreateSupport {
    /**
     * Bound to the main looper, so anything posted through it runs on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Field tokenField = field("mToken");
    public static final Field activityThreadField = field("mMainThread");
    /** Looked up for SDK 26 and 27 only. */
    public static final Method relaunchMethod = Build.VERSION.SDK_INT == Build.VERSION_CODES.O
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1
            ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class,
                    Configuration.class, Configuration.class, boolean.class, boolean.class) : null;
    /**
     * The three-parameter overload; it stays null where only the two-parameter one exists.
     */
    public static final Method stopActivityMethod = method("performStopActivity", IBinder.class, boolean.class,
            String.class);
    public static final Method legacyStopActivityMethod = method("performStopActivity", IBinder.class,
            boolean.class);

    /**
     * Only static handles are offered, so no instance is ever needed.
     */
    private RecreateSupport() {
    }

    /**
     * getDeclaredField sees only fields declared on Activity itself, not inherited ones.
     */
    private static Field field(String name) {
        try {
            Field field = android.app.Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method method(String name, Class<?>... parameterTypes) {
        try {
            // getDeclaredMethod needs the exact parameter types, so a signature that differs on a
            // device yields null through the catch below.
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
