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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private UserProfileActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.logIn();
        TestSupport.fetchQuestionnaires();
        settings = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    private static CharSequence dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? "" : title.getText();
    }

    @Test
    public void changesTheMobileNumber() throws Exception {
        settings.findViewById(R.id.mobile_number).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        assertEquals(UserSessionManager.userMobileNumber, input.getText().toString());
        input.setText("+61400999888");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Your mobile number has been updated".contentEquals(dialogTitle()));
        assertEquals("+61400999888", UserSessionManager.userMobileNumber);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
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
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);

        waitFor(selector::isFinishing);
        assertEquals("rugby", new PreferencesManager(selector).getSportType());
    }

    @Test
    public void opensTheTermsAndSupportChat() {
        settings.findViewById(R.id.terms).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, terms).setup().get();
        assertEquals("Terms", page.getTitle());
        assertEquals("http://company.example/terms", shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        settings.findViewById(R.id.support).performClick();
        assertEquals("Support", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void logsOutBackToTheLoginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings_item);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());

        settings.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertEquals("", new PreferencesManager(settings).getToken());

        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertTrue(main.isFinishing());
    }
}
