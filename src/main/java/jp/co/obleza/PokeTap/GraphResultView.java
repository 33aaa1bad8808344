/*
 * Draws a horizontal bar of four coloured segments (red, blue, green, grey) sized from the counts
 * given to setGraph. The bar is clipped to a capsule shape: two circles of radius half the view
 * height joined by a rectangle. Each segment is count × width / 91 pixels wide, laid left to
 * right.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GraphResultView extends View {

	private int mRankA = 0;
	private int mRankB = 0;
	private int mRankC = 0;
	private int mRankD = 0;
	
	public GraphResultView(Context context) {
		super(context);
	}

	public GraphResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphResultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only stores the counts, so the view shows them at its next draw.
	 */
	public void setGraph(int rankA, int rankB, int rankC, int rankD){
		mRankA = rankA;
		mRankB = rankB;
		mRankC = rankC;
		mRankD = rankD;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		int radius = height / 2;
		Paint p = new Paint();
		p.setAntiAlias(true);
		
		Path path = new Path();
		path.addCircle(radius, radius, radius, Path.Direction.CW);
		path.addCircle(width - radius - 1, radius, radius, Path.Direction.CW);
		path.addRect(radius, 0, width - radius, height, Path.Direction.CW);
		canvas.clipPath(path);

		// Integer division truncates each segment separately; for example, width 182 and mRankA 10
		// give 20 px. Segments are 30 px tall whatever the view height.
		int x = mRankA * width / 91;
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(0xff, 0xff, 0x00,0x00));
		canvas.drawRect(new Rect(0, 0, x, 30), p);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(0xff, 0x00, 0x00,0xff));
		canvas.drawRect(new Rect(x, 0, x + (mRankB * width / 91), 30), p);
		x = x + (mRankB * width / 91);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(0xff, 0x00, 0xff,0x00));
		canvas.drawRect(new Rect(x, 0, x + (mRankC * width / 91), 30), p);
		x = x + (mRankC * width / 91);
		
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.argb(0xff, 0x80, 0x80,0x80));
		canvas.drawRect(new Rect(x, 0, x + (mRankD * width / 91), 30), p);
		
	}
	
	
}
