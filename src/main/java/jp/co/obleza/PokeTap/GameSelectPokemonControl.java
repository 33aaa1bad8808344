/*
 * Runs the selection and result screen. The constructor finds and sizes the views, loads two band
 * bitmaps and registers this object as click listener on twelve icons. A click copies that icon's
 * picture to the large selected view, marks only that icon as selected, records its 1-based number
 * and starts a blink. startTimer sends a 10 ms tick through mHandler to next(), which fades the
 * selected image during a blink and scrolls the band while a rank-in is active. Callers set the
 * score digits and rank images through validScore and changeModeEasy/Hard, and finish stops the
 * timer and releases the bitmaps.
 */
package jp.co.obleza.PokeTap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class GameSelectPokemonControl implements View.OnClickListener{
	
	/**
	 * Length of a blink in timer ticks, so at the 10 ms period a blink is nominally 60 × 10 = 600
	 * ms.
	 */
	private static final int BLINK_MAX_COUNTER = 60;
	
	/**
	 * 1-based number of the chosen icon. It stays 1 until a click changes it.
	 */
	private int mSelectedRankInPokemonNo = 1;
	/**
	 * Index i holds the icon whose picture is p01 + i in onClick, so index 0 maps to p01 and index
	 * 11 to p12.
	 */
	SelectIconRadioButton[] mSelectIcons = new SelectIconRadioButton[12];
	PokeTapActivity mParentActivity = null;
	Timer mTimer = null;
	Handler mHandler = new Handler();
	/**
	 * Ticks left in the current blink. next only acts when this is above 0, so both -1 and 0 mean
	 * no blink.
	 */
	private int mBlinkCounter = -1;
	/**
	 * Alpha for the next blink tick. It runs 255, 245, … 25, then wraps back to 255.
	 */
	private int mAlphaCounter = 255;
	private Bitmap mBandEasyBitmap = null;
	private Bitmap mBandHardBitmap = null;
	/**
	 * While true, next scrolls the band one step per tick. rankin sets it and rankout clears it.
	 */
	private boolean mIsNewRankActive = false;

	// 得点
	ImageView mScore_100_00, mScore_010_00, mScore_001_00, mScore_000_10, mScore_000_01;
	ImageView mScoreDot;
	// 結果表示
	TextView mSelecetModeTextView;
	LineBandImageView mSelectModeLineImageView;
	ImageView mSelectModeRankImageView;
	SelectIconRadioButton mSelectPokemonImageView;

	/**
	 * Must run once the activity's layout holds every looked-up id, because each findViewById
	 * result is cast and used at once.
	 */
	public GameSelectPokemonControl(PokeTapActivity act){
		mParentActivity = act;

		DisplayMetrics dm = new DisplayMetrics();
		mParentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// BG
		mBandEasyBitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.rank_in_line_e);
		mBandHardBitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.rank_in_line_h);

		mScore_100_00 = (ImageView)act.findViewById(R.id.select_score_num_100_00_image_view);
		mScore_010_00 = (ImageView)act.findViewById(R.id.select_score_num_010_00_image_view);
		mScore_001_00 = (ImageView)act.findViewById(R.id.select_score_num_001_00_image_view);
		mScore_000_10 = (ImageView)act.findViewById(R.id.select_score_num_000_10_image_view);
		mScore_000_01 = (ImageView)act.findViewById(R.id.select_score_num_000_01_image_view);
		mScoreDot = (ImageView)act.findViewById(R.id.select_score_num_comma_image_view);
		// 結果表示
		mSelecetModeTextView = (TextView)act.findViewById(R.id.select_pokemon_mode_text_view);
		mSelectModeLineImageView = (LineBandImageView)act.findViewById(R.id.select_pokemon_line_image_view);
		mSelectModeRankImageView = (ImageView)act.findViewById(R.id.select_pokemon_rank_image_view);
		// ポケモン
		mSelectPokemonImageView = (SelectIconRadioButton)act.findViewById(R.id.selected_pokemon_image_view);

		// The selected view is a square one sixth of the screen width, e.g. 80 × 80 on a 480 px
		// wide screen.
		ViewGroup.LayoutParams params = mSelectPokemonImageView.getLayoutParams();
		params.width = dm.widthPixels / 6;
		params.height = dm.widthPixels / 6;
		
		// Margin
		Display disp = mParentActivity.getWindowManager().getDefaultDisplay();
		// The height above 430 is clamped to 0..100 and then cut to 20%, so the top margin ends up
		// between 0 and 20 px. For example, a height of 480 gives 50 and then 10 px.
		int margin = disp.getHeight() - 430;
		
		if(margin < 0)margin = 0;
		else if(margin > 100)margin = 100;
		
		margin = margin * 20 / 100;

        // All three rows share one LayoutParams object, so each gets the same top margin and
        // centering.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(0, margin, 0, 0);
        lparam.gravity = Gravity.CENTER;
        LinearLayout la0, la1, la2;
		la0 = (LinearLayout)act.findViewById(R.id.linearLayout6);
		la1 = (LinearLayout)act.findViewById(R.id.linearLayout8);
		la2 = (LinearLayout)act.findViewById(R.id.linearLayout9);
        la0.setLayoutParams(lparam);
        la1.setLayoutParams(lparam);
        la2.setLayoutParams(lparam);

		mSelectIcons[0] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view01);
		mSelectIcons[1] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view02);
		mSelectIcons[2] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view03);
		mSelectIcons[3] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view04);
		mSelectIcons[4] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view05);
		mSelectIcons[5] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view06);
		mSelectIcons[6] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view07);
		mSelectIcons[7] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view08);
		mSelectIcons[8] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view09);
		mSelectIcons[9] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view10);
		mSelectIcons[10] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view11);
		mSelectIcons[11] = (SelectIconRadioButton)act.findViewById(R.id.select_pokemon_image_view12);

		// Each icon becomes a square one fifth of the screen width, e.g. 96 px on a 480 px screen.
		for(int i = 0 ; i < 12; i++){
			mSelectIcons[i].setOnClickListener(this);
			params = mSelectIcons[i].getLayoutParams();
			params.width = dm.widthPixels / 5;
			params.height = dm.widthPixels / 5;
		}
	}

	/**
	 * Cancelling first means only one timer feeds next at a time. The Timer(true) thread is a
	 * daemon, and posting through mHandler runs next() on the thread that built this object rather
	 * than on the timer thread.
	 */
	public void startTimer(){
		cancelTimer();
		
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Read once: finish() may null the field while this tick runs.
				Handler handler = mHandler;
				if(handler != null) handler.post(new Runnable() {
					@Override
					public void run() {
						next();
					}
				});
			}
		}, 10, 10);
	}
	
	
	public void cancelTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Blink step: apply the current alpha, then lower it by 10, wrapping to 255 once it reaches 15
	 * or less. When the counter hits zero, the selected view and all twelve icons are set back to
	 * opaque and redrawn.
	 */
	private void next(){
		if(mBlinkCounter > 0){
			mSelectPokemonImageView.setAlpha(mAlphaCounter);
			mAlphaCounter -= 10;
			if(mAlphaCounter <= 15){
				mAlphaCounter = 255;
			}
			
			mBlinkCounter--;
			if(mBlinkCounter == 0){
				mSelectPokemonImageView.setAlpha(255);
				for(int i = 0; i < 12; i++){
					mSelectIcons[i].setAlpha(255);
					mSelectIcons[i].invalidate();
				}
			}
		}

		if(mIsNewRankActive){
			mSelectModeLineImageView.move();
			mSelectModeLineImageView.invalidate();
		}
	}
	
	/**
	 * GAME_MODE_EASY picks the easy band; any other value picks the hard band.
	 */
	public void rankin(int mode){
		// The line view draws nothing while it holds null, so handing it a bitmap is what makes
		// the band appear.
		mIsNewRankActive = true;
		if(mode == PokeTapActivity.GAME_MODE_EASY){
			mSelectModeLineImageView.setBandBitmap(mBandEasyBitmap);
		}else{
			mSelectModeLineImageView.setBandBitmap(mBandHardBitmap);
		}
	}
	
	/**
	 * A null band stops both drawing and LineBandImageView.move, which skips its work on null.
	 */
	public void rankout(){
		mIsNewRankActive = false;
		mSelectModeLineImageView.setBandBitmap(null);
	}
	
	/**
	 * Calling this during a blink restarts it at the full 60 ticks from opaque.
	 */
	private void startBlink(){
		mBlinkCounter = BLINK_MAX_COUNTER;
		mAlphaCounter = 255;
	}
	
	/**
	 * The Integer is unboxed to a string resource id, so passing null throws NullPointerException.
	 * The score dot image is also reset here.
	 */
	public void setResultModeString(Integer resid){
		mSelecetModeTextView.setText(resid);
		mScoreDot.setImageResource(R.drawable.sc_dot_s);
	}

	public void changeModeEasy(int rank){
		mSelectModeLineImageView.setImageResource(R.drawable.ranking_line_e);

		// Rank codes other than RANK_A..RANK_S leave the previous rank image in place.
		mSelectPokemonImageView.setMode(PokeTapActivity.GAME_MODE_EASY);
		// Only the codes RANK_A..RANK_S change the rank image; any other value leaves the previous
		// image shown.
		switch (rank) {
		case ScoreManager.RANK_A:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_a_e_s);
			break;
		case ScoreManager.RANK_B:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_b_e_s);
			break;
		case ScoreManager.RANK_C:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_c_e_s);
			break;
		case ScoreManager.RANK_D:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_d_e_s);
			break;
		case ScoreManager.RANK_S:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_s_e_s);
			break;
		}
	}
	
	/**
	 * Same steps as changeModeEasy, but with the hard line and rank images. An unknown rank also
	 * keeps the previous image.
	 */
	public void changeModeHard(int rank){
		mSelectModeLineImageView.setImageResource(R.drawable.ranking_line_h);
		
		mSelectPokemonImageView.setMode(PokeTapActivity.GAME_MODE_HARD);
		switch(rank){
		case ScoreManager.RANK_A:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_a_h_s);
			break;
		case ScoreManager.RANK_B:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_b_h_s);
			break;
		case ScoreManager.RANK_C:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_c_h_s);
			break;
		case ScoreManager.RANK_D:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_d_h_s);
			break;
		case ScoreManager.RANK_S:
			mSelectModeRankImageView.setImageResource(R.drawable.rank_s_h_s);
			break;
		}
	}
	
	/**
	 * The score is read as hundredths and split into i = whole part and j = two decimals. For
	 * example, 12345 gives i = 123 and j = 45 and shows 1 2 3 . 4 5, while 512 hides both upper
	 * digits and shows 5.12.
	 */
	public void validScore(int score){
		int i = score/100;
		int j = score%100;
		mScoreDot.setImageResource(R.drawable.sc_dot_s);

		if((i/100) > 0){
			mScore_100_00.setVisibility(ImageView.VISIBLE);
			setNumberImage(mScore_100_00, (i/100)); // 100
		}else{
			mScore_100_00.setVisibility(ImageView.GONE);
		}
		
		if((i/10) > 0){
			mScore_010_00.setVisibility(ImageView.VISIBLE);
			setNumberImage(mScore_010_00, ((i/10)%10)); // 010
		}else{
			mScore_010_00.setVisibility(ImageView.GONE);
		}
		
		// The units digit and both decimals are always shown and fall back to zero, so a score of
		// 0 reads 0.00.
		if(i > 0){
			setNumberImage(mScore_001_00, i % 10); // 001
		}else{
			setNumberImage(mScore_001_00, 0);
		}
	
		if(j >= 10){
			setNumberImage(mScore_000_10, (j/10)%10); // 000.10
		}else{
			setNumberImage(mScore_000_10, 0);
		}

		if(j > 0){
			setNumberImage(mScore_000_01, j % 10); // 000.01
		}else{
			setNumberImage(mScore_000_01, 0);
		}
	}
	
	/**
	 * Digits 1..9 get their own image, and every other value falls to the zero image.
	 */
	private void setNumberImage(ImageView iv, int num){
		switch (num) {
		case 1:
			iv.setImageResource(R.drawable.sc_1_s);
			break;
		case 2:
			iv.setImageResource(R.drawable.sc_2_s);
			break;
		case 3:
			iv.setImageResource(R.drawable.sc_3_s);
			break;
		case 4:
			iv.setImageResource(R.drawable.sc_4_s);
			break;
		case 5:
			iv.setImageResource(R.drawable.sc_5_s);
			break;
		case 6:
			iv.setImageResource(R.drawable.sc_6_s);
			break;
		case 7:
			iv.setImageResource(R.drawable.sc_7_s);
			break;
		case 8:
			iv.setImageResource(R.drawable.sc_8_s);
			break;
		case 9:
			iv.setImageResource(R.drawable.sc_9_s);
			break;
		default:
			iv.setImageResource(R.drawable.sc_0_s);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Restoring opacity first keeps a blink that is cut short from leaving the view faded.
		mSelectPokemonImageView.setAlpha(255);
		mSelectPokemonImageView.invalidate();

		// The clicked icon gets its picture, the selected mark, its number and a new blink, and
		// every other icon is unselected. The sound plays on every click.
		for(int i = 0; i < 12; i++){
			if(v == mSelectIcons[i]){
				switch (i) {
				case 0:
					mSelectPokemonImageView.setImageResource(R.drawable.p01);
					break;
				case 1:
					mSelectPokemonImageView.setImageResource(R.drawable.p02);
					break;
				case 2:
					mSelectPokemonImageView.setImageResource(R.drawable.p03);
					break;
				case 3:
					mSelectPokemonImageView.setImageResource(R.drawable.p04);
					break;
				case 4:
					mSelectPokemonImageView.setImageResource(R.drawable.p05);
					break;
				case 5:
					mSelectPokemonImageView.setImageResource(R.drawable.p06);
					break;
				case 6:
					mSelectPokemonImageView.setImageResource(R.drawable.p07);
					break;
				case 7:
					mSelectPokemonImageView.setImageResource(R.drawable.p08);
					break;
				case 8:
					mSelectPokemonImageView.setImageResource(R.drawable.p09);
					break;
				case 9:
					mSelectPokemonImageView.setImageResource(R.drawable.p10);
					break;
				case 10:
					mSelectPokemonImageView.setImageResource(R.drawable.p11);
					break;
				case 11:
					mSelectPokemonImageView.setImageResource(R.drawable.p12);
					break;
				default:
					break;
				}
				mSelectIcons[i].setSelected();
				// Stored 1-based so the number lines up with p01..p12.
				mSelectedRankInPokemonNo = i+1;
				startBlink();
			}else{
				mSelectIcons[i].setUnSelected();
			}
		}
		
		mParentActivity.playSE(SoundEffectManager.SE_SS4);
	}
	
	public int selectedPokemonNumber(){
		return mSelectedRankInPokemonNo;
	}

	/**
	 * Order matters here. Cancelling stops new ticks, clearing the queue drops ticks already
	 * posted, and nulling mHandler makes a tick that is running at that moment skip its post. Both
	 * band bitmaps are recycled afterwards.
	 */
	public void finish(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		mBandEasyBitmap.recycle();
		mBandEasyBitmap = null;
		mBandHardBitmap.recycle();
		mBandHardBitmap = null;
	}
}
