/*
 * Builds and shows simple alert dialogs. The showDialog overloads resolve string resource ids
 * through the context and funnel into the two createDialog methods. The resource-id createDialog
 * converts its ids to strings and delegates to the string version. That version builds a dialog
 * that back presses and outside taps cannot close. Single-button variants label the positive
 * button with R.string.ok.
 */
package uk.co.syrodex.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

	/**
	 * Passes no listener, so OK only closes the dialog.
	 */
	public static void showDialog(Context ctx, int title, int message) {
		DialogUtils.showDialog(ctx, title, message, null);
	}

	public static void showDialog(Context ctx, String title, String message) {
		DialogUtils.showDialog(ctx, title, message, ctx.getString(R.string.ok), null);
	}

	public static void showDialog(Context ctx, int title, String message) {
		DialogUtils.showDialog(ctx, ctx.getString(title), message, ctx.getString(R.string.ok), null);
	}

	public static void showDialog(Context ctx, int title, String message, OnClickListener okClickListener) {
		DialogUtils.showDialog(ctx, ctx.getString(title), message, ctx.getString(R.string.ok), okClickListener);
	}

	public static void showDialog(Context ctx, String title, int message) {
		DialogUtils.showDialog(ctx, title, ctx.getString(message), ctx.getString(R.string.ok), null);
	}

	public static void showDialog(Context ctx, String title, int message, OnClickListener okClickListener) {
		DialogUtils.showDialog(ctx, title, ctx.getString(message), ctx.getString(R.string.ok), okClickListener);
	}

	public static void showDialog(Context ctx, String title, String message, String buttonText, OnClickListener okClickListener) {
		AlertDialog alert = DialogUtils.createDialog(ctx,
			title,
			message,
			buttonText,
			okClickListener, null, null);
		alert.show();
	}

	public static void showDialog(Context ctx, int title, int message, OnClickListener okClickListener) {
		AlertDialog alert = DialogUtils.createDialog(ctx,
			title,
			message,
			R.string.ok,
			okClickListener, 0, null);
		alert.show();
	}

	/**
	 * An id of 0 omits that text; the cancel id is tested with > 0, so only positive ids add a
	 * negative button.
	 */
	public static AlertDialog createDialog(Context ctx, int title, int message,
                                           int okButtonText, OnClickListener okClickListener, int cancelButtonText, OnClickListener cancelClickListener) {
		return DialogUtils.createDialog(ctx,
			title != 0 ? ctx.getString(title) : null,
			message != 0 ? ctx.getString(message) : null,
			okButtonText != 0 ? ctx.getString(okButtonText) : null,
			okClickListener, cancelButtonText > 0 ? ctx.getString(cancelButtonText) : null,
			cancelClickListener);
	}

	public static AlertDialog createDialog(Context ctx, String title, String message, String okButtonText, OnClickListener okClickListener, String cancelButtonText, OnClickListener cancelClickListener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
		// The dialog is not cancelable, so the user must press a button; a dialog with no button
		// text can only be closed from code.
		alertBuilder.setCancelable(false);

		if(title != null) { alertBuilder.setTitle(title); }
		if(message != null) { alertBuilder.setMessage(message); }
		// A positive button appears whenever its text is given; with a null listener, clicking it
		// just closes the dialog.
		if(okButtonText != null && okClickListener != null) {
			alertBuilder.setPositiveButton(okButtonText, okClickListener);
		} else if(okButtonText != null) {
			alertBuilder.setPositiveButton(okButtonText, null);
		}

		// The negative button depends on its text alone; its listener may be null.
		if(cancelButtonText != null) {
			alertBuilder.setNegativeButton(cancelButtonText, cancelClickListener);
		}

		return alertBuilder.create();
	}

	/**
	 * Stretches the window to full width while the height wraps the content; does nothing when the
	 * dialog has no window.
	 */
	public static void forceDialogFullWidth(Dialog dialog) {
		Window window = dialog.getWindow();
		if(window != null) {
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
