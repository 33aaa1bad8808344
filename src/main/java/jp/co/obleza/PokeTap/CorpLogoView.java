/*
 * Plays a two-step logo fade and then swaps to the title layout. setParentActivity must come
 * before init, because init looks up both images through that activity. init starts a daemon timer
 * that posts next to the Handler every 10 ms, so next runs on the thread that built the view. Each
 * step counts mFadeCounter from 255 down past zero. After the second step, finish stops the timer
 * and shows the title layout in place of the logo layout.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * LOGO Viewクラス
 */

public class CorpLogoView extends View{

    private static final int MAX_FADE_COUNTER = 255;
    private ImageView       mBG01;
    private ImageView       mBG02;
    /**
     * Doubles as the alpha of the image fading in the current step; mDrawIndex is that step, 0 or
     * 1.
     */
    private int             mFadeCounter = MAX_FADE_COUNTER;
    private int             mDrawIndex = 0;
    private PokeTapActivity mParentActivity = null;

    Timer mTimer = null;
    Handler mHandler = new Handler();

	public CorpLogoView(Context context) {
		super(context);
	}

    public CorpLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CorpLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


	public void setParentActivity(PokeTapActivity act){
		mParentActivity = act;
	}

	public void init(){
        mBG01 = (ImageView)mParentActivity.findViewById(R.id.bg_corp01_image_view);
        mBG02 = (ImageView)mParentActivity.findViewById(R.id.bg_corp02_image_view);

        mBG01.setAlpha(MAX_FADE_COUNTER);
        mBG02.setAlpha(0);

        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        next();
                    }
                });
            }
        }, 10, 10);
	}
	
	private void next(){
	    mFadeCounter--;
	    // A step lasts 256 ticks, from 254 down to -1, so about 2.6 s at 10 ms per tick.
	    if(mFadeCounter < 0){
            if(mDrawIndex == 0){
                mBG01.setAlpha(0);
                // The second image becomes fully opaque here and then fades out during step 1.
                mBG02.setAlpha(MAX_FADE_COUNTER);
            }
            if(mDrawIndex == 1){
                mBG01.setAlpha(0);
                finish();
            }
	        mFadeCounter = MAX_FADE_COUNTER;
	        mDrawIndex++;
	    }else{
            if(mDrawIndex == 0){
                mBG01.setAlpha(mFadeCounter);
            }
            if(mDrawIndex == 1){
                mBG02.setAlpha(mFadeCounter);
            }
	    }
	}
	
	private void finish(){
	    if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
	    }
        ViewGroup layout;
        layout = (ViewGroup)mParentActivity.findViewById(R.id.titleFrameLayout);
        layout.setVisibility(View.VISIBLE);
        layout = (ViewGroup)mParentActivity.findViewById(R.id.CorpLogoFrameLayout);
        layout.setVisibility(View.INVISIBLE);
	}
	
}
