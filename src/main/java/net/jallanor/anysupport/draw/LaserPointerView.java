/*
 * Draws a laser-pointer marker as a translucent red disc with a stronger red outline, and only
 * while active. Move takes a point in screen coordinates, activates the view and centres the
 * marker's bounding square on that point in view-local coordinates; onDraw then paints both
 * circles into that square. Deactivate hides the marker until the next Activate or Move.
 */
package net.jallanor.anysupport.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import net.jallanor.anysupport.util.AnySupportUtil;

public class LaserPointerView extends View
{
	private boolean mIsRunning = false;
	private Paint mPnt = new Paint();
	private RectF mLaserPointerCircleRect = new RectF();
	private static final float LASERPOINTER_RADIUS = 20.f;
	/**
	 * Marker radius in pixels, converted once from the dp constant in the constructor.
	 */
	private float mLaserpointerRadius;
	
	

	public LaserPointerView(Context context)
	{
		super(context);
		mLaserpointerRadius = AnySupportUtil.dpToPixel(context, LASERPOINTER_RADIUS);
	}

	protected void onDraw(Canvas canvas)
	{
		if (mIsRunning)
		{
			mPnt.setColor(Color.RED);
			mPnt.setAlpha(50);
			mPnt.setStyle(Style.FILL);
			mPnt.setAntiAlias(true);
			canvas.drawOval(mLaserPointerCircleRect, mPnt);

			// The same Paint is reused, so the outline pass must reset alpha and style that the
			// fill pass changed.
			mPnt.setColor(Color.RED);
			mPnt.setAlpha(150);
			mPnt.setStyle(Style.STROKE);
			mPnt.setStrokeWidth(3.0f);
			mPnt.setAntiAlias(true);
			canvas.drawOval(mLaserPointerCircleRect, mPnt);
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

		// For example, with x=300, y=500, the view at screen (100,200) and a 40-pixel radius, the
		// centre is (200,300) and the square spans 160 to 240 across and 260 to 340 down.
		mLaserPointerCircleRect.left = locx - mLaserpointerRadius;
		mLaserPointerCircleRect.right = locx + mLaserpointerRadius;
		mLaserPointerCircleRect.top = locy - mLaserpointerRadius;
		mLaserPointerCircleRect.bottom = locy + mLaserpointerRadius;
	}
}
