package com.game.main;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.GameDialogStyle);
		setContentView(R.layout.game_view_dialog_loading);
		// 页面加载完成前不能关闭
		setCancelable(false);
	}
}
