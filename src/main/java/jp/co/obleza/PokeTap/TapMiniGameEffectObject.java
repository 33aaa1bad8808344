/*
 * Tracks one short animation of a ball and a ring drawn at a given point. makeLive starts it, each
 * nextStep advances a frame counter, and the scale getters read per-frame values from fixed tables
 * until the counter reaches six and the object marks itself dead.
 */
package jp.co.obleza.PokeTap;

import android.graphics.Bitmap;

public class TapMiniGameEffectObject {
	private static final int BALL_MAX_PATTERN = 6;
	private static final int RING_MAX_PATTERN = 3;
	
	private static final int COUNTER_MAX = BALL_MAX_PATTERN;
	
	private static final int[] mBallScales = {80, 60, 40, 20, 10, 5};
	private static final int[] mRingScales = {80, 85, 95};
	
	private Bitmap mBallBitmap;
	private Bitmap mRingBitmap;
	
	public static final int STATE_LIVE = 0;
	public static final int STATE_DEAD = 1;
	
	private int mState;
	private int mCounter;
	
	private int mX;
	private int mY;
	
	public TapMiniGameEffectObject(Bitmap _ball, Bitmap _ring) {
		mBallBitmap = null;
		mRingBitmap = null;
		
		mState = STATE_DEAD;
		mCounter = 0;
		
		mX = 0;
		mY = 0;
		
		mBallBitmap = _ball;
		mRingBitmap = _ring;
	}
	
	public Bitmap getBallBitmap(){
		return mBallBitmap;
	}
	
	public Bitmap getRingBitmap(){
		return mRingBitmap;
	}
	
	/**
	 * Returns -1 once its table runs out; for example, after three nextStep calls the ball scale
	 * is 20 while the ring scale is already -1.
	 */
	public int getBallScale(){
		return ((mCounter >= BALL_MAX_PATTERN) ? -1 : mBallScales[mCounter]);
	}
	
	public int getRingScale(){
		return ((mCounter >= RING_MAX_PATTERN) ? -1 : mRingScales[mCounter]);
	}
	
	public int getState(){
		return mState;
	}
	
	public void nextStep(){
		mCounter ++;
		if(mCounter >= COUNTER_MAX){
			mState = STATE_DEAD;
		}
	}
	
	public int getDrawX() {
		return mX;
	}
	public int getDrawY() {
		return mY;
	}
	
	
	public void setDrawPosition(float _x, float _y){
		mX = (int)_x;
		mY = (int)_y;
	}
	
	/**
	 * Leaves the counter as it is; only makeDead resets it, so a reused object should go through
	 * makeDead before being made live again.
	 */
	public void makeLive(){
		mState = STATE_LIVE;
	}
	
	public void makeDead(){
		mCounter = 0;
		mState = STATE_DEAD;
	}
}
