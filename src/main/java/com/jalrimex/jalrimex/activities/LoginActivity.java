package com.jalrimex.jalrimex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.jalrimex.jalrimex.R;
import com.jalrimex.jalrimex.helpers.AnalyticsManager;
import com.jalrimex.jalrimex.helpers.PreferencesManager;
import com.jalrimex.jalrimex.networking.APIManager;

import java.io.IOException;

import org.json.JSONException;

/**
 * The app's start: a stored token that has not expired goes straight to the main screen, otherwise
 * the user logs in with an email or mobile number and a password.
 */
public class LoginActivity extends RLActivity {

    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (new PreferencesManager(this).hasUnexpiredToken()) {
            showMainScreen();
            return;
        }

        setContentView(R.layout.activity_login);
        setTitle("Log in");
        emailEditText = findViewById(R.id.email);
        passwordEditText = findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void login() {
        try {
            APIManager.login(this, emailEditText.getText().toString().trim(), passwordEditText.getText().toString(),
                    new APIManager.UserAuthCallback() {
                        @Override
                        public void success(String id, boolean newUser) {
                            new AnalyticsManager(LoginActivity.this).logUserAuthentication(id, newUser
                                    ? AnalyticsManager.AuthType.EMAIL_NEW_USER
                                    : AnalyticsManager.AuthType.EMAIL_EXISTING_USER);
                            showMainScreen();
                        }

                        @Override
                        public void failure(String error) {
                            showAlert("Unable to log in", error);
                        }
                    });
        } catch (IOException e) {
            showAlert("Unable to log in", e.getLocalizedMessage());
        }
    }

    private void resetPassword() {
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            showAlert("Reset password", "Enter your email address first.");
            return;
        }
        try {
            APIManager.resetPassword(this, email, new APIManager.Callback() {
                @Override
                public void success() {
                    showAlert("Reset password", "A link to reset your password has been sent to " + email + ".");
                }

                @Override
                public void failure(String error) {
                    showAlert("Unable to reset password", error);
                }
            });
        } catch (JSONException e) {
            showAlert("Unable to reset password", e.getLocalizedMessage());
        }
    }

    private void showMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
