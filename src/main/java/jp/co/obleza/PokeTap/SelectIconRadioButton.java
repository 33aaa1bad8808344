/*
 * Draws a frame over an ImageView icon in a style chosen by the paint color, which also serves as
 * the view's state: black for unselected, red for selected, and the easy or hard color for a mode
 * icon. Each setter changes the color and calls invalidate, and onDraw picks the matching set of
 * line segments on the next redraw.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SelectIconRadioButton extends ImageView {
	/**
	 * Its color is the only record of which look is active.
	 */
	Paint mPaint=null;
	private static final int mBlackColor=Color.BLACK;
	private static final int mRedColor=Color.RED;
	private static final int mEasyColor=Color.rgb(1, 192, 255);
	private static final int mHardColor=Color.rgb(246, 113, 53);
	
	public SelectIconRadioButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SelectIconRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectIconRadioButton(Context context) {
		super(context);
		init();
	}	
	
	private void init() {
		mPaint=new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(mBlackColor);
	}

	@Override	
	public void onDraw(Canvas canvas) {
		// corners: 1 = top-left, 2 = bottom-left, 3 = bottom-right, 4 = top-right
		float x1=0;
		float y1=0;
		float x2=0;
		float y2=getHeight();
		float x3=getWidth();
		float y3=getHeight();
		float x4=getWidth();
		float y4=0;
		
		// Each group of four floats is one segment for drawLines; this thin frame is inset 4 px at
		// left and top, 8 at right and 9 at bottom, e.g. a 100x100 view gets a rectangle from
		// (4,4) to (92,91).
		float line1[]={
				x1+4,y1+4,
				x2+4,y2-9,
				x2+4,y2-9,
				x3-8,y3-9,
				x3-8,y3-9,
				x4-8,y4+4,
				x4-8,y4+4,
				x1+4,y1+4
		};
		
		float line3[]={
				x1+4,y1+2,
				x2+4,y2-9+2,
				x2+4,y2-9,
				x3-8,y3-9,
				x3-8,y3-9+2,
				x4-8,y4+2,
				x4-8,y4+4,
				x1+4,y1+4
		};
		
		// Eight segments along the outer edges, each paired with a copy shifted 1 px inward, for
		// the mode-colored frame.
		float line4[]={
				x1,y1,
				x2,y2,
				x1+1,y1+1,
				x2+1,y2+1,
				x2,y2,
				x3,y3,
				x2,y2-1,
				x3,y3-1,
				x3,y3,
				x4,y4,
				x3-1,y3,
				x4-1,y4,
				x4,y4,
				x1,y1,
				x4,y4+1,
				x1,y1+1
		};

		super.onDraw(canvas);
		
		// Stroke width is set on every draw because the one paint serves branches that need 1 or 4
		// px.
		if (mPaint.getColor()==Color.BLACK) {
			mPaint.setStrokeWidth(1);
			canvas.drawLines(line1, mPaint);
		} else if (mPaint.getColor()==Color.RED) {
			mPaint.setStrokeWidth(4);
			canvas.drawLines(line3, mPaint);			
		} else {
			mPaint.setStrokeWidth(4);
			canvas.drawLines(line4, mPaint);
		}
	}

	public void setSelected() {
		mPaint.setColor(mRedColor);
		invalidate();
	}

	public void setUnSelected() {
		mPaint.setColor(mBlackColor);
		invalidate();
	}
	
	/**
	 * Modes other than easy and hard leave the current color and look unchanged.
	 */
	public void setMode(int mode)
	{
		switch(mode)
		{
		case PokeTapActivity.GAME_MODE_EASY:
			changeEasyModeIcon();
			break;
		case PokeTapActivity.GAME_MODE_HARD:
			changeHardModeIcon();
			break;
		}
	}
	
	public void changeHardModeIcon() {
		mPaint.setColor(mHardColor);
		invalidate();
	}
	
	public void changeEasyModeIcon() {
		mPaint.setColor(mEasyColor);
		invalidate();
	}
}
