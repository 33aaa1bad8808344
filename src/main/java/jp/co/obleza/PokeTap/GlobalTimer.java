/*
 * Measures wall-clock time since start(). Reads return the value from the last update(), stored in
 * milliseconds and in seconds, e.g. 1500 ms gives 1.5.
 */
package jp.co.obleza.PokeTap;

class GlobalTimer{
    private float mCurrentSec;
	private long mCurrentTime;
	private long mStartTime;

	public GlobalTimer(){
		mCurrentTime = 0;
		mStartTime = 0;
	}
	
	public void start(){
		mStartTime = System.currentTimeMillis();
	}
	
	public void update(){
		mCurrentTime = System.currentTimeMillis() - mStartTime;
		mCurrentSec = mCurrentTime * 0.001f;
	}
	
	public long currentTime(){
		return mCurrentTime;
	}
	
	public float currentSec(){
		return mCurrentSec;
	}

}
