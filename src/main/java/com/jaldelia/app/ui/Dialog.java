/*
 * Builds and shows AlertDialogs that cannot be cancelled, labelling buttons from the current
 * translation unless a label is passed in. Each show helper delegates to createDialog, which
 * leaves out a null title or message and any button whose label is null or empty. Helpers that
 * read TranslationManager need it initialized first.
 */
package com.jaldelia.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.jaldelia.app.translations.Translation;
import com.jaldelia.app.translations.TranslationManager;

public class Dialog {

    public static void showDialogLocalized(Context ctx, String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonListener) {
        createDialog(ctx, title, message, positiveButtonText, positiveButtonListener, null, null).show();
    }

    public static void showDialogLocalized(Context ctx, String title, String message, DialogInterface.OnClickListener okListener) {
        // The button label comes from the current translation's OK text.
        Dialog.createDialog(ctx, title, message, TranslationManager.INSTANCE.getTranslation().getOk(), okListener, null, null).show();
    }

    public static void showQueryDialogLocalized(Context ctx, String title, String message, DialogInterface.OnClickListener yesNoListener) {
        Translation translation = TranslationManager.INSTANCE.getTranslation();
        // One listener serves both buttons and tells them apart by its which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        Dialog.createDialog(ctx, title, message, translation.getOk(), yesNoListener, translation.getCancel(), yesNoListener).show();
    }

    public static void showDialogLocalized(Context ctx, String title, String message) {
        // With a null listener, pressing OK only closes the dialog.
        createDialog(ctx, title, message, TranslationManager.INSTANCE.getTranslation().getOk(), null, null, null).show();
    }

    public static AlertDialog createDialog(Context ctx, String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonListener,
                                           String negativeButtonText, DialogInterface.OnClickListener negativeButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The Back key and outside touches do not close it, so the user must press a button.
        builder.setCancelable(false);

        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // An empty label adds no button; passing "" for both labels gives a dialog with no buttons
        // at all.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, negativeButtonListener);
        }

        return builder.create();
    }
}
