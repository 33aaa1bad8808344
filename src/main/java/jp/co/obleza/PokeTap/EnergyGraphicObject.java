/*
 * Holds one energy sprite's timing and two separate motions. In the main game it moves right on a
 * track placed from a sound's playback position. In the mini game it falls, using its own
 * coordinates and speed. turnVertical picks a column, a start height and a fall speed,
 * updateMiniPositionY advances the fall, and tapMiniGamePosition tests hits against that falling
 * box. Each game's tap flag records one hit until resetTap clears them.
 */
package jp.co.obleza.PokeTap;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * エナジーのグラフィックオブジェクトクラス
 */
public class EnergyGraphicObject extends GraphicObject {

	private static final int OFFSET_X = -20;
	private int					mSpeedX = 150;
	private int					mSpeedY = 155;
	private float				mBeginTime = 0.0f;
	private float				mEndTime = 0.0f;
	boolean						mTappedMiniGame = false;
	boolean						mTappedMainGame = false;
	boolean						mIsHorizontalMoving = false;
	private int                 mTurnVirticalOffsetY = -80;
	private int                 mType = 0;
    private float               mDefaultSize = 0f;

	protected Coordinates       mMiniGameCoord;
	protected Speed             mMiniGameSpeed;

    public EnergyGraphicObject(final Bitmap bmp, float beginTime, float endTime, int type) {
        // super
        super(bmp);
        // For example, a bitmap 100 px wide gives a default size of 37.
        mDefaultSize = (float)(bmp.getWidth()*0.37);
        mMiniGameCoord = new Coordinates();
        mMiniGameSpeed = new Speed();
        mBeginTime = beginTime;
        mEndTime = endTime;
        mType = type;
        resetMainGamePosition();
    }

    /**
     * Only mSpeedX changes here; the speed used for movement takes the new value on the next
     * turnHorizontal or resetMainGamePosition.
     */
    public void setMainSpeedX(int speed){
    	mSpeedX = speed;
    }
    
    public void setMainSpeedXByBuildModel(DisplayMetrics dm){
		float density = dm.scaledDensity;
		float x = dm.widthPixels;

    	// For example, a width of 480 px at scaled density 1.5 gives (int)(480*1.5*0.275) = 198.
    	mSpeedX = (int)(x*density*0.275f);
    	// One model string overrides the computed value with a fixed 132.
    	if(Build.MODEL.compareTo("IS03")==0)	mSpeedX = 132;
		
    }
    
    public boolean getHorizontalMoving(){
        return mIsHorizontalMoving;
    }

    public void startHorizontalMoving(){
        mIsHorizontalMoving = true;
    }

    public float getBeginMoveTime(){
        return mBeginTime-2.0f;
    }
    // エナジーをスタート位置にセット
    public void resetMainGamePosition()
    {
        getCoordinates().setX(OFFSET_X);
        getCoordinates().setY(26);
        turnHorizontal();
    }

    // 横移動モードにする
    public void turnHorizontal(){
		getSpeed().setXDirection(1);
		getSpeed().setYDirection(0);
		getSpeed().setX(mSpeedX);
		getSpeed().setY(0);
	}

	// 縦移動・ミニゲームアニメーションにする
    public void turnVertical(int n, int screen_width, int gameMode){
        Random rand = new Random();
        // Uses column n%4 of five equal slices, adds a random 0 to slice-1, and subtracts a
        // quarter of the bitmap width; e.g. width 500 and n 6 give 200 plus 0..99 minus that
        // quarter. A width under 5 makes nextInt throw.
        mMiniGameCoord.setX(((n%4)*screen_width/5 + rand.nextInt(screen_width/5) - getGraphic().getBitmap().getWidth()/4));
        // Each block of ten n values starts 160 px higher than -80, plus a random 0 to twice the
        // bitmap height minus one; e.g. n 23 starts at -400 plus that jitter.
        mMiniGameCoord.setY(mTurnVirticalOffsetY - (n/10)*160 + rand.nextInt(getGraphic().getBitmap().getHeight()*2));
        mMiniGameSpeed.setX(0);
        // The base fall speed is 155, 165 or 175.
        mMiniGameSpeed.setY(mSpeedY + rand.nextInt(3)*10);
        // In hard mode, one drop in five replaces the random extra with a fixed +130.
        if (gameMode == PokeTapActivity.GAME_MODE_HARD)	// 速度調整
        {
	        if (rand.nextInt(5)==0)
	        {
	        	mMiniGameSpeed.setY(mSpeedY + 130);
	        }
        }
        mMiniGameSpeed.setXDirection(0);
        mMiniGameSpeed.setYDirection(1);
        mTappedMiniGame = false;
    }
    
    public void updateMiniPositionY(float delta){
        mMiniGameCoord.setY(mMiniGameCoord.getY() + (mMiniGameSpeed.getY() * delta));
    }

    //------------------------------------------------------------------
    // エナジーを移動させる
    // delta : どれくらい移動するか
    //------------------------------------------------------------------
    public void updateMainPositionX(float delta){
		final int pos = PokeTapActivity.getCurrentPositonIerukanaSound();
		
		// The result is x = speed*(pos/1000 - mBeginTime + 1.85); e.g. speed 150, begin 10 and pos
		// 9000 give 150*0.85 = 127.5.
		float posf = (float)pos*_speed.getX()*0.001f;
		float posf2 = mBeginTime*_speed.getX();
		_coordinates.setX(posf-posf2+1.85f*_speed.getX());
    }

    public Speed getMiniGameSpeed()
    {
        return mMiniGameSpeed;
    }

    public Coordinates getMiniGameCoordinates()
    {
        return mMiniGameCoord;
    }

    public float getEndTime(){
    	return mEndTime;
    }

    //エナジーがタップ範囲内にあるかどうかのチェック
    public boolean tapMiniGamePosition( float x, float y )
    {
        // Type 9 never counts as a mini-game hit.
        if(mType == 9){
            return false;
        }

    	if ( mTappedMiniGame )
    		return false;

        // The box is half-open, from the mini-game position across the bitmap size; a hit sets the
        // flag, so later taps on the same drop miss.
        if ( x >= mMiniGameCoord.getX() && x < mMiniGameCoord.getX()+getGraphic().getBitmap().getWidth() &&
        		y >= mMiniGameCoord.getY() && y < mMiniGameCoord.getY()+getGraphic().getBitmap().getHeight() )
        {
        	if (! mTappedMiniGame )
        	{
        		mTappedMiniGame = true;
        		return true;
        	}
        }
        
        return false;
    }

    //メインゲームでタップされたことを記録する
    public void tapMainGamePosition()
    {
        synchronized(this)
        {
            // Written and read under the same lock as checkTappedMainGame, so a tap made on
            // another thread is seen there.
            mTappedMainGame = true;
        }
    }
    
    public boolean checkTappedMiniGame(){
    	return mTappedMiniGame;
    }

    public boolean checkTappedMainGame()
    {
    	synchronized(this)
    	{
    		return mTappedMainGame;
    	}
    }
    
    public void resetTap()
    {
    	mTappedMainGame = false;
    	mTappedMiniGame = false;
    	mIsHorizontalMoving = false;
    }
    
    public float energyScaleOffsetF(float now_time){
        float diff_time = now_time -  mBeginTime;
        float size = 0;
        // Only within 0.2 s either side of the begin time, with -0.2 excluded, and the size peaks
        // at 20 at the begin time; e.g. a diff of 0.1 gives 5*0.1 = 0.5, squared 0.25, size 15.
        if((diff_time <= 0.2f) &&  (diff_time > -0.2f)){
            diff_time = 5*diff_time; // 0.2秒を 1秒の幅にする
            diff_time = diff_time * diff_time; // 0～1
            size = 20*(1-diff_time);
        }
        return size;
    }

    public float energyDefaultSizeF(){
        return mDefaultSize;
    }
    
    public int getType(){
    	return mType;
    }
}
