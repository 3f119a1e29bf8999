/*
 * Static helpers that create, show, update and dismiss a cancelable ProgressDialog. Both show
 * variants catch any exception while building or showing the dialog, log it and return null.
 * setText and dismiss treat a null dialog as nothing to do.
 */
package cn.dalvotor.commonsdk.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

/**
* @Dsc: 转圈
*/
public class ProgressUtil {
	
	public static ProgressDialog show(Context context, String title, String message, OnCancelListener cancelListener) {
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(cancelListener);
			dialog.show();
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The title and message come from string resources; getText keeps any styling in the message.
	 */
	public static ProgressDialog show(Context context, int titleId, int messageId, OnCancelListener cancelListener) {
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle(titleId);
			CharSequence message = context.getText(messageId);
			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(cancelListener);
			dialog.show();
			return dialog;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null title, message or listener leaves that property unchanged rather than clearing it.
	 */
	public static void setText(ProgressDialog dialog, String title, String message, OnCancelListener cancelListener) {
		if (dialog == null) {
			return;
		}
		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
	}

	/**
	 * Only a dialog that is showing and still has a window is dismissed, and an exception from
	 * dismiss is logged instead of propagating.
	 */
	public static void dismiss(ProgressDialog dialog) {
		if (dialog == null) {
			return;
		}
		if (dialog.isShowing()) {
			if (dialog.getWindow() != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
