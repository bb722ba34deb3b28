/*
 * A ViewPager whose swiping can be turned off with setScanScroll. When swiping is off, the pager
 * neither handles nor intercepts touches, so pages change only from code. When swiping is on, an
 * IllegalArgumentException from the ViewPager touch code is logged and treated as unhandled.
 * Interception also stops once the finger has moved well below its down point. A remembered
 * disallow flag is lifted briefly while multi-touch events are dispatched.
 */
package cn.lansabex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MyViewPage extends ViewPager {

	/**
	 * When false, both touch methods return false straight away.
	 */
	private boolean isCanScroll = true;

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isCanScroll) {
			try {
				return super.onTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				Log.e("catch", "catch");
				return false;
			}
		} else {
			return isCanScroll;
		}
	}

	float Y = 0;
	boolean isY = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Y = ev.getY();
			break;
		}

		// Y is updated only on ACTION_DOWN. Once the touch is more than 50 pixels below that
		// point, the pager stops intercepting and lets a child keep the gesture. Upward movement
		// has no such limit.
		if (isCanScroll && ev.getY() > Y + 50) {
			return false;
		}
		if (isCanScroll) {
			try {
				return super.onInterceptTouchEvent(ev);

			} catch (IllegalArgumentException e) {
				Log.e("catch", "catch");
				return false;
			}
		} else {
			return isCanScroll;
		}
	}

	private boolean mIsDisallowIntercept = false;

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// The flag is remembered so dispatchTouchEvent can tell when a child has blocked
		// interception.
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// For multi-touch events, allow interception while dispatching, then restore the disallow flag
		if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}
}
