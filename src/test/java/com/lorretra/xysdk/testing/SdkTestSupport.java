/*
 * Keeps Robolectric tests of the SDK apart from one another. It shares one backend stub per JVM,
 * drains the main looper and polls conditions with a deadline. It also snapshots and restores the
 * static fields of a fixed list of SDK classes. resetSdk does its steps in a set order: it waits
 * for the stub's open requests, drains the looper, empties the stub, then restores the statics.
 * The snapshot is taken only on the first resetSdk call and reused by every later call.
 */
package com.lorretra.xysdk.testing;

import android.os.Looper;

import com.lorretra.xysdk.stub.BackendStub;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: the backend stand-in, the main looper, and the SDK's static state. */
public final class SdkTestSupport {

    /**
     * Looked up by name through reflection; a class missing from the classpath is skipped, so
     * listing a name here is all it takes to have its statics saved and restored.
     */
    private static final String[] STATIC_STATE = {"com.lorretra.xysdk.XYSDK", "com.lorretra.xysdk.config.SdkConfig",
            "com.lorretra.xysdk.config.AppState", "com.lorretra.xysdk.tools.RechargeCache",
            "com.lorretra.xysdk.tools.AccountManager", "com.lorretra.xysdk.tools.PopupManage",
            "com.lorretra.xysdk.tools.StatisticsReporter", "com.lorretra.xysdk.view.common.PayItemRegistry",
            "com.lorretra.xysdk.view.FloatWindowManager", "com.lorretra.xysdk.tools.ImageLoaderManager"};

    /**
     * Created lazily and shared by every test in the JVM; only touched inside synchronized
     * methods.
     */
    private static BackendStub backend;
    /**
     * Null until the first resetSdk; insertion-ordered, so fields are restored in the order they
     * were found.
     */
    private static Map<Field, Object> initialState;

    private SdkTestSupport() {
    }

    /** The one stand-in of this JVM, started on first use; points the SDK at it (System property xysdk.server). */
    public static synchronized BackendStub backend() {
        if (backend == null) {
            try {
                backend = new BackendStub();
            } catch (Exception e) {
                // Wrapped so callers need no throws clause; backend stays null, so the next call
                // tries again.
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, not only on creation, so the property points at the stub even if
        // something changed it in between.
        System.setProperty("xysdk.server", backend.baseUrl());
        return backend;
    }

    /** Runs what the main looper has. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper and sleeps in steps until cond holds, up to 10 s; then fails with what. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        // The condition is checked right after each drain, so one that already holds returns
        // without sleeping; the timeout is checked only after a failed check, so the condition
        // gets one last look past the 10 s deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            sleep(20);
        }
    }

    /**
     * Puts the SDK's static fields (SdkConfig, AppState, AccountManager, ...) back to the values they had when
     * this was first called, and empties the stand-in (backend().reset()). Call it first in each test's setup.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void resetSdk() {
        // answers still on their way from the last test are handed over first, to the state they belong to
        for (int i = 0; i < 100 && backend().activeRequests() > 0; i++) {
            // At most 100 × 20 ms = 2 s of waiting for the stub's open requests; after that the
            // reset goes on regardless.
            sleep(20);
        }
        sleep(50);
        try {
            // Callbacks left by the last test may throw here; that is tolerated so the reset still
            // completes.
            idle();
        } catch (RuntimeException e) {
            // the last test's screens are gone
        }
        // Emptied only after the looper has handled the last test's replies, so none of them reach
        // the new test's stub state.
        backend().reset();
        // Captured once, so every test starts from the values seen at the first reset.
        if (initialState == null) {
            initialState = new LinkedHashMap<>();
            for (String name : STATIC_STATE) {
                try {
                    for (Field f : Class.forName(name).getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) && !f.isSynthetic()) {
                            f.setAccessible(true);
                            Object value = f.get(null);
                            // Every non-final static is saved, plus final statics holding a
                            // Collection or Map, whose contents can be restored in place; other
                            // final fields are never saved.
                            if (!Modifier.isFinal(m) || value instanceof Collection || value instanceof Map) {
                                // Saved as a copy so later changes to the live list or map leave
                                // the snapshot alone.
                                initialState.put(f, copy(value));
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // not in this build
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Map.Entry<Field, Object> e : initialState.entrySet()) {
            Field f = e.getKey();
            try {
                Object now = f.get(null);
                // A final collection or map keeps its identity: it is cleared and refilled from
                // the snapshot, so code holding a reference sees the restored contents.
                if (Modifier.isFinal(f.getModifiers()) && now instanceof Collection) {
                    ((Collection) now).clear();
                    ((Collection) now).addAll((Collection) e.getValue());
                } else if (Modifier.isFinal(f.getModifiers()) && now instanceof Map) {
                    ((Map) now).clear();
                    ((Map) now).putAll((Map) e.getValue());
                } else if (!Modifier.isFinal(f.getModifiers())) {
                    // Copied again so this test's changes cannot reach the snapshot.
                    Object value = copy(e.getValue());
                    // Copies are ArrayList or HashMap; if the declared field type cannot hold one,
                    // the saved object itself is set instead; null stays null.
                    f.set(null, f.getType().isInstance(value) || value == null ? value : e.getValue());
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting it go on with a shortened wait.
            throw new AssertionError(e);
        }
    }

    /**
     * Shallow copies: a List becomes an ArrayList and a Map a HashMap; any other value is returned
     * as it is.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copy(Object value) {
        if (value instanceof List) {
            return new ArrayList((Collection) value);
        }
        if (value instanceof Map) {
            return new HashMap((Map) value);
        }
        return value;
    }
}
