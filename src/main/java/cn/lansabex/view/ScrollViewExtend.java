/*
 * A ScrollView that decides each gesture by adding up the absolute x and y travel since
 * ACTION_DOWN. It yields to its children while horizontal travel is at least the vertical travel.
 */
package cn.lansabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 *  Only intercepts mostly vertical moves; horizontal moves, or touches flagged via isTouch(true), go to the children.
 */
public class ScrollViewExtend extends ScrollView {

	private float xDistance, yDistance, xLast, yLast;
	/**
	 * Set by a child through isTouch(true) to keep the current gesture. It is reset when an
	 * ACTION_UP passes through onInterceptTouchEvent.
	 */
	private boolean isTouch=false;

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void isTouch(boolean isTouch){
		this.isTouch=isTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;
				xLast = ev.getX();
				yLast = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();

				// Example: moves of (10,4) then (3,12) give totals of x 13 and y 16. The first
				// move returns false, and the second falls through to ScrollView's own check.
				xDistance += Math.abs(curX - xLast);
				yDistance += Math.abs(curY - yLast);
				xLast = curX;
				yLast = curY;

				if (xDistance >= yDistance||isTouch) {
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				isTouch=false;
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
