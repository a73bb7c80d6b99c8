/*
 * Builds a modal consent dialog whose message carries two tappable titles, each opening a
 * WebDialog page. Callers must use the constructor, then builder(), then setOkOnClickListener and
 * show, because the dialog and buttons exist only after builder() runs. Back presses and outside
 * touches do not close it, so the dialog ends only through OK, which runs the caller's listener
 * and dismisses it, or through exit, which ends the process.
 */
package com.game.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.tools.GameLinkMovementMethod;

public class TermsDialog {

	private Context context;
	private Dialog dialog;
	private TextView game_terms_text_msg;
	private LinearLayout game_terms_main;
	private Button game_terms_btn_ok;
	private Button game_terms_btn_exit;
	private Display display;

	/**
	 * The display is kept so builder() can size the layout from it.
	 */
	public TermsDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.display = windowManager.getDefaultDisplay();
	}

	public TermsDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.game_view_dialog_terms, null);

		// 获取自定义Dialog布局中的控件
		game_terms_main = (LinearLayout) view.findViewById(R.id.game_terms_main);
		game_terms_text_msg = (TextView) view.findViewById(R.id.game_terms_text_msg);
		game_terms_btn_ok = (Button) view.findViewById(R.id.game_terms_btn_ok);
		game_terms_btn_exit = (Button) view.findViewById(R.id.game_terms_btn_exit);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.GameDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		game_terms_btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Assumes the context is an Activity: it finishes the activity, then kills the
				// process and calls System.exit.
				dialog.dismiss();
				((Activity) context).finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});

		// 设置协议点击监听
		SpannableString spanString = new SpannableString(context.getResources().getString(R.string.game_terms_1)
						+ "《"
						+ context.getResources().getString(R.string.game_terms_user_agreement)
						+ "》"
						+ context.getResources().getString(R.string.game_terms_2)
						+ "《"
						+ context.getResources().getString(R.string.game_terms_privacy_agreement)
						+ "》"
						+ context.getResources().getString(R.string.game_terms_3)
						+ "\n"
						+ context.getResources().getString(R.string.game_terms_4)
						+ "\n"
						+ context.getResources().getString(R.string.game_terms_5));
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				new WebDialog(context).builder().setUrl("https://www.terms.example/policy/userpolicy.html").show();
			}
		};
		// Span offsets are fixed character indexes into the combined text, with exclusive ends.
		// The clickable range 6–10 lies inside the colored range 5–11. They fall on the first
		// title only if game_terms_1 is 5 characters and the title 4, giving 《 at 5, title 6–9 and
		// 》 at 10.
		spanString.setSpan(clickableSpan, 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Overrides updateDrawState to paint in the link color with underlining turned off.
		spanString.setSpan(
				new UnderlineSpan() {
					public void updateDrawState(TextPaint tp) {
						tp.setColor(tp.linkColor);
						tp.setUnderlineText(false);
					}
				}, 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// ARGB value with full alpha.
		ForegroundColorSpan yellowSpan = new ForegroundColorSpan(Color.parseColor("#FFFEA135"));
		spanString.setSpan(yellowSpan, 5, 11, 0);

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View widget) {

	    		new WebDialog(context).builder().setUrl("https://www.terms.example/policy/privacy.html").show();

			}
		};
		// Same layout for the second title: clickable 13–17 inside colored 12–18. This holds when
		// game_terms_2 is 1 character and both titles are 4, giving 《 at 12 and 》 at 17.
		spanString.setSpan(clickableSpan1, 13, 17,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(
				new UnderlineSpan() {
					public void updateDrawState(TextPaint tp) {
						tp.setColor(tp.linkColor);
						tp.setUnderlineText(false);
					}
				}, 12, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan yellowSpan2 = new ForegroundColorSpan(Color.parseColor("#FFFEA135"));
		spanString.setSpan(yellowSpan2, 12, 18, 0);

		game_terms_text_msg.append(spanString);
		// A ClickableSpan only receives taps when the TextView has a link-handling movement
		// method.
		game_terms_text_msg.setMovementMethod(GameLinkMovementMethod.getInstance());


		// 调整dialog背景大小
		game_terms_main.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.9),
				(int) (display.getHeight() * 0.36)));
		//禁用返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back event (repeat count 0) is consumed. Repeats and other keys
				// fall through to the dialog's default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
					return true;
				}
				return false;
			}
		});

		return this;
	}

	public void show() {
		dialog.show();
	}

	// 设置确定按钮的监听
	public TermsDialog setOkOnClickListener(final View.OnClickListener onClickListener) {
		// The caller's listener runs before the dismiss, so in MainActivity consent is saved and
		// startup begins while the dialog is still showing.
		game_terms_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
}
