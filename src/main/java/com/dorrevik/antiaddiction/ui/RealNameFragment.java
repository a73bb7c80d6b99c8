/*
 * Real-name dialog. show stores the tip and the callback, and onCreateView wires the cancel and
 * confirm buttons. Confirm reads the trimmed name and ID number, checks both, builds a
 * RealNameInfo and posts it through HttpHelper. Each exit goes through finish, which dismisses the
 * dialog and then reports one status to the callback. An empty field only shows a toast and keeps
 * the dialog open.
 */
package com.dorrevik.antiaddiction.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.SubmitRealNameTO;
import com.dorrevik.antiaddiction.net.ApiEntity;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.dorrevik.antiaddiction.util.Resource;
import com.google.gson.reflect.TypeToken;

/**
 * Real-name form: name and ID number, sent through the submit-real-name api. The result is 200
 * with the reply data, 202 when the server refuses, 201 when cancelled and 199 when the network
 * fails.
 */
public class RealNameFragment extends AbstractTipsFragment {

	/**
	 * submitRealNameTO is passed only with status 200; the other statuses give null.
	 */
	public interface RealNameResultCallback {
		void onRealNameResult(int resultStatus, SubmitRealNameTO submitRealNameTO);
	}

	private String tip;
	private RealNameResultCallback callback;

	public static void show(Activity activity, String tip, RealNameResultCallback callback) {
		RealNameFragment fragment = new RealNameFragment();
		fragment.tip = tip;
		fragment.callback = callback;
		showOnUiThread(activity, fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflate(inflater, container, Resource.layout.daa_real_name);
		((TextView) view.findViewById(Resource.id.daa_content)).setText(tip);
		view.findViewById(Resource.id.daa_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(201, null);
			}
		});
		view.findViewById(Resource.id.daa_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(text(view, Resource.id.daa_name), text(view, Resource.id.daa_id_no));
			}
		});
		return view;
	}

	private static String text(View root, int id) {
		// Trimmed, so a field holding only spaces counts as empty in submit.
		return ((TextView) root.findViewById(id)).getText().toString().trim();
	}

	/**
	 * An empty field is told to the user and nothing is sent.
	 */
	private void submit(String name, String idNo) {
		// The name is checked first, so when both fields are empty only the empty-name message
		// shows.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNo)) {
			Toast.makeText(getActivity(), TextUtils.isEmpty(name) ? Resource.string.daa_empty_name
					: Resource.string.daa_empty_id_no, Toast.LENGTH_SHORT).show();
			return;
		}
		RealNameInfo realNameInfo = new RealNameInfo();
		realNameInfo.setRealName(name);
		realNameInfo.setCertificateNo(idNo);
		// Only the name and certificate number are set; the remaining RealNameInfo fields go into
		// the request as null.
		ApiEntity api = ApiHelper.getSubmitRealNameApi(getActivity(), realNameInfo);
		HttpHelper.getInstance().submit(api.url, ApiHelper.getHeaders(), api.getEncryptParams(),
				new GsonHttpCallback<BaseTO<SubmitRealNameTO>>(new TypeToken<BaseTO<SubmitRealNameTO>>() {}.getType()) {
					@Override
					public void onSuccess(BaseTO<SubmitRealNameTO> result) {
						// Gson turns an empty body into null, and that case is treated like a
						// network failure (199).
						if (result == null) {
							finish(199, null);
						} else if (result.getCode() != 200) {
							// Any code other than 200, such as 400, counts as a refusal, and no
							// data is passed.
							finish(202, null);
						} else {
							finish(200, result.getData());
						}
					}

					@Override
					public void onFailure(int errCode, String msg) {
						// Covers transport errors (-1) and unparseable bodies (-2) alike.
						finish(199, null);
					}
				});
	}

	private void finish(int resultStatus, SubmitRealNameTO submitRealNameTO) {
		// Dismissed before the callback, so the dialog is already closing when the result is
		// reported.
		dismiss();
		callback.onRealNameResult(resultStatus, submitRealNameTO);
	}
}
