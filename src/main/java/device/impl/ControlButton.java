/*
 * An on-screen button that reports press, repeat and release to a ControlButtonListener through
 * buttonStates. A touch down, up or cancel sets isPress, switches between the two bitmaps given by
 * setRes and sends press or release. A long click starts run, which sends REPEATED again every 10
 * ms on the Handler until isPress is cleared. setRes must be called before the first draw, since
 * onDraw draws those bitmaps directly.
 */
package device.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class ControlButton extends Button implements Runnable,View.OnLongClickListener {	
	private boolean isPress;
	public void setRes(Bitmap bg , Bitmap bgPressed) {
		mButtonBackgroundPressed = bgPressed;
		mButtonBackground = bg;
	}
	
	/** Schedules the repeat callback while the button is held */
	private final Handler mHandler;
	ControlButton (Context context) {
		super(context);
		// With the stock background removed, only the bitmaps from setRes are painted.
		setBackgroundDrawable(null);
		mHandler = new Handler();
		setOnLongClickListener(this);
	}
	
	ControlButtonListener listener;
	void setListener(ControlButtonListener m) {
		listener = m;
	}

	Bitmap mButtonBackground ;
	Bitmap mButtonBackgroundPressed;
	@Override
	public void onDraw (Canvas canvas) {
		if(isPress) {
			canvas.drawBitmap(mButtonBackgroundPressed, 0, 0, getPaint());
		}else {
			canvas.drawBitmap(mButtonBackground, 0, 0, getPaint());
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int actions = event.getAction();
		System.out.println("aaaa:"+actions);
		switch (actions) {
			case MotionEvent.ACTION_DOWN:
				buttonStates(ControlButtonListener.STATES_PRESS);
				isPress = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// isPress is cleared before the release is sent, so the next queued run sees false
				// and ends the repeat chain.
				isPress = false;
				buttonStates(ControlButtonListener.STATES_RELEASE);
				break;

		}
		if(actions == MotionEvent.ACTION_DOWN || actions ==MotionEvent.ACTION_CANCEL || actions == MotionEvent.ACTION_UP){
			invalidate();
		}
		// Passing the event to Button lets it detect the long press that triggers onLongClick.
		return super.onTouchEvent(event);
	}

	@Override
	public void run() {
		if(isPress) {
			buttonStates(ControlButtonListener.STATES_REPEATED);
			// Re-posts itself; the chain stops at the first run after isPress turns false.
			mHandler.postDelayed(this, 10);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		isPress = true;
		mHandler.post(this);
		return false;
	}

	void buttonStates(int states) {
		// With no listener set, button events are dropped.
		if (listener != null) {
			listener.onClick(this, states);
		}
	}
}
