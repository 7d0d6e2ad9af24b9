package net.jallanor.anysupport.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

import net.jallanor.anysupport.util.AnySupportUtil;

/**
 * Overlay that redraws every stored shape and freehand stroke on each onDraw; items go away only
 * through EraseAll.
 */
public class DrawView extends View{
	private float mPenWidth = 8;
	private int mPenColor = 0xffff0000;
	
	ArrayList<DrawItem> arItems = new ArrayList<DrawItem>();
	ArrayList<DrawFreeLine> arFreeLines = new ArrayList<DrawFreeLine>();
	private Paint mCurrentPnt = new Paint();
	DrawFreeLine mCurrentFreeLine;
	private boolean mFirstFreeLine;
	
	public DrawView(Context context){
		super(context);
		mCurrentPnt.setStrokeWidth(mPenWidth);
	    mCurrentPnt.setColor(mPenColor);
	    mCurrentPnt.setStyle(Paint.Style.STROKE);
	    
	    // Starts with one empty stroke; the first mode 3 point still begins a new one.
	    mCurrentFreeLine = new DrawFreeLine(mPenWidth, mPenColor);
		arFreeLines.add(mCurrentFreeLine);
		mFirstFreeLine = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
	
	@Override
	  protected void onDraw(Canvas canvas){
	    for (int i = 0; i < arItems.size(); i++) {
	    	DrawItem item = arItems.get(i);
	    	
	    	if(item.getMyMode() == 7){
	    		canvas.drawOval(item.getMyArea(), item.getMyPaint());
	    	}
	    	else
	    		canvas.drawPath(item.getMyPath(), item.getMyPaint());
		  }
	    
	    for(int i = 0; i < arFreeLines.size();i++){
	    	DrawFreeLine item = arFreeLines.get(i);
	    	ArrayList<Point> ptList = item.getDrawPointList();

		    // Starting at k=1 draws one segment per neighbouring pair, so a stroke with a single
		    // point draws nothing.
		    for(int k=1;k<ptList.size();k++) {
		    	canvas.drawLine(ptList.get(k-1).x, ptList.get(k-1).y, ptList.get(k).x, ptList.get(k).y, item.getMyPaint());
		    }
	    }
	}
	
	/******************************************************
	 * Draw item using the coordinates 
	 * Parameters
	 * mode : shape of the item (3: free line point, 4: free line end)
	 * x1, y1 : 모서리 한 지점 (자유선인 경우 : 점 좌표)
	 * x2, y2 : 반대쪽 모서리 한 지점
	 * Screen coordinates are converted to view coordinates.
	 *****************************************************/
	public void DrawItem(byte mode, float x1, float y1, float x2, float y2, float width, int color){	
		// Incoming coordinates are screen-based, and subtracting this view's screen position gives
		// view coordinates. For example, a point at 300,400 with the view at 0,50 is stored at
		// 300,350.
		Point location = AnySupportUtil.getLocationOnScreen(this);
		if(mode == 3){
			// mFirstFreeLine means the next point begins a new stroke with the current pen; mode 4
			// sets it again.
			if(mFirstFreeLine){
				mCurrentFreeLine = new DrawFreeLine(mPenWidth, mPenColor);
				mCurrentFreeLine.AddDrawPoint((int) x1 - location.x, (int) y1 - location.y);
				arFreeLines.add(mCurrentFreeLine);
				mFirstFreeLine = false;
			}
			else{
				mCurrentFreeLine.AddDrawPoint((int) x1 - location.x, (int) y1 - location.y);
			}
		}
		else if(mode == 4){
			// The stroke is already in arFreeLines since its first point.
			mFirstFreeLine = true;
		}
		else{
			if(mode == 7 || mode == 8){ // normalize so that (x1, y1) is the upper left corner
				if(x1 > x2){
					float tmp = x1;
					x1 = x2;
					x2 = tmp;
				}
				if(y1 > y2){
					float tmp = y1;
					y1 = y2;
					y2 = tmp;
				}
			}
			// Shapes take the current pen, not the width and color arguments.
			DrawItem item = new DrawItem(mode, x1 - location.x, y1 - location.y, x2 - location.x, y2 - location.y, mPenWidth, mPenColor);
			arItems.add(item);
		}
	}
	
	// Clear all items on the view 
	public void EraseAll(){
		arItems.clear();
		arFreeLines.clear();
	}
	public void SetPenWidth(float width){
		// A width of 4 gives an 8-pixel stroke.
		mPenWidth = width * 2;
	}
	public void SetPenColor(int color){
		int nRed = Color.red(color);
		int nGreen = Color.green(color);
		int nBlue = Color.blue(color);
		
		// Red and blue trade places, and alpha becomes 0xFF: 0x000000FF gives 0xFFFF0000.
		mPenColor = Color.rgb(nBlue, nGreen, nRed);
	}
}
