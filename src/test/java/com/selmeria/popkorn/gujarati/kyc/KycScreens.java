package com.selmeria.popkorn.gujarati.kyc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers of the sign-up tests: read and press the showing dialog, and sign up a number. */
final class KycScreens {

    private KycScreens() {
    }

    /** All texts (title, message, buttons) of the latest dialog if it shows, else "". */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder texts = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** Clicks the positive button of the latest dialog. */
    static void pressPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through its handler
    }

    /** Asks the stand-in for a code for the number as RegistrationActivity does (loopback only). */
    static void register(String baseUrl, String mobile) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + baseUrl
                + "/service/user.svc/MobileRegistration").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"MobileNumber\":\"" + mobile + "\",\"ProductId\":33,\"PurposeId\":100}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("MobileRegistration: " + connection.getResponseCode());
        }
        connection.disconnect();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
