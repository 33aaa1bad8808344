/*
 * Fades the screen by drawing a full-view black rectangle whose alpha a 5 ms timer steps by 5, and
 * shows or hides the parent's fade layout around it. startFade sets the mode and start alpha,
 * shows the layout and starts the timer. next runs on the Handler's thread and repaints after each
 * step. A combined mode turns into a single fade at the end of its first half and calls the
 * parent's execMessage with the stored code at full black or fully clear. setParentActivity must
 * come first.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fade Viewクラス
 */
public class FadeView extends View{

	Timer mTimer = null;
    Handler mHandler = new Handler();
    
    /**
     * Only FADE_NONE, FADE_IN_OUT and FADE_OUT_IN are public; the single fades run as the second
     * half of the combined ones.
     */
    public static final int FADE_NONE		= 0;
    private static final int FADE_IN			= 1;
    private static final int FADE_OUT		= 2;
    public static final int FADE_IN_OUT	= 3;
    public static final int FADE_OUT_IN	= 4;
    
    private static final int FADE_SPEED		= 5;
    
    private int			mFadeType = FADE_NONE;
    private int         mFadeCounter = 0;
    private int         mMessageID = -1;
    private PokeTapActivity mParentActivity = null;
    private Paint       mPaint = new Paint();
    private boolean     mIsFading = false;

    public FadeView (Context context) {
        super(context);
    }

    public FadeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    public void startFade(int fadeType, int code){

    	// Cancels any running timer first, so a restarted fade is driven by one timer only.
    	stopTimer();

    	mFadeType = fadeType;
    	mMessageID = code;
        mIsFading = true;

        mPaint.setStyle(Paint.Style.FILL);

    	// FADE_NONE or any other value keeps the old counter and makes every tick do nothing, so
    	// the layout stays shown and getFading stays true.
    	if( fadeType == FADE_IN ){
    		mFadeCounter = 0;
    	}else if( fadeType == FADE_IN_OUT ){
            mFadeCounter = 0;
        }else if( fadeType == FADE_OUT ){
    		mFadeCounter = 255;
    	}else if( fadeType == FADE_OUT_IN ){
            mFadeCounter = 255;
        }

    	visibleLayout();

        //update timer (parent thread start)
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
    	}, 5, 5); // 5ms後にfirst calleed
    }
    
    private void stopTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stops the timer only; layout visibility and the fading flag stay as they are.
     */
    public void finish(){
        stopTimer();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw fade
        mPaint.setARGB(mFadeCounter, 0, 0, 0);
        // The counter is the black fill's alpha: 0 leaves the view clear and 255 covers it.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    public void setParentActivity(PokeTapActivity act){
        mParentActivity = act;
    }
    
    private void next(){

        // フェードイン
        if( mFadeType == FADE_IN ){
            // The counter steps by 5 every 5 ms tick. Going from 0 to 255 takes 51 ticks, about
            // 0.26 s, and the fade ends on the tick after that.
            if( mFadeCounter >= 255 ){
                mFadeType = FADE_NONE;
                stopTimer();
                invisibleLayout();
            }else{
                mFadeCounter+=FADE_SPEED;
                invalidate();
            }
        // フェードアウト
        }else if( mFadeType == FADE_OUT ){
            if( mFadeCounter <= 0 ){
                mFadeType = FADE_NONE;
                stopTimer();
                invisibleLayout();
            }else{
                mFadeCounter-=FADE_SPEED;
                invalidate();
            }
        // フェードイン→アウト
        }else if( mFadeType == FADE_IN_OUT ){
            if( mFadeCounter >= 255 ){
                mFadeCounter = 255;
                mFadeType = FADE_OUT;
                // Runs once at full black; the timer keeps going, so the next tick starts
                // clearing.
                mParentActivity.execMessage(mMessageID);
            }else{
                mFadeCounter+=FADE_SPEED;
                invalidate();
            }
        // フェードアウト→イン
        }else if( mFadeType == FADE_OUT_IN ){
            if( mFadeCounter <= 0 ){
                mFadeCounter = 0;
                mFadeType = FADE_IN;
                // Runs once with the screen clear; the next tick starts darkening again, and the
                // layout hides after the alpha reaches 255.
                mParentActivity.execMessage(mMessageID);
            }else{
                mFadeCounter-=FADE_SPEED;
                invalidate();
            }
        }
        
    }
    
	public void invisibleLayout(){
		ViewGroup layout = (ViewGroup)mParentActivity.findViewById(R.id.FadeFrameLayout);
		layout.setVisibility(View.INVISIBLE);
        // Cleared only here, so getFading stays true from startFade until a final single fade
        // ends.
        mIsFading = false;
	}

	public void visibleLayout(){
		ViewGroup layout = (ViewGroup)mParentActivity.findViewById(R.id.FadeFrameLayout);
		layout.setVisibility(View.VISIBLE);
	}

	public boolean getFading(){
		return mIsFading;
	}
	
}
