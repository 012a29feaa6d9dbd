/*
 * Stand-in for the video view of the camera maker's SDK (ChirdSdk), which no registry serves:
 * it draws the latest frame in one of the SDK's three show modes.
 */
package ChirdSdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class StreamView extends View {

	/** 1: actual size, centred. 4: fitted, keeping the aspect. 8: stretched over the view. */
	private int mShowMode = 8;
	private Bitmap mFrame = null;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();

	public StreamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	/**
	 * Copies the frame, since the caller reuses or recycles it, and redraws. Any thread may call
	 * it.
	 */
	public void showBitmap(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			return;
		}
		synchronized (this) {
			if (mFrame == null || mFrame.getWidth() != bmp.getWidth() || mFrame.getHeight() != bmp.getHeight()) {
				mFrame = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			}
			new Canvas(mFrame).drawBitmap(bmp, 0, 0, null);
		}
		postInvalidate();
	}

	public void setShowMode(int mode) {
		mShowMode = mode;
		postInvalidate();
	}

	public void clearScreen() {
		synchronized (this) {
			mFrame = null;
		}
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame == null) {
			return;
		}
		int vw = getWidth();
		int vh = getHeight();
		int fw = mFrame.getWidth();
		int fh = mFrame.getHeight();
		if (mShowMode == 1) {
			mDst.set((vw - fw) / 2, (vh - fh) / 2, (vw - fw) / 2 + fw, (vh - fh) / 2 + fh);
		} else if (mShowMode == 4) {
			float scale = Math.min(vw / (float) fw, vh / (float) fh);
			int w = Math.round(fw * scale);
			int h = Math.round(fh * scale);
			mDst.set((vw - w) / 2, (vh - h) / 2, (vw - w) / 2 + w, (vh - h) / 2 + h);
		} else {
			mDst.set(0, 0, vw, vh);
		}
		canvas.drawBitmap(mFrame, null, mDst, mPaint);
	}
}
