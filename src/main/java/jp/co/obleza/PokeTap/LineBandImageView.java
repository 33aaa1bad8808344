/*
 * Draws the band bitmap twice side by side after the normal image, shifted left by mDrawX. Calling
 * move() repeatedly makes the band scroll without a gap.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LineBandImageView extends ImageView {
	
	private Bitmap mBandBitmap = null;
	int mDrawX = 0;
	
	public LineBandImageView(Context context) {
		super(context);
	}

	public LineBandImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineBandImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mBandBitmap != null){
			canvas.drawBitmap(mBandBitmap, mDrawX, 0.0f, null);
			canvas.drawBitmap(mBandBitmap, mDrawX + mBandBitmap.getWidth(), 0.0f, null);
		}
	}
	
	public void setBandBitmap(Bitmap bitmap){
		mBandBitmap = bitmap;
	}
	
	/**
	 * With a 100 px band, mDrawX runs 0, -1, … -100, and at -101 it wraps to 0. Offset -100 looks
	 * the same as 0, so the loop has no visible jump.
	 */
	public void move(){
		if(mBandBitmap != null){
			mDrawX--;
			if(mDrawX < -mBandBitmap.getWidth()){
				mDrawX = 0;
			}
		}
	}
	
}
