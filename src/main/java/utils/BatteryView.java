/*
 * Draws a battery symbol from filled rectangles with one Paint: a four-sided outline, a terminal
 * stub and a charge bar whose length is the inner size times mPower over 100. Orientation, colour
 * and starting level come from the Battery styleable attributes; setPower clamps the level and
 * asks for a redraw.
 */
package utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.AN98.R;

/**
 * A battery outline filled to the charge level, across (horizontal) or upwards (vertical).
 */
public class BatteryView extends View {

	/**
	 * Any other orientation value draws the vertical form.
	 */
	private static final int ORIENTATION_HORIZONTAL = 0;

	private int mPower = 100;
	private int mOrientation = ORIENTATION_HORIZONTAL;
	private final Paint mPaint = new Paint();

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Battery);
		mOrientation = a.getInt(R.styleable.Battery_batteryOrientation, ORIENTATION_HORIZONTAL);
		mPaint.setColor(a.getColor(R.styleable.Battery_batteryColor, Color.WHITE));
		mPower = a.getInt(R.styleable.Battery_batteryPower, 100);
		a.recycle();
	}

	/**
	 * @param power charge level in percent, 0 to 100
	 */
	public void setPower(int power) {
		// Clamped to the range: 150 becomes 100 and -5 becomes 0.
		mPower = Math.max(0, Math.min(100, power));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int stroke = 2;
		if (mOrientation == ORIENTATION_HORIZONTAL) {
			// Outline with the terminal on the right; the charge fills from the left.
			int body = w - 3 * stroke;
			drawOutline(canvas, 0, 0, body, h, stroke);
			// Example at 60x30: body is 54, the terminal runs from x 54 to 60 between y 10 and 20,
			// inner is 46, and at 50 % the bar ends at 4 + 23 = 27.
			canvas.drawRect(body, h / 3, w, h - h / 3, mPaint);
			int inner = body - 4 * stroke;
			// Multiplying before dividing by 100 keeps integer division from cutting the bar
			// short; a level of 1 still gives a sliver when inner is 100 or more.
			canvas.drawRect(2 * stroke, 2 * stroke, 2 * stroke + inner * mPower / 100, h - 2 * stroke, mPaint);
		} else {
			// Terminal on top; the charge fills from the bottom.
			int top = 3 * stroke;
			drawOutline(canvas, 0, top, w, h, stroke);
			canvas.drawRect(w / 3, 0, w - w / 3, top, mPaint);
			int inner = h - top - 4 * stroke;
			// The bar's top is measured up from the bottom, so it grows upwards as the level
			// rises.
			canvas.drawRect(2 * stroke, h - 2 * stroke - inner * mPower / 100, w - 2 * stroke, h - 2 * stroke, mPaint);
		}
	}

	/**
	 * Four strips, each stroke thick, lie inside the given rectangle so the outline never draws
	 * past it.
	 */
	private void drawOutline(Canvas canvas, int left, int top, int right, int bottom, int stroke) {
		canvas.drawRect(left, top, right, top + stroke, mPaint);
		canvas.drawRect(left, bottom - stroke, right, bottom, mPaint);
		canvas.drawRect(left, top, left + stroke, bottom, mPaint);
		canvas.drawRect(right - stroke, top, right, bottom, mPaint);
	}
}
