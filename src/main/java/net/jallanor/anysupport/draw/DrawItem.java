package net.jallanor.anysupport.draw;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Modes used here are 5 line, 7 oval and 8 rectangle. Any other mode leaves the path empty, so it
 * draws nothing.
 */
public class DrawItem {
	private byte mMode = 0;
	
	private Path mPath;
	private Paint mPnt;
	private RectF mRect; 

	/************************************************************
	 * DrawView에 다시 그릴 아이템들을 모두 저장한다.
	 * 아이템 종류 : 선, 사각형, 원 (사각형과 원은 채우기 X)
	 * Parameters  
	 * mode   : 아이템 종류
	 * x1, y1 : 모서리 한 지점
	 * x2, y2 : 반대쪽 모서리 한 지점 (원은 이 사각형에 내접)
	 * width  : 펜의 테두리 굵기
	 * color  : 펜의 테두리 색
	 *************************************************************/
	public DrawItem(byte mode, float x1, float y1, float x2, float y2, float width, int color){
		mMode = mode;
		
		// Initial setting rectangles or lines' stroke width and color
		mPnt = new Paint();
		mPnt.setStrokeWidth(width);
	    mPnt.setColor(color);
	    mPnt.setStyle(Paint.Style.STROKE);
	    
	    // Ovals are drawn from this rectangle, while lines and rectangles are drawn from mPath.
	    mRect = new RectF(x1, y1, x2, y2);
	    
	    mPath = new Path(); 
		if(mode == 5){ // In case the event is to draw a line
			mPath.moveTo(x1, y1);
			mPath.lineTo(x2, y2);
		}
		else if(mode == 7){ //In case the event is to draw an oval
			mRect.left = x1;
			mRect.top = y1;
			mRect.right = x2;
			mRect.bottom = y2;
		}
		else if(mode == 8){ //In case the event is to draw a rectangle
			// Expects x1 <= x2 and y1 <= y2; DrawView swaps corners before building modes 7 and 8.
			mPath.addRect(x1, y1, x2, y2, Path.Direction.CW);
		}
	}
	
	public byte getMyMode(){
		return mMode;
	}
	
	//Get path(rectangle or lines)
	public Path getMyPath(){
		return mPath;
	}
	
	//Get paint(rectangle or lien's stroke width and color)
	public Paint getMyPaint(){
		return mPnt;
	}
	
	//Get bounding area of the item
	public RectF getMyArea(){
		return mRect;
	}
}
