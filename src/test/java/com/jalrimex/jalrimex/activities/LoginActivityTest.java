/*
 * Drives LoginActivity through Robolectric against the server that TestSupport starts with a fresh
 * database before each test. The tests type into the activity's fields, click its buttons and read
 * the latest dialog. Each test waits on the main looper through TestSupport.waitFor for the
 * asynchronous answer. It then checks which activity opened next and whether PreferencesManager
 * holds an unexpired token. The last test checks that MainActivity loads the user's mobile number
 * and the questionnaires.
 */
package com.jalrimex.jalrimex.activities;

import static com.jalrimex.jalrimex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.helpers.PreferencesManager;
import com.jalrimex.jalrimex.helpers.UserSessionManager;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Builds the activity from a MAIN/LAUNCHER intent, and setup() takes it through create, start
     * and resume.
     */
    private static LoginActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing, so waitFor can poll it until a message appears.
        // The id selects which view of the dialog to read, such as the message or the AppCompat
        // title.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(((TextView) dialog.findViewById(id)).getText());
    }

    private static void type(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void logsInAndOpensTheMainScreen() throws Exception {
        LoginActivity activity = launch();
        type(activity, TestSupport.EMAIL, TestSupport.PASSWORD);
        // Success shows as the activity finishing after it has started MainActivity.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new PreferencesManager(activity).hasUnexpiredToken());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity activity = launch();
        type(activity, TestSupport.EMAIL, "wrong");
        waitFor(() -> dialogText(android.R.id.message) != null);
        // Only the word "password" is checked, case-insensitively, rather than the whole wording
        // of the message.
        assertTrue(dialogText(android.R.id.message).toLowerCase().contains("password"));
        assertFalse(activity.isFinishing());
        assertFalse(new PreferencesManager(activity).hasUnexpiredToken());
    }

    @Test
    public void forgottenPasswordIsSentForTheEmailTyped() throws Exception {
        LoginActivity activity = launch();
        ((EditText) activity.findViewById(R.id.email)).setText(TestSupport.EMAIL);
        activity.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> dialogText(android.R.id.message) != null);
        // The first reset uses the account the server knows, so the confirmation must name the
        // address that was typed.
        assertTrue(dialogText(android.R.id.message).contains(TestSupport.EMAIL));

        ((EditText) activity.findViewById(R.id.email)).setText("nobody@example.com");
        activity.findViewById(R.id.forgot_password).performClick();
        // The first reset's dialog is still showing, so a non-null check would pass at once.
        // Waiting for this exact text waits for the second answer.
        waitFor(() -> "No account with this email".equals(dialogText(android.R.id.message)));
        assertEquals("Unable to reset password", dialogText(androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void startShowsTheMainScreenOnlyWithAnUnexpiredToken() throws Exception {
        // With no token stored, the login screen stays open.
        assertFalse(launch().isFinishing());

        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR, -1);
        PreferencesManager preferences = new PreferencesManager(org.robolectric.RuntimeEnvironment.getApplication());
        // A token that expired an hour ago counts as absent, so the screen again stays open.
        preferences.storeTokenAndExpiryDate("old-token", past);
        assertFalse(launch().isFinishing());

        TestSupport.logIn();
        LoginActivity activity = launch();
        // After a real login the token is unexpired, so the login screen finishes straight away
        // and forwards to MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenLoadsTheUserAndTheQuestionnaires() throws Exception {
        TestSupport.logIn();
        // The static number is cleared first, so the wait below succeeds only once MainActivity
        // has loaded it again.
        UserSessionManager.userMobileNumber = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserSessionManager.userMobileNumber != null && !Questionnaire.getActiveQuestionnaires().isEmpty());
        assertEquals("+61400111222", UserSessionManager.userMobileNumber);
        assertEquals(2, Questionnaire.getActiveQuestionnaires().size());
    }
}
