/*
 * One-off tip dialog. A static show builds the fragment, copies the texts and listener into its
 * fields and shows it on the UI thread; onCreateView then fills the inflated layout from those
 * fields. Each text hides its view when empty, and each visible button dismisses the dialog before
 * passing its fixed result to the listener.
 */
package com.dorrevik.antiaddiction.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.antiaddiction.util.Resource;

/**
 * A tip with up to two buttons: the cancel-text button answers -1, the confirm-text button 1.
 * An empty text hides its view.
 */
public class CommonTipsFragment extends AbstractTipsFragment {
	private CharSequence title;
	private CharSequence content;
	private CharSequence cancelText;
	private CharSequence confirmText;
	private CharSequence extra;
	private OnCompleteListener listener;

	public static void show(Activity activity, String title, String content, String cancelText,
							String confirmText, OnCompleteListener listener) {
		// Same as the longer overload with no extra text, so daa_extra stays hidden.
		show(activity, title, content, cancelText, confirmText, null, listener);
	}

	public static void show(Activity activity, String title, String content, String cancelText,
							String confirmText, CharSequence extra, OnCompleteListener listener) {
		CommonTipsFragment fragment = new CommonTipsFragment();
		fragment.title = title;
		fragment.content = content;
		fragment.cancelText = cancelText;
		fragment.confirmText = confirmText;
		fragment.extra = extra;
		fragment.listener = listener;
		showOnUiThread(activity, fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, Resource.layout.daa_common_tips);
		setText(view, Resource.id.daa_title, title);
		setText(view, Resource.id.daa_content, content);
		setText(view, Resource.id.daa_extra, extra);
		bindButton(view, Resource.id.daa_cancel, cancelText, -1);
		bindButton(view, Resource.id.daa_confirm, confirmText, 1);
		return view;
	}

	private static TextView setText(View root, int id, CharSequence text) {
		TextView view = (TextView) root.findViewById(id);
		view.setText(text);
		// Both null and "" hide the view; for example, a confirmText of "" leaves only the cancel
		// button.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		return view;
	}

	private void bindButton(View root, int id, CharSequence text, final int result) {
		// setText returns the same TextView, so a hidden button still gets a handler but cannot be
		// pressed.
		setText(root, id, text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the listener runs while the dialog is already closing. The
				// listener is called without a null check, so every show must pass one.
				dismiss();
				listener.onComplete(result);
			}
		});
	}
}
