/*
 * Controls the score area of the result screen. The constructor looks up its views from the
 * activity and decodes two band bitmaps. The other methods set digit, mode and rank images on
 * request and animate a rank-in band. rankin picks the easy or hard band and sets the animation
 * flag. While that flag is set, the 10 ms timer from startTimer calls next on the Handler's
 * thread, and next moves and redraws the band view. finish releases the timer, the Handler and
 * both bitmaps.
 */
package jp.co.obleza.PokeTap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ゲーム結果画面のスコア周りのUIを制御
 */

public class GameResultControl {

    Timer mTimer = null;
    Handler mHandler = new Handler();

    /**
     * Digit views for the hundreds, tens and ones of the whole part, then the tenths and
     * hundredths after mScoreDot, as validScore fills them.
     */
    ImageView mScore_100_00;
    ImageView mScore_010_00;
    ImageView	mScore_001_00;
    ImageView	mScore_000_10;
    ImageView	mScore_000_01;
    ImageView	mScoreDot;
    
    TextView	mResultModeTextView;
    LineBandImageView	mResultModeLineImageView;
	ImageView	mResultModeRankImageView;
	ImageView mResultLevelIconView;
    
    private Bitmap mBandEasyBitmap = null;
    private Bitmap mBandHardBitmap = null;
	/**
	 * The band animates on timer ticks only while this is true.
	 */
	private boolean mIsNewRankActive = false;
	
	public GameResultControl(PokeTapActivity act){
		mBandEasyBitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.rank_in_line_e);
		mBandHardBitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.rank_in_line_h);

		mScore_100_00 = (ImageView)act.findViewById(R.id.result_score_num_100_00_image_view);
		mScore_010_00 = (ImageView)act.findViewById(R.id.result_score_num_010_00_image_view);
		mScore_001_00 = (ImageView)act.findViewById(R.id.result_score_num_001_00_image_view);
		mScore_000_10 = (ImageView)act.findViewById(R.id.result_score_num_000_10_image_view);
		mScore_000_01 = (ImageView)act.findViewById(R.id.result_score_num_000_01_image_view);
		mScoreDot = (ImageView)act.findViewById(R.id.result_score_num_comma_image_view);

		mResultModeTextView = (TextView)act.findViewById(R.id.result_mode_text_view);
		mResultModeLineImageView = (LineBandImageView)act.findViewById(R.id.result_mode_line_image_view);
		mResultModeRankImageView = (ImageView)act.findViewById(R.id.result_mode_rank_image_view);
		mResultLevelIconView = (ImageView)act.findViewById(R.id.result_level_icon_view);

	}
	
	/**
	 * このクラスが持つリソースを解放する
	 */
	public void finish(){
	    // Call only once. Afterwards mHandler and both bitmaps are null, so a second finish throws
	    // NullPointerException and a restarted timer posts nothing.
	    if(mTimer != null){
	        mTimer.cancel();
	        mTimer = null;
	    }
	    // Drops next runnables already posted, so none runs after the bitmaps are recycled.
	    mHandler.removeCallbacksAndMessages(null);
	    mHandler = null;
	    mBandEasyBitmap.recycle();
	    mBandEasyBitmap = null;
	    mBandHardBitmap.recycle();
	    mBandHardBitmap = null;
	}

	public void startTimer(){

		// Cancels a running timer first, so repeated calls never stack ticks.
		cancelTimer();

		//update timer (parent thread start)
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        // Read once: finish() may null the field while this tick runs.
		        Handler handler = mHandler;
		        if(handler != null) handler.post(new Runnable() {
		            public void run() {
		                next();
		            }
		        });
		    }
		}, 10, 10); // 10ms後にfirst calleed
	}

	public void cancelTimer(){
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
	}
	
    private void next(){

    	// NEWランクバンド移動中である。
    	if(mIsNewRankActive){

    		// move advances the band and invalidate redraws it; nothing happens before rankin or
    		// after rankout.
    		mResultModeLineImageView.move();
    		mResultModeLineImageView.invalidate();
    	}
    }

	
	/**
	 * ランクインした時に呼ばれる
	 */
	public void rankin(int gameMode){
		
		mIsNewRankActive = true;
		
		// GAME_MODE_EASY uses the easy band, and any other mode uses the hard band.
		if(gameMode == PokeTapActivity.GAME_MODE_EASY){
			mResultModeLineImageView.setBandBitmap(mBandEasyBitmap);
		}else{
			mResultModeLineImageView.setBandBitmap(mBandHardBitmap);
		}
	}
	
	/**
	 * ランクインが無かった場合
	 */
	public void rankout(){
		mIsNewRankActive = false;
		// Also drops the band bitmap chosen by rankin.
		mResultModeLineImageView.setBandBitmap(null);
	}
	
	public void setResultModeString(Integer code)
	{
		// code is unboxed to an int string resource id, so a null code throws
		// NullPointerException.
		mResultModeTextView.setText(code);
		mScoreDot.setImageResource(R.drawable.sc_dot);
	}

	/**
	 * 画像を　Easyに変更
	 */
	public void changeModeEasy(int code)
	{
		mResultModeLineImageView.setImageResource(R.drawable.ranking_line_e);
		mResultLevelIconView.setImageResource(R.drawable.lv_e);

		// Codes RANK_A to RANK_D and RANK_S pick their image. Any other code leaves the previous
		// rank image in place.
		switch(code){
		case ScoreManager.RANK_S :
			mResultModeRankImageView.setImageResource(R.drawable.rank_s_e);
			break;
        case ScoreManager.RANK_A :
            mResultModeRankImageView.setImageResource(R.drawable.rank_a_e);
            break;
        case ScoreManager.RANK_B :
            mResultModeRankImageView.setImageResource(R.drawable.rank_b_e);
            break;
        case ScoreManager.RANK_C :
            mResultModeRankImageView.setImageResource(R.drawable.rank_c_e);
            break;
        case ScoreManager.RANK_D :
            mResultModeRankImageView.setImageResource(R.drawable.rank_d_e);
            break;
		}
		
	}

	/**
	 * 画像を　Hardに変更
	 */
	public void changeModeHard(int code)
	{
		mResultModeLineImageView.setImageResource(R.drawable.ranking_line_h);
		mResultLevelIconView.setImageResource(R.drawable.lv_h);

		// As in changeModeEasy, codes other than the five ranks keep the previous rank image.
		switch(code){
		case ScoreManager.RANK_S :
			mResultModeRankImageView.setImageResource(R.drawable.rank_s_h);
			break;
        case ScoreManager.RANK_A :
            mResultModeRankImageView.setImageResource(R.drawable.rank_a_h);
            break;
        case ScoreManager.RANK_B :
            mResultModeRankImageView.setImageResource(R.drawable.rank_b_h);
            break;
        case ScoreManager.RANK_C :
            mResultModeRankImageView.setImageResource(R.drawable.rank_c_h);
            break;
        case ScoreManager.RANK_D :
            mResultModeRankImageView.setImageResource(R.drawable.rank_d_h);
            break;
		}
		
	}

	/**
	 * スコアを　表示
	 */
	public void validScore(int score)
	{
		int num;
		int main_score = 0;
		int sub_score = 0;
		// The score is read in hundredths: 12345 gives main 123 and sub 45, shown as 123.45.
		main_score = score/100;
		sub_score = score%100;
		
		mScoreDot.setImageResource(R.drawable.sc_dot);
		
		// Leading digits of the whole part are hidden with GONE when zero; e.g. 512 shows as 5.12.
		num = main_score/100;
		if(num>0){
			mScore_100_00.setVisibility(View.VISIBLE);
			setNumberImage(mScore_100_00, num);
		}else{
			mScore_100_00.setVisibility(View.GONE);
		}
		
		// The tens digit is main/10 minus hundreds*10, e.g. 123 gives 12 - 10 = 2; it shows
		// whenever main is 10 or more, so the 0 in 105 is drawn.
		num = main_score/10 - num*10;
		if(main_score/10>0){
			mScore_010_00.setVisibility(View.VISIBLE);
			setNumberImage(mScore_010_00, num);
		}else{
			mScore_010_00.setVisibility(View.GONE);
		}
		
		// The ones digit always shows, so a score under 100 reads as 0.xx.
		num = main_score - (main_score/10)*10;
		setNumberImage(mScore_001_00, num);
		
		// The tenths digit always shows, 0 included.
		num = sub_score/10;
		if(num>0){
			setNumberImage(mScore_000_10, num);
		}else{
			setNumberImage(mScore_000_10, 0);
		}

		num = sub_score - (sub_score/10)*10;
		setNumberImage(mScore_000_01, num);
		
	}

	/**
	 * 数値に対応する数字画像を設定する。
	 */
	private void setNumberImage(ImageView iv,int num){
		// default covers 0 and anything outside 1 to 9, so a hundreds value of 10 or more (scores
		// from 100000 up) and negative digits all draw as 0.
		switch(num){
		default :
			iv.setImageResource(R.drawable.sc_0);
			break;
		case 1 :
			iv.setImageResource(R.drawable.sc_1);
			break;
		case 2 :
			iv.setImageResource(R.drawable.sc_2);
			break;
		case 3 :
			iv.setImageResource(R.drawable.sc_3);
			break;
		case 4 :
			iv.setImageResource(R.drawable.sc_4);
			break;
		case 5 :
			iv.setImageResource(R.drawable.sc_5);
			break;
		case 6 :
			iv.setImageResource(R.drawable.sc_6);
			break;
		case 7 :
			iv.setImageResource(R.drawable.sc_7);
			break;
		case 8 :
			iv.setImageResource(R.drawable.sc_8);
			break;
		case 9 :
			iv.setImageResource(R.drawable.sc_9);
			break;
		}
	}
	
	
}
