/*
 * Exercises UserProfileActivity, the settings screen, after logging in on the server and fetching
 * the questionnaires, with a new controller built before each test. The tests change the mobile
 * number through its dialog, pick a sport type in SportTypeSelectorActivity, open the terms and
 * support, and log out. Results are read from UserSessionManager, PreferencesManager, and
 * Robolectric's records of started activities and dialogs.
 */
package com.jalrimex.jalrimex.activities;

import static com.jalrimex.jalrimex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.TestSupport;
import com.jalrimex.jalrimex.activities.userprofile.UserProfileActivity;
import com.jalrimex.jalrimex.helpers.PreferencesManager;
import com.jalrimex.jalrimex.helpers.UserSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so a test can recreate the activity or take it through pause, stop and destroy. After a
     * recreate, settings must be read again from the controller.
     */
    private ActivityController<UserProfileActivity> controller;
    private UserProfileActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn();
        TestSupport.fetchQuestionnaires();
        controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        settings = controller.get();
    }

    private static CharSequence dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        // Returns an empty title when the latest dialog has no AppCompat title view, so
        // contentEquals keeps failing until the titled dialog appears.
        return title == null ? "" : title.getText();
    }

    private void setMobileNumber(String number) {
        settings.findViewById(R.id.mobile_number).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        // The dialog's field must start out holding the number that UserSessionManager currently
        // has.
        assertEquals(UserSessionManager.userMobileNumber, input.getText().toString());
        input.setText(number);
        // The positive button submits the number. The server's answer arrives later on the main
        // looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void changesTheMobileNumber() throws Exception {
        // a rotated screen keeps its one settings list
        controller.recreate();
        settings = controller.get();
        // Exactly one fragment must exist after the rebuild, so the settings list is not added a
        // second time when the activity is recreated.
        assertEquals(1, settings.getSupportFragmentManager().getFragments().size());
        setMobileNumber("+61400999888");
        waitFor(() -> "Your mobile number has been updated".contentEquals(dialogTitle()));
        assertEquals("+61400999888", UserSessionManager.userMobileNumber);

        // the answer may come after the screen is left
        setMobileNumber("+61400777666");
        // Idling runs the work the click posted while the screen is still alive. The new number is
        // then expected to be stored even though the answer comes after destroy.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        waitFor(() -> "+61400777666".equals(UserSessionManager.userMobileNumber));
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The loop runs only for a ViewGroup and searches depth-first in child order. It returns
        // the first EditText it finds, or null if the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void picksASportTypeFromTheServersList() throws Exception {
        settings.findViewById(R.id.sport_type).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        SportTypeSelectorActivity selector = Robolectric.buildActivity(SportTypeSelectorActivity.class, next).setup().get();
        ListView list = selector.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // The server's list has three entries, and clicking position 1, the second entry, is
        // expected to store "rugby".
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);

        // The selector finishes once the choice has been stored.
        waitFor(selector::isFinishing);
        assertEquals("rugby", new PreferencesManager(selector).getSportType());
    }

    @Test
    public void opensTheTermsAndSupportChat() {
        settings.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals("Terms", page.getTitle());
        // Robolectric's WebView shadow records the last URL the page was asked to load.
        assertEquals("http://company.example/terms", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        settings.findViewById(R.id.support).performClick();
        assertEquals("Support", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void logsOutBackToTheLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings_item);
        // MainActivity opens settings for a result, so the intent it used is needed to hand the
        // result back below.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());

        settings.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Logging out leaves the stored token as an empty string.
        assertEquals("", new PreferencesManager(settings).getToken());

        // Handing the settings result back with RESULT_OK is expected to finish MainActivity as
        // well.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
