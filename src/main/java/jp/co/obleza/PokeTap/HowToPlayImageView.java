/*
 * Plays a ten-frame how-to-play animation, stepping one frame per 700 ms tick. It pauses at set
 * frames until restartTimer and shows the back button after the last frame.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class HowToPlayImageView extends View {

	private static final int mAnimLength = 10;
	/**
	 * Frames in play order, indexed by mDrawIndex through onDraw.
	 */
	private static final Integer mAnimBitmaps[] = {
		R.drawable.howtoplay1a,
		R.drawable.howtoplay1b,
		
		R.drawable.howtoplay2a,
		R.drawable.howtoplay2b,
		R.drawable.howtoplay2c,
		R.drawable.howtoplay2d,
		
		R.drawable.howtoplay3a,
		R.drawable.howtoplay3b,
		R.drawable.howtoplay3c,
		R.drawable.howtoplay3d,
	};
	
	private PokeTapActivity mParentActivity = null;
	private int mDrawIndex = 0;
	private Timer mTimer = null;
	/**
	 * Created on the thread that builds the view, so timer ticks and the final message both run
	 * there. A message here means the animation has ended.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			mParentActivity.visibleHowToPlayBackButton(true);
			invalidate();
		}
	};
	private boolean isPlay = false;
	
	public HowToPlayImageView(Context context) {
		super(context);
	}

	public HowToPlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HowToPlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Replaces any running timer and resumes play. The frame position is kept, so callers use
	 * resetDrawIndex to start over.
	 */
	public void initTimer(){
		if(mTimer != null){
			stopTimer();
		}
		
		isPlay = true;
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						next();
					}
				});
			}
		}, 700, 700);
	}
	
	public void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * ゲーム終了
	 */
	public void finish(){
		stopTimer();
	}
	
	/**
	 * Only clears the pause, and the running timer resumes stepping on its next tick. After the
	 * final frame has stopped the timer, this has no effect until initTimer.
	 */
	public void restartTimer(){
		isPlay = true;
	}
	
	/**
	 * invalidate only schedules a redraw, so onDraw sees the index after the increment. Reaching
	 * index 0 or 4 pauses play and shows the next button, but frames 1 and 5 are drawn first. At
	 * index 10 the index is clamped to 9, the end message is sent and the timer stops.
	 */
	private void next(){
		if(isPlay){
			if(mDrawIndex >= mAnimLength){
				mDrawIndex = mAnimLength - 1;
				Message msg = mHandler.obtainMessage();
				mHandler.sendMessage(msg);
				stopTimer();
			}else if(!((mDrawIndex == 0) || (mDrawIndex == 4))){
				this.invalidate();
			}else{
				//mDrawIndex == 0/4, 一旦中断, 進む/戻るボタン押下で再開
				isPlay = false;
				mParentActivity.visibleHowToPlayNextButton(true);
				this.invalidate();
			}
			mDrawIndex++;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int i = mDrawIndex;
		if(i >= mAnimLength){
			i = mAnimLength - 1;
		}
		
		canvas.save();
		canvas.drawColor(Color.WHITE);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), mAnimBitmaps[i]);
		// The source keeps the bitmap's full width but only as many rows as the view is tall, so
		// the width is scaled while the height is drawn 1:1.
		Rect src = new Rect(0, 0, bmp.getWidth(), getHeight());
		Rect dest = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bmp, src, dest, null);
		bmp.recycle();
		
		canvas.restore();
		super.onDraw(canvas);
	}

	/**
	 * Only the first call takes effect, and it must come before a tick reaches a pause, which uses
	 * mParentActivity.
	 */
	public void setParentActivity(PokeTapActivity parent){
		if(mParentActivity == null){
			mParentActivity = parent;
		}
	}
	
	public void resetDrawIndex(){
		mDrawIndex = 0;
	}
}
