/*
 * Shows an on/off toggle for notifications. Setup reads the saved state from PhoneInfoUtil and
 * shows the matching icon. A tap on the button or on its container flips the state, and
 * refreshBindView both swaps the icon and writes the new value back through
 * PhoneInfoUtil.setNoticeState, so the stored value changes with every change on screen.
 */
package cn.dalvotor.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

public class NoticeView extends RelativeLayout implements View.OnClickListener {
	ImageButton noticeView;
	boolean state;
	private RelativeLayout rl_notice;
	private Drawable noticeImageOn;
	private Drawable noticeImageOff;

	public NoticeView(Context context) {
		super(context);
		init(context);
	}

	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NoticeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(getResources().getIdentifier("dalvotor_hint_notify", "layout", getContext().getPackageName()), this);
		noticeView = (ImageButton) findViewById(getResources().getIdentifier("ib_notice", "id", getContext().getPackageName()));
		rl_notice = (RelativeLayout) findViewById(getResources().getIdentifier("rl_notice", "id", getContext().getPackageName()));
		// Both the button and its container share this listener, so a tap on either one toggles.
		noticeView.setOnClickListener(this);
		rl_notice.setOnClickListener(this);
		noticeImageOn = context.getResources().getDrawable(
				getResources().getIdentifier("dalvotor_voice_on", "drawable", context.getPackageName()));
		noticeImageOff = context.getResources().getDrawable(
				getResources().getIdentifier("dalvotor_voice_off", "drawable", context.getPackageName()));
		state = PhoneInfoUtil.getNoticeState(context);// 是否支持消息推送
		// This call also writes the loaded state back, which keeps the first display and the
		// stored value in step.
		refreshBindView(state);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		if (v == noticeView || rl_notice == v) {
			if (state) {
				state = false;
				refreshBindView(state);
			} else {
				state = true;
				refreshBindView(state);
			}
		}
	}

	/**
	 * The parameter shadows the field; callers pass the field after updating it. Swapping the icon
	 * and saving the value always happen together here.
	 */
	private void refreshBindView(boolean state) {
		if (state) {
			noticeView.setImageDrawable(noticeImageOn);
			PhoneInfoUtil.setNoticeState(getContext(), true);
		} else {
			noticeView.setImageDrawable(noticeImageOff);
			PhoneInfoUtil.setNoticeState(getContext(), false);
		}
	}
}
