package com.bralenex.ithermie.util;

import android.content.Context;
import android.content.Intent;

public class ShareIntentHelper {

    /**
     * Lets the user pick a mail app from a chooser titled with the given title.
     */
    public static void shareEmail(Context context, String title, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, title));
    }

}
