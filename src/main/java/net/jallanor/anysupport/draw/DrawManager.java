/*
 * Turns remote drawing events into updates of overlay windows laid over other apps: a "connected"
 * label, a whiteboard, a laser pointer and a touch pointer. Each show method adds its view to the
 * WindowManager once and leaves the full-screen views GONE, and the matching hide method removes
 * the view and clears its field. The listener callbacks hand off to the draw methods. These drop
 * events while the target view is absent and otherwise post the change to mMainHandler, where
 * visibility is switched and the view redrawn. So show must run before events are expected, and
 * hide stops any further updates.
 */
package net.jallanor.anysupport.draw;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.NativePartDrawEventListener;
import net.jallanor.anysupportMobile.R;

public class DrawManager implements NativePartDrawEventListener
{
	public static final int FIRST_SYSTEM_WINDOW = 2000;
	/**
	 * Command codes that onTouchEvent derives and drawTouchPointer switches on; they are local to
	 * this class and separate from the byte codes used by whiteboard and laser events.
	 */
	private static final int TOUCH_START = 0, TOUCH_MOVE = 1, TOUCH_END = 2;
	public static final int TYPE_APPLICATION_OVERLAY = 2038;

	/**
	 * Every view update is posted to this handler, so its thread must be the one on which the
	 * overlay views are added.
	 */
	private Handler mMainHandler;
	private Context mContext;
	private AnySupportProperties mAnySupportProperties;
	/**
	 * True from a press until its release, so onTouchEvent can tell the first press of a gesture
	 * from the presses that follow.
	 */
	private boolean downBefore;
	private WindowManager mWindowManager;
	
	private TextView mConnectedTextView;
	private DrawView mWhiteboardView;
	private LaserPointerView mLaserPointerView;
	private TouchView mTouchView;
	
	public DrawManager(Context context, Handler handler)
	{
		mContext = context;
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mMainHandler = handler;
		
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
	@Override
	public void onWhiteBoard(byte command, short x1, short y1, short x2, short y2, int width, int color)
	{
		drawWhiteBoard(command, x1, y1, x2, y2, width, color);
	}
	
	@Override
	public void onLaserPointer(byte command, short x, short y)
	{
		drawLaserPointer(command, x, y);
	}
	
	/**
	 * Maps press and release reports to touch commands: pressing values true, true, true, false
	 * give TOUCH_START, TOUCH_MOVE, TOUCH_MOVE, TOUCH_END, and the next true starts again at
	 * TOUCH_START. A release with no press before it still gives TOUCH_END.
	 */
	@Override
	public void onTouchEvent(boolean pressing, short x, short y)
	{
		// 0: 터치 시작, 1: 터치 중, 2: 터치 끝
		int command = TOUCH_START;
		
		if(pressing)
		{
			if(downBefore)
				command = TOUCH_MOVE;
			else 
				downBefore = true;
		}
		else
		{
			downBefore = false;
			command = TOUCH_END;
		}
		drawTouchPointer(command, x, y);
	}
	
	/**
	 * Adds the label at most once, so a second call while it is shown does nothing. Adding an
	 * overlay window needs the app's permission to draw over other apps.
	 */
	public void showConnectedTextView()
	{
		if(mConnectedTextView == null)
		{
			WindowManager.LayoutParams layoutParams;
			// Before Android O overlay windows use TYPE_PHONE; from O on, apps must use
			// TYPE_APPLICATION_OVERLAY, so the window type depends on the running API level.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				// 겹치기 구현
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						// 겹치기 구현 End
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.TRANSLUCENT);
			}
			else
			{
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						// 겹치기 구현
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						// 겹치기 구현 End
						PixelFormat.TRANSLUCENT);
			}
			// In both branches, FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE send touches and key
			// input to the apps beneath, and TRANSLUCENT keeps the parts the view does not paint
			// see-through. Gravity pins the label to the bottom-right corner.
			layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			
			mConnectedTextView = new TextView(mContext);
			mConnectedTextView.setText(R.string.text_connected);
			mConnectedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			mConnectedTextView.setTextColor(mContext.getResources().getColor(R.color.main_blue));
			mConnectedTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mConnectedTextView.setTypeface(ResourcesCompat.getFont(mContext, R.font.notosans_b));
			
			// The label shows as soon as it is added, unlike the views of the other show methods,
			// which start GONE.
			mWindowManager.addView(mConnectedTextView, layoutParams);
		}
	}
	
	/**
	 * Adds a full-screen whiteboard overlay once; drawWhiteBoard drops every event until this has
	 * run.
	 */
	public void showWhiteBoardView()
	{
		if(mWhiteboardView == null)
		{
			WindowManager.LayoutParams layoutParams;
			// Same window-type choice as showConnectedTextView. FLAG_LAYOUT_IN_SCREEN with
			// MATCH_PARENT lets the window cover the entire screen instead of only the area inside
			// the system bars.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				// 겹치기 구현
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						// 겹치기 구현 End
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.TRANSLUCENT);
			}
			else
			{
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						// 겹치기 구현
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						// 겹치기 구현 End
						PixelFormat.TRANSLUCENT);
			}
			mWhiteboardView = new DrawView(mContext);
			// Added hidden; the first draw-item command in drawWhiteBoard makes it visible.
			mWhiteboardView.setVisibility(View.GONE);
			mWindowManager.addView(mWhiteboardView, layoutParams);
		}

	}
	
	/**
	 * Same window setup as showWhiteBoardView, for the laser pointer. The view starts GONE, and
	 * drawLaserPointer's move command is what shows it.
	 */
	public void showLaserPointerView()
	{
		if(mLaserPointerView == null)
		{
			WindowManager.LayoutParams layoutParams;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				// 겹치기 구현
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						// 겹치기 구현 End
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.TRANSLUCENT);
			}
			else
			{
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						// 겹치기 시작
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						// 겹치기 End
						PixelFormat.TRANSLUCENT);
			}
			mLaserPointerView = new LaserPointerView(mContext);
			mLaserPointerView.setVisibility(View.GONE);
			mWindowManager.addView(mLaserPointerView, layoutParams);
		}

	}
	
	/**
	 * Same window setup as showWhiteBoardView, for the touch pointer. The view starts GONE, and
	 * drawTouchPointer's TOUCH_MOVE is what shows it.
	 */
	public void showTouchPointerView()
	{
		if(mTouchView == null)
		{
			WindowManager.LayoutParams layoutParams;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				// 겹치기 구현
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_PHONE,
						// 겹치기 구현 End
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.TRANSLUCENT);
			}
			else
			{
				layoutParams = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						// 겹치기 구현
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						// 겹치기 구현 End
						PixelFormat.TRANSLUCENT);
			}
			mTouchView = new TouchView(mContext);
			mTouchView.setVisibility(View.GONE);
			mWindowManager.addView(mTouchView, layoutParams);
		}
	}
	
	/**
	 * Removes the label and nulls the field so showConnectedTextView can add a fresh one; nothing
	 * happens when no label is shown. removeView runs on the caller's thread, not through
	 * mMainHandler.
	 */
	public void hideConnectedTextView()
	{
		if (mConnectedTextView != null)
		{
			WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			
			windowManager.removeView(mConnectedTextView);
			mConnectedTextView = null;
		}
	}
	
	/**
	 * Clearing mWhiteboardView makes drawWhiteBoard drop later events and makes tasks already
	 * posted return early. A later showWhiteBoardView builds a new DrawView, so everything drawn
	 * so far goes away with this one.
	 */
	public void hideWhiteBoardView()
	{
		if(mWhiteboardView != null)
		{
			WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mWhiteboardView);
			mWhiteboardView = null;
		}
	}
	 
	/**
	 * Same pattern as hideWhiteBoardView: the laser pointer is removed and later or already-posted
	 * laser events are dropped.
	 */
	public void hideLaserPointerView()
	{
		if(mLaserPointerView != null)
		{
			WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mLaserPointerView);
			mLaserPointerView = null;
		}
	}
	
	/**
	 * Same pattern as hideWhiteBoardView: the touch pointer is removed and later or already-posted
	 * touch events are dropped.
	 */
	public void hideTouchView()
	{
		if (mTouchView != null)
		{
			WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mTouchView);
			mTouchView = null;
		}
	}
	
	/*************************************************
	 * 화이트보드 뷰에 다시 그린다.(이벤트 처리)
	 * Parameters
	 * command : 이벤트 종류
	 * x1, y1  : 모서리 한 지점
	 * x2, y2  : 반대쪽 모서리 한 지점
	 * width   : 펜의 테두리 굵기
	 * color   : 펜의 테두리 색
	 *************************************************/
	public void drawWhiteBoard(final byte command, final short x1, final short y1, final short x2, final short y2, final int width, final int color)
	{
		// The null check runs on the caller's thread. The view itself is changed only inside the
		// Runnable posted to mMainHandler, because views must be changed on the thread that
		// created them. The task checks again, as a hide may have removed the view before it runs.
		if (mWhiteboardView == null)
		{
			return;
		}
		
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mWhiteboardView == null)
				{
					return;
				}
				// Commands 2, 10, 11 and 12 are control codes. Every other value, unknown ones
				// included, goes to DrawView.DrawItem, which treats 3 as a free-line point, 4 as a
				// free-line end, 5 as a line, 7 as an oval and 8 as a rectangle.
				switch(command)
				{
				case 2: // deactivate 
					if(mWhiteboardView.getVisibility() == View.VISIBLE){
						mWhiteboardView.setVisibility(View.GONE);
					}
					break;
				case 10: // erase all 
					if(mWhiteboardView.getVisibility() == View.VISIBLE){
						mWhiteboardView.setVisibility(View.GONE);
					}
					// Erasing also hides the board, so it comes back only with the next drawn
					// item.
					mWhiteboardView.EraseAll();
					mWhiteboardView.invalidate();
					break;
				case 11: // set pen width 
					// DrawView doubles the width it receives, so width 4 becomes an 8-pixel pen.
					// Only items drawn after this use it, because each item copies the pen into
					// its own Paint.
					mWhiteboardView.SetPenWidth(width);
					break;
				case 12: // set pen color 
					// DrawView swaps the red and blue channels and forces full alpha, so color
					// 0x000000FF becomes opaque 0xFFFF0000.
					mWhiteboardView.SetPenColor(color);
					break;
				default: // draw item 
					if(mWhiteboardView.getVisibility() == View.INVISIBLE || mWhiteboardView.getVisibility() == View.GONE){
						mWhiteboardView.setVisibility(View.VISIBLE);
					}
					// DrawView.DrawItem styles the item with the pen last set by commands 11 and
					// 12, and converts these screen coordinates to view coordinates.
					mWhiteboardView.DrawItem(command, x1, y1, x2, y2, width, color);
					// invalidate schedules onDraw so the stored item is painted.
					mWhiteboardView.invalidate();
					break;
				}
			}
		});
	}
	
	/******************************************************
	 * 레이저 포인터 뷰에 다시 그린다.(이벤트 처리)
	 * Parameters
	 * command : 이벤트 종류
	 * x, y    : 중심 좌표
	 *****************************************************/
	public void drawLaserPointer(final byte command, final short x, final short y)
	{
		if (mLaserPointerView == null)
		{
			return;
		}
		
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A hide may have removed the view after this task was posted.
				if (mLaserPointerView == null)
				{
					return;
				}
				// Only codes 1, 2 and 3 are handled; any other command falls through the switch
				// without effect.
				switch(command){
				case 1 : //activate   
					// Only INVISIBLE changes to VISIBLE here; a view still GONE from
					// showLaserPointerView stays hidden until a move command.
					if(mLaserPointerView.getVisibility() == View.INVISIBLE){
						mLaserPointerView.setVisibility(View.VISIBLE);
					}
					mLaserPointerView.Activate();
					break;
				case 2 : //move  
					if(mLaserPointerView.getVisibility() == View.INVISIBLE || mLaserPointerView.getVisibility() == View.GONE){
						mLaserPointerView.setVisibility(View.VISIBLE);
					}
					mLaserPointerView.Move(x,y);
					mLaserPointerView.invalidate();
					break;
				case 3 : // deactivate 
					if(mLaserPointerView.getVisibility() == View.VISIBLE){
						mLaserPointerView.setVisibility(View.GONE);
					}
					mLaserPointerView.Deactivate();
					mLaserPointerView.invalidate(); // UI 갱신이 되도록
					break;
				}
			}
		});
	}

	/*********************************************************
	 * 터치 포인터 뷰에 다시 그린다.(이벤트 처리)
	 * Parameters
	 * command : 이벤트 종류
	 * x, y    : 중심 좌표
	 ********************************************************/
	public void drawTouchPointer(final int command, final short x, final short y)
	{
		if (mTouchView == null)
		{
			return;
		}
		
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A hide may have removed the view after this task was posted.
				if (mTouchView == null)
				{
					return;
				}
				// TOUCH_START both activates the pointer and places it at the press point, so the
				// first contact has a position before any move arrives.
				switch(command){
				case TOUCH_START : //activate
					// As with the laser pointer, only INVISIBLE changes to VISIBLE here; a view
					// still GONE from showTouchPointerView becomes visible at TOUCH_MOVE.
					if(mTouchView.getVisibility() == View.INVISIBLE){
						mTouchView.setVisibility(View.VISIBLE);
					}
					mTouchView.Activate();
					mTouchView.Move(x,y);
					mTouchView.invalidate();
					break;
				case TOUCH_MOVE : //move 
					if(mTouchView.getVisibility() == View.INVISIBLE || mTouchView.getVisibility() == View.GONE){
						mTouchView.setVisibility(View.VISIBLE);
					}
					mTouchView.Move(x, y);
					mTouchView.invalidate();
					break;
				case TOUCH_END : // deactivate 
					if(mTouchView.getVisibility() == View.VISIBLE){
						// The end of a touch hides the view before deactivating it, so no pointer
						// stays on screen between gestures.
						mTouchView.setVisibility(View.GONE);
					}
					mTouchView.Deactivate();
					mTouchView.invalidate(); // UI 갱신이 되도록
					break;
				}
			}
		});
	}
}
