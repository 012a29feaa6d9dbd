/*
 * Shows a bitmap through an image matrix that resetImage fits into the view and that touch
 * gestures then change. Each gesture copies the matrix into mStartMatrix when it begins, and every
 * move rebuilds mMatrix from that copy plus the whole offset or scale so far, so small steps add
 * up no rounding error. getBitmap maps the view rectangle back through the inverse matrix and
 * crops the part of the bitmap that is visible.
 */
package com.brisaRa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture fitted to the view; two fingers zoom it and one finger drags it.
 */
public class ZoomImageView extends ImageView
{
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    /**
     * Needed for the bitmap size in resetImage and for the crop in getBitmap; only setImageBitmap
     * sets it.
     */
    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Matrix mStartMatrix = new Matrix();
    private int mMode = MODE_NONE;
    private float mStartX, mStartY, mStartDistance, mMidX, mMidY;

    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // setImageMatrix takes effect only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        mBitmap = bm;
        super.setImageBitmap(bm);
        resetImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size; before layout the size is 0 and resetImage leaves the
        // identity matrix.
        resetImage();
    }

    /**
     * Back to the whole picture, fitted and centred.
     */
    public void resetImage()
    {
        mMatrix.reset();
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0)
        {
            // CENTER keeps the aspect ratio: a 400x300 picture in an 800x432 view gets the smaller
            // scale, 432/300 = 1.44, and shows as 576x432 with 112 px free on each side.
            mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN:
            // Both gestures start from the matrix as it is now, so zoom and drag add up across
            // gestures.
            mStartMatrix.set(mMatrix);
            mStartX = event.getX();
            mStartY = event.getY();
            mMode = MODE_DRAG;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mStartDistance = distance(event);
            // A second finger closer than 10 px would make the scale ratio unstable, so it is
            // ignored and the drag goes on.
            if (mStartDistance > 10f)
            {
                mStartMatrix.set(mMatrix);
                mMidX = (event.getX(0) + event.getX(1)) / 2;
                mMidY = (event.getY(0) + event.getY(1)) / 2;
                mMode = MODE_ZOOM;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mMode == MODE_DRAG)
            {
                mMatrix.set(mStartMatrix);
                // The offset is measured from the first touch, not from the last move: down at
                // 100,100 and a move to 150,130 shifts the picture by 50,30.
                mMatrix.postTranslate(event.getX() - mStartX, event.getY() - mStartY);
            }
            else if (mMode == MODE_ZOOM && event.getPointerCount() >= 2)
            {
                // Fingers that start 100 px apart and end 200 px apart give scale 2, centred on
                // the midpoint they started at.
                float scale = distance(event) / mStartDistance;
                mMatrix.set(mStartMatrix);
                mMatrix.postScale(scale, scale, mMidX, mMidY);
            }
            setImageMatrix(mMatrix);
            break;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; the finger still down does nothing until a new
            // ACTION_DOWN.
            mMode = MODE_NONE;
            break;
        }
        // Every event is consumed so the gesture stays with this view.
        return true;
    }

    private float distance(MotionEvent event)
    {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The part of the picture that the view shows now, or null when none shows.
     */
    public Bitmap getBitmap()
    {
        if (mBitmap == null)
        {
            return null;
        }
        Matrix inverse = new Matrix();
        mMatrix.invert(inverse);
        RectF visible = new RectF(0, 0, getWidth(), getHeight());
        // The view rectangle mapped into bitmap pixels: at scale 2.88 in an 800x432 view it covers
        // about 278x150 pixels.
        inverse.mapRect(visible);
        Rect area = new Rect();
        visible.round(area);
        // intersect clips the rectangle to the bitmap and returns false when the two do not
        // overlap.
        if (!area.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()))
        {
            return null;
        }
        return Bitmap.createBitmap(mBitmap, area.left, area.top, area.width(), area.height());
    }
}
