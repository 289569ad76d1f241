package com.jalrimex.jalrimex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrimex.jalrimex.common.model.DatabaseHelper;
import com.jalrimex.jalrimex.helpers.PreferencesManager;
import com.jalrimex.jalrimex.networking.APIManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Test helpers: the database, the replacement server and waiting for its answers. */
public class TestSupport {

    public static final String EMAIL = "referee@example.com";
    public static final String PASSWORD = "whistle123";

    private static ApiServer server;

    static {
        // Retrofit hands its callbacks to the main thread only where it sees Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** Points the shared helper at this test's application, whose database starts empty. */
    public static void freshDatabase() throws Exception {
        closeDatabase();
        DatabaseHelper.configure(RuntimeEnvironment.getApplication());
    }

    public static void closeDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }

    /** Starts the replacement server once and points the app at it, with a fresh database. */
    public static void startServer() throws Exception {
        freshDatabase();
        if (server == null) {
            server = ApiServer.start(0, "stubs/server/api-data.json");
        }
        System.setProperty(APIManager.BASE_URL_PROPERTY, server.getBaseUrl());
    }

    /** Logs in as the server's account, so that the token is stored. */
    public static void logIn() throws Exception {
        final String[] id = {null};
        APIManager.login(RuntimeEnvironment.getApplication(), EMAIL, PASSWORD, new APIManager.UserAuthCallback() {
            @Override
            public void success(String userId, boolean newUser) {
                id[0] = userId;
            }

            @Override
            public void failure(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> id[0] != null);
        assertTrue(new PreferencesManager(RuntimeEnvironment.getApplication()).hasUnexpiredToken());
    }

    /** Fetches the questionnaires, as the main screen does at its start. */
    public static void fetchQuestionnaires() throws InterruptedException {
        call(callback -> APIManager.fetchQuestionnaires(RuntimeEnvironment.getApplication(), callback));
    }

    /** Makes an APIManager call and waits for its success. */
    public static void call(Consumer<APIManager.Callback> call) throws InterruptedException {
        boolean[] done = {false};
        call.accept(new APIManager.Callback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void failure(String error) {
                throw new AssertionError(error);
            }
        });
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(10);
        }
    }
}
