/*
 * One timed card: a type, text, and a time window in which a tap counts. It also keeps a tapped
 * flag and a tap count, which resetTap clears.
 */
package jp.co.obleza.PokeTap;

public class PuCardInfo {

	private static final float TIME_ADJUST = 0.1f;

	private int mType = 0;
	private float mBeginTime = 0.0f;
	private float mEndTime = 0.0f;
	private String mText = null;
	private boolean mIsTapped = false;
	private int mTappedCount = 0; 

	public PuCardInfo(int type, float begine, float end, String str){
		mType = type;
		mBeginTime = begine;
		mEndTime = end;
		mText = str;
	}
	
	public int getType(){
		return mType;
	}
	
	public float getBeginTime(){
		return mBeginTime;
	}
	
	public float getEndTime(){
		return mEndTime;
	}
	
	/**
	 * The window is shifted 0.1 s earlier at both ends. For example, begin 2.0 and end 3.0 accept
	 * times from 1.9 to 2.9, with both ends included.
	 */
	public boolean tapEnable(float time, int gameMode){
		if ((time >= mBeginTime - TIME_ADJUST) && (time <= mEndTime - TIME_ADJUST)) {
			return true;
		}
				               				               
		return false;
	}
	
	public String getText(){
		return mText;
	}
	
	public boolean getTapped(){
		return mIsTapped;
	}
	
	public void resetTap(){
		mIsTapped = false;
		mTappedCount = 0;
	}
	
	public void tap(){
		mIsTapped = true;
		mTappedCount++;
	}
	
	public int getTappedCount(){
		return mTappedCount;
	}
}
