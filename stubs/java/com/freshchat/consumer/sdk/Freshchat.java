// Stand-in for the Freshchat support-chat SDK, a service that can't be had here: opening the
// conversations shows a plain dialog in place of the chat.
package com.freshchat.consumer.sdk;

import android.app.AlertDialog;
import android.content.Context;

public class Freshchat {

    public static void showConversations(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Support")
                .setMessage("Support chat is not available in this build.")
                .setPositiveButton("OK", null)
                .show();
    }
}
