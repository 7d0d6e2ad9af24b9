/*
 * Shows a touch icon centred on a screen point while active, using the same Activate, Deactivate
 * and Move flow as the laser pointer. Move converts the point to view-local coordinates and sets
 * the icon's bounds.
 */
package net.jallanor.anysupport.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

public class TouchView extends View
{
	private boolean mIsRunning = false;
	private Paint mPnt = new Paint();
	private RectF mTouchCircleRect = new RectF();
	private static final float TOUCH_RADIUS = 25.f;
	/**
	 * Decoded once in the constructor and drawn on every onDraw while active.
	 */
	private Bitmap touchIcon;

	public TouchView(Context context)
	{
		super(context);
		touchIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.touch_click);
	}

	protected void onDraw(Canvas canvas)
	{
		if (mIsRunning)
		{
			// A null source rectangle scales the whole bitmap into the destination square.
			canvas.drawBitmap(touchIcon, null, mTouchCircleRect, null);
		}
	}

	public void Activate()
	{
		mIsRunning = true;
	}

	public void Deactivate()
	{
		mIsRunning = false;
	}

	public void Move(short x, short y)
	{
		mIsRunning = true;

		// convert screen coordinates to view-local coordinates
		Point location = AnySupportUtil.getLocationOnScreen(this);
		short locx = ((short) (x - location.x));
		short locy = ((short) (y - location.y));

		// The radius is used directly as pixels, so the icon is always 50 pixels square; a local
		// centre of (200,300) gives 175 to 225 across and 275 to 325 down.
		mTouchCircleRect.left = locx - TOUCH_RADIUS;
		mTouchCircleRect.right = locx + TOUCH_RADIUS;
		mTouchCircleRect.top = locy - TOUCH_RADIUS;
		mTouchCircleRect.bottom = locy + TOUCH_RADIUS;
	}
}
