/*
 * Records one freehand stroke as an ordered list of integer points with its own stroke-style
 * Paint, and DrawView draws a segment between each pair of neighbouring points. getDrawPointList
 * and getMyPaint return the live objects, so later pen changes restyle points already added.
 */
package net.jallanor.anysupport.draw;

import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

public class DrawFreeLine {
	private ArrayList<Point> arPoints = new ArrayList<>();
	private Paint mPnt;
	
	public DrawFreeLine(float penWidth, int penColor){
		mPnt = new Paint();
		mPnt.setStrokeWidth(penWidth);
	    mPnt.setColor(penColor);
	    mPnt.setStyle(Paint.Style.STROKE);
	}
	
	public void AddDrawPoint(int x, int y){
		arPoints.add(new Point(x, y));
	}
	
	public ArrayList<Point> getDrawPointList() {
		return arPoints;
	}
	
	public Paint getMyPaint(){
		return mPnt;
	}
	
	public void SetPenWidth(float penWidth){
		mPnt.setStrokeWidth(penWidth);
	}
	
	public void SetPenColor(int penColor){
		mPnt.setColor(penColor);
	}
}
