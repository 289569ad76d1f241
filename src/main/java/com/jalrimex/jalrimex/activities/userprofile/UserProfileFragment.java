/*
 * Builds the settings list and wires each row to its action: a dialog that sends a new mobile
 * number through APIManager, the sport type picker, the terms web page, the Freshchat conversation
 * screen, and logout. The mobile-number row is shown only when a default questionnaire exists.
 * Network replies arrive on callbacks that can outlive the screen, so they check getActivity()
 * before showing anything. Logout clears the session, opens LoginActivity and finishes the hosting
 * activity with a result that carries UserProfileActivity.DID_LOGOUT_INTENT_PARAM.
 */
package com.jalrimex.jalrimex.activities.userprofile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.freshchat.consumer.sdk.Freshchat;
import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.activities.LoginActivity;
import com.jalrimex.jalrimex.activities.SportTypeSelectorActivity;
import com.jalrimex.jalrimex.activities.WebViewActivity;
import com.jalrimex.jalrimex.common.model.dao.Questionnaire;
import com.jalrimex.jalrimex.helpers.UserSessionManager;
import com.jalrimex.jalrimex.networking.APIManager;

import org.json.JSONException;

public class UserProfileFragment extends Fragment {

    private TextView setMobileNumberTextView;
    /**
     * Divider under the mobile-number row. It is hidden together with that row so no stray line is
     * left behind.
     */
    private View setMobileNumberSeperator;
    private TextView setSportTypeTextView;
    private TextView termsTextView;
    private TextView supportTextView;
    private Button logoutButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        setMobileNumberTextView = view.findViewById(R.id.mobile_number);
        setMobileNumberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Set mobile number");
                builder.setMessage("SMS reminders will be sent for your wellbeing reports.");

// Set up the input
                final EditText input = new EditText(getActivity());
                // The field is prefilled from the static UserSessionManager.userMobileNumber and
                // uses the phone keypad.
                input.setText(UserSessionManager.userMobileNumber);
                input.setHint("Enter number");
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                builder.setView(input);

// Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mobileNumber = input.getText().toString();
                        try {
                            // The typed number is sent as-is with null for the third argument. The
                            // result comes back later through the Callback, not from this call.
                            APIManager.updateCurrentUser(getActivity(), mobileNumber, null, new APIManager.Callback() {
                                @Override
                                public void success() {
                                    // A screen left before the answer came shows nothing.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Your mobile number has been updated");
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                }

                                @Override
                                public void failure(String errorMessage) {
                                    // Same guard as in success(): a detached fragment has no
                                    // activity to build the error dialog on.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Unable to update mobile number");
                                    builder.setMessage(errorMessage);
                                    builder.setPositiveButton("OK", null);
                                    builder.show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The input dialog closes as soon as the request is handed off, before its
                        // outcome is known. The outcome is shown later in a second dialog.
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
        setMobileNumberSeperator = view.findViewById(R.id.mobile_number_separator);
        // With no default questionnaire, the SMS reminder row and its separator are removed from
        // the layout (GONE), not just made invisible.
        Questionnaire defaultQuestionnaire = Questionnaire.getDefaultQuestionnaire();
        if (defaultQuestionnaire == null) {
            setMobileNumberTextView.setVisibility(View.GONE);
            setMobileNumberSeperator.setVisibility(View.GONE);
        }

        setSportTypeTextView = view.findViewById(R.id.sport_type);
        setSportTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain start with no result expected. Any change made there is not read back by
                // this fragment.
                Intent intent = new Intent(getContext(), SportTypeSelectorActivity.class);
                startActivity(intent);
            }
        });

        termsTextView = view.findViewById(R.id.terms);
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in WebViewActivity with request code 0.
                Intent intent = WebViewActivity.newIntent(getActivity(), "Terms", "http://company.example/terms");
                startActivityForResult(intent, 0);
            }
        });

        supportTextView = view.findViewById(R.id.support);
        supportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support chat runs entirely in the Freshchat SDK's own conversation screen,
                // opened over the current activity.
                Freshchat.showConversations(getActivity());
            }
        });

        logoutButton = view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: the session is cleared first, then LoginActivity is started. After that,
                // the hosting activity sets RESULT_OK with the logout flag before finish(), so the
                // caller receives the flag when this screen closes.
                new UserSessionManager(getContext()).logout();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);

                Intent intentData = new Intent();
                intentData.putExtra(UserProfileActivity.DID_LOGOUT_INTENT_PARAM, true);
                getActivity().setResult(Activity.RESULT_OK, intentData);
                getActivity().finish();
            }
        });

        return view;
    }

}
