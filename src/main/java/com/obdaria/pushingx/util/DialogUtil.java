/*
 * Shows the dialogs used around network requests: one progress dialog tracked in a static field, a
 * retry-or-cancel dialog that reports back through requestFailureListener, and a plain error
 * dialog. Showing a progress dialog first dismisses any earlier one, so at most one is tracked at
 * a time.
 */
package com.obdaria.pushingx.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obdaria.pushingx.R;

/**
 * Dialogs shown around network requests. One progress dialog at a time, kept here so that the
 * reply handler can dismiss it.
 */
public class DialogUtil {

	/**
	 * Static, so progressDialogDismiss from any caller closes whichever dialog was shown last.
	 */
	private static ProgressDialog progressDialog;

	public static void progressDialogShow(Context context, String message) {
		// Closes and forgets the earlier dialog first; without this a second show would leave the
		// first one on screen with no reference to it.
		progressDialogDismiss();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// A touch outside does not close it, so it stays until progressDialogDismiss is called or
		// the user presses back.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void progressDialogDismiss() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when the dialog is not showing, so a second dismiss call does nothing.
			progressDialog = null;
		}
	}

	/**
	 * 请求失败：重试或取消；按返回键关闭对话框也算取消
	 */
	public static void retryDialogShow(Context context, String message,
			final requestFailureListener listener) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialogTitle)
				.setMessage(message)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismiss, not cancel, closes the dialog, so the cancel listener below
						// does not also fire and only retry reaches the listener.
						dialog.dismiss();
						listener.retry();
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Again dismiss rather than cancel, so listener.cancel runs once,
								// here, and not a second time through onCancel.
								dialog.dismiss();
								listener.cancel();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Reached when the dialog is cancelled rather than dismissed, for example
						// by the back key; both ways out other than retry call cancel.
						listener.cancel();
					}
				}).show();
	}

	public static void errorDialogShow(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.dialogTitle)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public interface requestFailureListener {
		void retry();

		void cancel();
	}
}
