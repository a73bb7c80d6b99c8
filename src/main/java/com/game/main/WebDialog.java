package com.game.main;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 在对话框里的WebView中显示协议页面
 */
public class WebDialog {

	private Context context;
	private Dialog dialog;
	private WebView game_web_view;
	private Display display;

	public WebDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.display = windowManager.getDefaultDisplay();
	}

	public WebDialog builder() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.game_view_dialog_web, null);
		game_web_view = (WebView) view.findViewById(R.id.game_web_view);
		// 协议页内的链接留在对话框里打开
		game_web_view.setWebViewClient(new WebViewClient());
		game_web_view.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.9),
				(int) (display.getHeight() * 0.8)));

		dialog = new Dialog(context, R.style.GameDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return this;
	}

	public WebDialog setUrl(String url) {
		game_web_view.loadUrl(url);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
