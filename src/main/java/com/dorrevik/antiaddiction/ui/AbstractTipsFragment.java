package com.dorrevik.antiaddiction.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevik.antiaddiction.AntiAddictionSdk;

/**
 * Base of the SDK's dialogs. They close only through their own buttons, so each one answers.
 */
public abstract class AbstractTipsFragment extends DialogFragment {

	public interface OnCompleteListener {
		void onComplete(int result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Without this, a back press or an outside touch would close the dialog and no listener
		// would ever fire.
		setCancelable(false);
	}

	/**
	 * Inflates with the SDK's inflater when the game set one (e.g. for a plugin's resources).
	 */
	protected View inflate(LayoutInflater inflater, ViewGroup container, int layout) {
		LayoutInflater sdkInflater = AntiAddictionSdk.getLayoutInflater();
		// Falls back to the system inflater when the game set none.
		return (sdkInflater != null ? sdkInflater : inflater).inflate(layout, container, false);
	}

	/**
	 * Shows the dialog on the UI thread, since some callers run on a timer thread.
	 */
	protected static void showOnUiThread(final Activity activity, final DialogFragment fragment) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The tag is the class's simple name, so all dialogs of one class share a tag.
				fragment.show(activity.getFragmentManager(), fragment.getClass().getSimpleName());
			}
		});
	}
}
