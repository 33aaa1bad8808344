/*
 * Loads and holds the bitmaps for one tap effect variant. The constructor uses the type number to
 * pick two frames each of a good, a bad and a usually image from the app's drawable resources. The
 * getters hand out single frames by index, and finish releases them all. Frames are only usable
 * between construction and finish, because after finish every getter returns null, so finish
 * should be the last call made on an instance.
 */
package jp.co.obleza.PokeTap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TapEffectObject {
	/**
	 * Type numbers start at zero, so EFFECT_00n selects the resources prefixed e00(n-1); for
	 * example EFFECT_003 is 2 and loads e002good_1 through e002usually_2.
	 */
	public static final int EFFECT_001 = 0;
	public static final int EFFECT_002 = 1;
	public static final int EFFECT_003 = 2;
	public static final int EFFECT_004 = 3;
	public static final int EFFECT_005 = 4;
	public static final int EFFECT_006 = 5;
	public static final int EFFECT_007 = 6;
	public static final int EFFECT_008 = 7;
	public static final int EFFECT_009 = 8;
	
	/**
	 * Records the value passed to the constructor unchanged, even when it matched no case, and is
	 * only read back through getType.
	 */
	private int mType;
	/**
	 * Each of the three arrays has exactly two slots, slot 0 holding the _1 resource and slot 1
	 * the _2 resource; slots stay null for an unmatched type and are set back to null by finish.
	 */
	private Bitmap[] mGoodBitmap;
	private Bitmap[] mBadBitmap;
	private Bitmap[] mUsuallyBitmap;
	
	/**
	 * The view is used only for its Resources, and every decode happens here on the calling
	 * thread, so building one object costs six bitmap decodes before it returns.
	 */
	public TapEffectObject(TapTapView view, int _type){
		
		mGoodBitmap = new Bitmap[2];
		mBadBitmap = new Bitmap[2];
		mUsuallyBitmap = new Bitmap[2];
		
		mType = _type;
		// A type outside 0 to 8 matches no case, leaving all six slots null without any error, so
		// later getters silently return null.
		switch(_type){
		case EFFECT_001:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e000good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e000good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e000bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e000bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e000usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e000usually_2);
			break;
		case EFFECT_002:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e001good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e001good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e001bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e001bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e001usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e001usually_2);
			break;
		case EFFECT_003:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e002good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e002good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e002bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e002bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e002usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e002usually_2);
			break;
		case EFFECT_004:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e003good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e003good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e003bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e003bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e003usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e003usually_2);
			break;
		case EFFECT_005:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e004good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e004good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e004bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e004bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e004usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e004usually_2);
			break;
		case EFFECT_006:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e005good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e005good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e005bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e005bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e005usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e005usually_2);
			break;
		case EFFECT_007:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e006good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e006good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e006bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e006bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e006usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e006usually_2);
			break;
		case EFFECT_008:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e007good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e007good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e007bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e007bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e007usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e007usually_2);
			break;
		case EFFECT_009:
			mGoodBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e008good_1);
			mGoodBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e008good_2);
			mBadBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e008bad_1);
			mBadBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e008bad_2);
			mUsuallyBitmap[0] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e008usually_1);
			mUsuallyBitmap[1] = BitmapFactory.decodeResource(view.getResources(), R.drawable.e008usually_2);
			break;
		}
	}
	
	/**
	 * _index must be 0 or 1, since any other value throws ArrayIndexOutOfBoundsException; the
	 * result is null if the type matched no case or finish has already run.
	 */
	public Bitmap getBadBitmap(int _index) {
		return mBadBitmap[_index];
	}
	
	/**
	 * Same index range and null cases as getBadBitmap.
	 */
	public Bitmap getGoodBitmap(int _index) {
		return mGoodBitmap[_index];
	}
	
	/**
	 * Same index range and null cases as getBadBitmap.
	 */
	public Bitmap getUsuallyBitmap(int _index) {
		return mUsuallyBitmap[_index];
	}
	
	public int getType(){
		return mType;
	}
	
	/**
	 * Recycles every loaded frame and clears its slot, so a second call only finds nulls and does
	 * nothing. Bitmaps handed out earlier by the getters are the same objects and are recycled
	 * too, so callers must not draw them afterwards.
	 */
	public void finish(){
		// The bound 2 matches the array length set in the constructor.
		for( int i = 0; i < 2; i++ ) {
			if( mGoodBitmap[i] != null ) {
				mGoodBitmap[i].recycle();
				mGoodBitmap[i] = null;
			}
			
			if( mUsuallyBitmap[i] != null ) {
				mUsuallyBitmap[i].recycle();
				mUsuallyBitmap[i] = null;
			}
			
			if( mBadBitmap[i] != null ) {
				mBadBitmap[i].recycle();
				mBadBitmap[i] = null;
			}
		}
	}
}
