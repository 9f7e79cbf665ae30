/*
 * An Android View that hosts the emulated MIDP Canvas. It turns Android key codes, touches and
 * on-screen button clicks into that Canvas's *_System callbacks. In each onDraw the Canvas paints
 * into an offscreen RGB_565 bitmap, which is then scaled and offset onto the screen. init must run
 * before the first onDraw, because it creates matrix, bitmap and bitmapCanvas. setCanvas selects
 * which Canvas gets events; while none is set, keys fall through to the View and touches are
 * consumed without effect. onTouchEvent and onDraw share the scale fields and the T offsets, so
 * touch points land in the same logical space the game draws in.
 */
package device.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.T;
import javax.microedition.lcdui.Canvas;

public final class CanvasImpl extends View implements ControlButtonListener {
	/**
	 * Values equal Android's KeyEvent.KEYCODE_DPAD_UP..DPAD_CENTER.
	 */
	public static final int DEVICE_UP = 19;
	public static final int DEVICE_DOWN = 20;
	public static final int DEVICE_LEFT = 21;
	public static final int DEVICE_RIGHT = 22;
	public static final int DEVICE_FIRE = 23;

	/**
	 * Values equal KeyEvent.KEYCODE_0..KEYCODE_9, followed by STAR and POUND.
	 */
	public static final int DEVICE_KEY_NUM0 = 7;
	public static final int DEVICE_KEY_NUM1 = 8;
	public static final int DEVICE_KEY_NUM2 = 9;
	public static final int DEVICE_KEY_NUM3 = 10;
	public static final int DEVICE_KEY_NUM4 = 11;
	public static final int DEVICE_KEY_NUM5 = 12;
	public static final int DEVICE_KEY_NUM6 = 13;
	public static final int DEVICE_KEY_NUM7 = 14;
	public static final int DEVICE_KEY_NUM8 = 15;
	public static final int DEVICE_KEY_NUM9 = 16;
	
	public static final int DEVICE_KEY_STAR = 17;
	public static final int DEVICE_KEY_POUND = 18;
	
	/**
	 * Android MENU and BACK, mapped below to the UI's left and right soft keys.
	 */
	public static final int DEVICE_KEY_MENU = 82;
	public static final int DEVICE_KEY_CANCEL = 4;
	
	/**
	 * Volume and camera codes get no mapping, so those keys keep their default Android handling.
	 */
	public static final int DEVICE_KEY_SCROLL_UP = 24;
	public static final int DEVICE_KEY_SCROLL_DOWN = 25;
	
	public static final int DEVICE_KEY_CAMERA = 27;
	
	/**
	 * MIDP game-action codes are negative so they cannot collide with the character codes that
	 * number keys produce.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_FIRE = -5;
	
	private Canvas canvas;
	private Paint paint = new Paint();
	private Bitmap bitmap;
	public android.graphics.Canvas bitmapCanvas;
	public float scale_x = 1.0f;
	public float scale_y = 1.0f;
	private int buttonKeyCode;
	Matrix matrix;
	
	/**
	 * Digits map to their character codes, so KEYCODE_5 (12) becomes 53 ('5'), star becomes 42
	 * ('*') and pound 35 ('#'). MENU and BACK read the soft-key codes at call time. Any other key
	 * returns 0, which callers treat as not handled.
	 */
	private static int getSystemKeyCode(int keyCode) {
		int keyCode_System = 0;
		switch (keyCode) {
			case DEVICE_UP:
				keyCode_System = -1;
				break;
			case DEVICE_DOWN:
				keyCode_System = -2;
				break;
			case DEVICE_LEFT:
				keyCode_System = -3;
				break;
			case DEVICE_RIGHT:
				keyCode_System = -4;
				break;
			case DEVICE_FIRE:
				keyCode_System = -5;
				break;
				
			case DEVICE_KEY_NUM0:
				keyCode_System = 48;
				break;
			case DEVICE_KEY_NUM1:
				keyCode_System = 49;
				break;
			case DEVICE_KEY_NUM2:
				keyCode_System = 50;
				break;
			case DEVICE_KEY_NUM3:
				keyCode_System = 51;
				break;
			case DEVICE_KEY_NUM4:
				keyCode_System = 52;
				break;
			case DEVICE_KEY_NUM5:
				keyCode_System = 53;
				break;
			case DEVICE_KEY_NUM6:
				keyCode_System = 54;
				break;
			case DEVICE_KEY_NUM7:
				keyCode_System = 55;
				break;
			case DEVICE_KEY_NUM8:
				keyCode_System = 56;
				break;
			case DEVICE_KEY_NUM9:
				keyCode_System = 57;
				break;	
			case DEVICE_KEY_STAR:
				keyCode_System = 42;
				break;
			case DEVICE_KEY_POUND:
				keyCode_System = 35;
				break;
				
			case DEVICE_KEY_MENU:
				keyCode_System = Device.getInstance().getUI().soft_LeftKey;
				break;
			case DEVICE_KEY_CANCEL:
				keyCode_System = Device.getInstance().getUI().soft_RightKey;
				break;	
		}
		return keyCode_System;
	}
	
	// 游戏画布
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}
	public Canvas getCanvas() {
		return this.canvas;
	}
	
	public CanvasImpl(Context context) {
		super(context);
		// Focus is needed for onKeyDown and onKeyUp to receive hardware keys, including in touch
		// mode.
		this.setFocusable(true);
        this.setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent msg) {
		// With no game canvas, keys such as BACK keep their normal Android behaviour.
		if(canvas==null) {
			return super.onKeyDown(keyCode, msg);
		}
		int code = getSystemKeyCode(keyCode);	
		if(code==0) {
			return super.onKeyDown(keyCode, msg);
		} 
		// Returning true consumes the key, so a mapped BACK does not also leave the activity; if
		// the soft-key field is 0, the key falls through instead.
		canvas.keyPressed_System(code);
		return true;
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent msg) {
		if(canvas==null) {
			return super.onKeyUp(keyCode, msg);
		}
		int code = getSystemKeyCode(keyCode);	
		if(code==0) {
			return super.onKeyUp(keyCode, msg);
		} 
		canvas.keyReleased_System(code);
		return true;
	}

	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
		if(canvas!=null) {
			canvas.sizeChanged_System(getWidth(), getHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (Device.getInstance() == null) {
			return super.onTouchEvent(event);
		}
		// Reverses onDraw's transform: with offsetX 40 and scale_x 2, a touch at x=240 becomes
		// (240-40)/2 = 100 in canvas coordinates.
		float x = event.getX() - T.offsetX;
		float y = event.getY() - T.offsetY;
		x /= scale_x;
		y /= scale_y;
		Device.getInstance().getUI();
		// getAction is not masked, so secondary-pointer actions match no case and are ignored;
		// true is still returned so the View keeps getting the gesture.
		switch (event.getAction()) {
		  case MotionEvent.ACTION_DOWN:
			if(canvas!=null)
				canvas.pointerPressed_System((int)x, (int)y); 
		    break;
		  case MotionEvent.ACTION_UP:
			 if(canvas!=null)
					canvas.pointerReleased_System((int)x, (int)y);
			 break;
		  case MotionEvent.ACTION_MOVE:
			 if(canvas!=null)	
					canvas.pointerDragged_System((int)x, (int)y);
			 break;
		}
		return true;
	}
	
	@Override
	public void onDraw(android.graphics.Canvas g) {
		// A failing paint is printed, and the bitmap's earlier contents are still drawn.
		try {
			if (canvas!=null) {
				canvas.paint_System(bitmapCanvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scale then translate in screen pixels: bitmap x=100 lands at 100*2+40 = 240, matching
		// the touch example above.
		matrix.reset();
		matrix.setScale(scale_x, scale_y);
		matrix.postTranslate(T.offsetX, T.offsetY);
		g.drawBitmap(bitmap, matrix, paint);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}	

	@Override
	public void onClick(View view, int states) {
		if (view != null) {
			// Buttons carry a Key tag whose type is sent to the Canvas unchanged, so it must
			// already be a Canvas key code; untagged views are ignored.
			Key key = (Key) view.getTag();
			if (key != null) {
				buttonKeyCode = key.type;
				if (canvas != null) {
					switch (states) {
					case ControlButtonListener.STATES_PRESS:
						canvas.keyPressed_System(buttonKeyCode);
						break;
					case ControlButtonListener.STATES_REPEATED:
						canvas.keyRepeated_System(buttonKeyCode);
						break;
					case ControlButtonListener.STATES_RELEASE:
						canvas.keyReleased_System(buttonKeyCode);
						break;
					}
				}
			}
		}
	
	}
	
	public void init(boolean isScale, float scale_x, float scale_y, float screen_Device_width, float screen_Device_height) {
		this.scale_x = scale_x;
		this.scale_y = scale_y;
		matrix = new Matrix();
		// The bitmap has the logical screen size, and onDraw scales it up; RGB_565 has no alpha
		// channel.
		bitmap = Bitmap.createBitmap((int)screen_Device_width, (int)screen_Device_height, Bitmap.Config.RGB_565);
		bitmapCanvas = new android.graphics.Canvas(bitmap);
	}
}
