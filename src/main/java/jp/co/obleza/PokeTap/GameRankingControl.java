/*
 * Drives the ranking screen. The constructor looks up its views, sizes buttons and spacers from
 * the display, and routes the easy tab, hard tab and share button to onClick. A tab click calls
 * changeGameMode, asks the parent activity to refresh the scores, then calls resetRanks to reload
 * the five rank grades and redraw them. A new-rank highlight is a band bitmap on one ranking line:
 * it appears when setNewRankIndex has marked a row and the mode shown equals the mode given to
 * setPlayngGameMode. While that flag is set, the 10 ms timer from startTimer moves and redraws all
 * five lines on the handler's thread.
 */
package jp.co.obleza.PokeTap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class GameRankingControl implements View.OnClickListener {

    /**
     * There are five slots, filled by resetRanks. Until then every slot holds RANK_A, which
     * changeRank draws as an A.
     */
    private int[] mRanks = {ScoreManager.RANK_A, ScoreManager.RANK_A, ScoreManager.RANK_A, ScoreManager.RANK_A, ScoreManager.RANK_A};
    
    /**
     * Set once in the constructor and used for window metrics, view lookups, rank queries, sound
     * effects and starting the share chooser.
     */
    private PokeTapActivity mParentActivity = null;
    /**
     * Mode in which the new rank was earned; changeGameMode shows the band only when the tab being
     * shown has this same mode.
     */
    private int mPlayingGameMode = PokeTapActivity.GAME_MODE_EASY;
    /**
     * 1-based row (1 to 5) that gets the band; any other value, including the initial 0, puts the
     * band on no row.
     */
    private int mNewRankIndex = 0;
    /**
     * Gates both the line animation in next() and the band in changeGameMode; rankin and
     * setNewRankIndex set it, and rankout and resetRankInActive clear it.
     */
    private boolean mIsNewRankActive = false;
    
    /**
     * Both bands are decoded once in the constructor and reused on every mode switch until finish
     * recycles them.
     */
    private Bitmap mBandEasyBitmap = null;
    private Bitmap mBandHardBitmap = null;
    
    /**
     * Non-null only between startTimer and the next cancelTimer or finish.
     */
    Timer mTimer = null;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object.
     */
    Handler mHandler = new Handler();

	/**
	 * Must run after the activity's layout is in place, because every view is found by id and the
	 * casts and getLayoutParams calls expect those views to exist.
	 */
	public GameRankingControl(PokeTapActivity act) {
		
		mParentActivity = act;
		
		DisplayMetrics dm = new DisplayMetrics();
		mParentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mBandEasyBitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.rank_in_line_e);
		mBandHardBitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.rank_in_line_h);

		// TWEET ボタン
		mTweetButton = (Button)act.findViewById(R.id.twitter_button);
		mTweetButton.setOnClickListener(this);
        
        int width, height;
        // The share button becomes a square one sixth of the screen width, for example 120 by 120
        // on a 720 px wide screen; its params object is changed in place rather than passed back
        // through setLayoutParams.
        width = dm.widthPixels / 6;
	    height = dm.widthPixels / 6;
	    ViewGroup.LayoutParams lp = mTweetButton.getLayoutParams();
	    lp.width = width;
	    lp.height = height;
	    
	    // スペーサー
		Display disp = mParentActivity.getWindowManager().getDefaultDisplay();
		// div is how far the screen height exceeds 430 px, clamped to 0 to 100: a height of 480
		// gives 50, a height of 1280 clamps to 100 and a height of 400 clamps to 0.
		int div = disp.getHeight() - (400 +30);
		// 0 ~ 100 に調整
		if (div < 0) {
			div = 0;
		}
		else if (div > 100){
			div = 100;
		}

	    // Each spacer gets 20% of div, so the five together never exceed div; with div 50 each is
	    // 10 px, and integer division makes div 4 give 0 px each.
	    int spacer1 = div * 20 / 100;
		int spacer2 = div * 20 / 100;
		int spacer3 = div * 20 / 100;
		int spacer4 = div * 20 / 100;
		int spacer5 = div * 20 / 100;
	    
	    View	line1 = act.findViewById(R.id.view4);
	    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, spacer1);
	    params1.setMargins(0, 0, 0, 0);
	    
	    View	line2 = act.findViewById(R.id.view5);
	    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, spacer2);
	    params2.setMargins(0, 0, 0, 0);
	    
	    View	line3 = act.findViewById(R.id.view6);
	    LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, spacer3);
	    params3.setMargins(0, 0, 0, 0);
	    
	    View	line4 = act.findViewById(R.id.View01);
	    LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, spacer4);
	    params4.setMargins(0, 0, 0, 0);

	    View	line5 = act.findViewById(R.id.view7);
	    LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, spacer5);
	    params5.setMargins(0, 0, 0, 0);

	    // The params are applied only after all five are built, so every spacer ends up with the
	    // same computed height.
	    line1.setLayoutParams(params1);
	    line2.setLayoutParams(params2);
	    line3.setLayoutParams(params3);
	    line4.setLayoutParams(params4);
	    line5.setLayoutParams(params5);

		// Rows are numbered 1 to 5 through the field suffixes; changeRankScore and
		// changePokemonIcon take 1-based rows, while changeRank takes 0-based indexes (0 maps to
		// mRankView1).
		mRankingLine1 = (LineBandImageView)act.findViewById(R.id.ranking_line_1_image_view);
		mRankingLine2 = (LineBandImageView)act.findViewById(R.id.ranking_line_2_image_view);
		mRankingLine3 = (LineBandImageView)act.findViewById(R.id.ranking_line_3_image_view);
		mRankingLine4 = (LineBandImageView)act.findViewById(R.id.ranking_line_4_image_view);
		mRankingLine5 = (LineBandImageView)act.findViewById(R.id.ranking_line_5_image_view);
		mRankingNo1 = (ImageView)act.findViewById(R.id.ranking_no_1_image_view);
		mRankingNo2 = (ImageView)act.findViewById(R.id.ranking_no_2_image_view);
		mRankingNo3 = (ImageView)act.findViewById(R.id.ranking_no_3_image_view);
		mRankingNo4 = (ImageView)act.findViewById(R.id.ranking_no_4_image_view);
		mRankingNo5 = (ImageView)act.findViewById(R.id.ranking_no_5_image_view);
		mIcon1 = (SelectIconRadioButton)act.findViewById(R.id.ranking_icon_1_image_view);
		mIcon2 = (SelectIconRadioButton)act.findViewById(R.id.ranking_icon_2_image_view);
		mIcon3 = (SelectIconRadioButton)act.findViewById(R.id.ranking_icon_3_image_view);
		mIcon4 = (SelectIconRadioButton)act.findViewById(R.id.ranking_icon_4_image_view);
		mIcon5 = (SelectIconRadioButton)act.findViewById(R.id.ranking_icon_5_image_view);
		mRankView1 = (ImageView)act.findViewById(R.id.ranking_score_1_num_rank_image_view);
		mRankView2 = (ImageView)act.findViewById(R.id.ranking_score_2_num_rank_image_view);
		mRankView3 = (ImageView)act.findViewById(R.id.ranking_score_3_num_rank_image_view);
		mRankView4 = (ImageView)act.findViewById(R.id.ranking_score_4_num_rank_image_view);
		mRankView5 = (ImageView)act.findViewById(R.id.ranking_score_5_num_rank_image_view);
		// Each row has three integer digit views, a separator view and two fraction digit views,
		// which validScore fills.
		mScore1_100_00 = (ImageView)act.findViewById(R.id.ranking_score_1_num_100_00_image_view);
		mScore1_010_00 = (ImageView)act.findViewById(R.id.ranking_score_1_num_010_00_image_view);
		mScore1_001_00 = (ImageView)act.findViewById(R.id.ranking_score_1_num_001_00_image_view);
		mScore1_000_10 = (ImageView)act.findViewById(R.id.ranking_score_1_num_000_10_image_view);
		mScore1_000_01 = (ImageView)act.findViewById(R.id.ranking_score_1_num_000_01_image_view);
		mScore1Dot = (ImageView)act.findViewById(R.id.ranking_score_1_num_comma_image_view);
		mScore2_100_00 = (ImageView)act.findViewById(R.id.ranking_score_2_num_100_00_image_view);
		mScore2_010_00 = (ImageView)act.findViewById(R.id.ranking_score_2_num_010_00_image_view);
		mScore2_001_00 = (ImageView)act.findViewById(R.id.ranking_score_2_num_001_00_image_view);
		mScore2_000_10 = (ImageView)act.findViewById(R.id.ranking_score_2_num_000_10_image_view);
		mScore2_000_01 = (ImageView)act.findViewById(R.id.ranking_score_2_num_000_01_image_view);
		mScore2Dot = (ImageView)act.findViewById(R.id.ranking_score_2_num_comma_image_view);
		mScore3_100_00 = (ImageView)act.findViewById(R.id.ranking_score_3_num_100_00_image_view);
		mScore3_010_00 = (ImageView)act.findViewById(R.id.ranking_score_3_num_010_00_image_view);
		mScore3_001_00 = (ImageView)act.findViewById(R.id.ranking_score_3_num_001_00_image_view);
		mScore3_000_10 = (ImageView)act.findViewById(R.id.ranking_score_3_num_000_10_image_view);
		mScore3_000_01 = (ImageView)act.findViewById(R.id.ranking_score_3_num_000_01_image_view);
		mScore3Dot = (ImageView)act.findViewById(R.id.ranking_score_3_num_comma_image_view);
		mScore4_100_00 = (ImageView)act.findViewById(R.id.ranking_score_4_num_100_00_image_view);
		mScore4_010_00 = (ImageView)act.findViewById(R.id.ranking_score_4_num_010_00_image_view);
		mScore4_001_00 = (ImageView)act.findViewById(R.id.ranking_score_4_num_001_00_image_view);
		mScore4_000_10 = (ImageView)act.findViewById(R.id.ranking_score_4_num_000_10_image_view);
		mScore4_000_01 = (ImageView)act.findViewById(R.id.ranking_score_4_num_000_01_image_view);
		mScore4Dot = (ImageView)act.findViewById(R.id.ranking_score_4_num_comma_image_view);
		mScore5_100_00 = (ImageView)act.findViewById(R.id.ranking_score_5_num_100_00_image_view);
		mScore5_010_00 = (ImageView)act.findViewById(R.id.ranking_score_5_num_010_00_image_view);
		mScore5_001_00 = (ImageView)act.findViewById(R.id.ranking_score_5_num_001_00_image_view);
		mScore5_000_10 = (ImageView)act.findViewById(R.id.ranking_score_5_num_000_10_image_view);
		mScore5_000_01 = (ImageView)act.findViewById(R.id.ranking_score_5_num_000_01_image_view);
		mScore5Dot = (ImageView)act.findViewById(R.id.ranking_score_5_num_comma_image_view);
		
		// EASY ボタン
		mTabEasyButton = (ImageButton)act.findViewById(R.id.ranking_tab_easy_button);
        // Each tab is given half the screen width so the two share one row, for example 360 px
        // each on a 720 px screen.
        lp = mTabEasyButton.getLayoutParams();
	    lp.width = dm.widthPixels / 2;
		mTabEasyButton.setOnClickListener(this);
		mTabEasyButton.setImageResource(R.drawable.button_text_img_easy);
		// HARD ボタン
		mTabHardButton = (ImageButton)act.findViewById(R.id.ranking_tab_hard_button);
        lp = mTabHardButton.getLayoutParams();
	    lp.width = dm.widthPixels / 2;
		mTabHardButton.setOnClickListener(this);
		mTabHardButton.setImageResource(R.drawable.button_text_img_hard);
	}

	/**
	 * After this the object must not be used. The handler is gone, so a restarted timer posts
	 * nothing, and a second call fails on the already-null bitmaps.
	 */
	public void finish() {
       if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
       // Dropping queued callbacks keeps an already-posted next() from running after teardown; the
       // timer is stopped first so no new posts arrive during this call.
       mHandler.removeCallbacksAndMessages(null);
       mHandler = null;
       mBandEasyBitmap.recycle();
       mBandEasyBitmap = null;
       mBandHardBitmap.recycle();
       mBandHardBitmap = null;
	}
	
	public void startTimer() {
    	// Cancelling first means repeated calls never leave two timers posting at once.
    	cancelTimer();
    	
        // A daemon timer thread does not keep the process alive on its own.
        mTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Views must not be touched from the timer thread. Posting to mHandler runs next()
                // on the thread that built this object, the same thread that looked up the views.
                // The field is read once: finish() may null it while this tick runs.
                Handler handler = mHandler;
                if (handler != null) handler.post(new Runnable() {
                    public void run() {
                        next();
                    }
                });
            }
        };
        // Rankin アニメーション用 Event
        mTimer.schedule(task, 10, 10);
	}
	
	/**
	 * Safe to call repeatedly; cancelling stops future ticks, but runnables already posted to
	 * mHandler still run next().
	 */
	public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
	}

	/**
	 * Runs on the handler's thread. Each tick moves every line one step and invalidates it so the
	 * move is drawn; while the flag is clear a tick does nothing.
	 */
	private void next() {
		
		if ( mIsNewRankActive ) {
			mRankingLine1.move();
			mRankingLine2.move();
			mRankingLine3.move();
			mRankingLine4.move();
			mRankingLine5.move();
			
			mRankingLine1.invalidate();
			mRankingLine2.invalidate();
			mRankingLine3.invalidate();
			mRankingLine4.invalidate();
			mRankingLine5.invalidate();
		
		}
	}
	
	/**
	 * Only raises the flag that next() checks; no band is placed until changeGameMode runs.
	 */
	public void rankin(int mode) {
		mIsNewRankActive = true;
	}
	
	/**
	 * Stops the animation on the next tick; bands already set stay until changeGameMode clears
	 * them.
	 */
	public void rankout() {
		mIsNewRankActive = false;
	}

	/**
	 * Digits 1 to 9 get their own images; 0 and any other value, such as a negative or 10, show
	 * the zero image.
	 */
	private void setNumberImage(ImageView imageView, int num) {
		switch (num) {
		case 1:
			imageView.setImageResource(R.drawable.sc_1_s);
			break;
		case 2:
			imageView.setImageResource(R.drawable.sc_2_s);
			break;
		case 3:
			imageView.setImageResource(R.drawable.sc_3_s);
			break;
		case 4:
			imageView.setImageResource(R.drawable.sc_4_s);
			break;
		case 5:
			imageView.setImageResource(R.drawable.sc_5_s);
			break;
		case 6:
			imageView.setImageResource(R.drawable.sc_6_s);
			break;
		case 7:
			imageView.setImageResource(R.drawable.sc_7_s);
			break;
		case 8:
			imageView.setImageResource(R.drawable.sc_8_s);
			break;
		case 9:
			imageView.setImageResource(R.drawable.sc_9_s);
			break;
		default:
			imageView.setImageResource(R.drawable.sc_0_s);
			break;
		}
	}
	
	/**
	 * rank is 1-based; values outside 1 to 5 change nothing.
	 */
	public void changePokemonIcon(int rank, int idno) {
		
		switch (rank) {
		case 1:
			validPokemonIcon(mIcon1, idno);
			break;
		case 2:
			validPokemonIcon(mIcon2, idno);
			break;
		case 3:
			validPokemonIcon(mIcon3, idno);
			break;
		case 4:
			validPokemonIcon(mIcon4, idno);
			break;
		case 5:
			validPokemonIcon(mIcon5, idno);
			break;
		}
	}
	
	/**
	 * Only idno 0 to 12 picks an image; any other value leaves the current icon as it is.
	 */
	private void validPokemonIcon(SelectIconRadioButton image, int idno) {
		switch (idno) {
		case 0:
			image.setImageResource(R.drawable.p00);
			break;
		case 1:
			image.setImageResource(R.drawable.p01);
			break;
		case 2:
			image.setImageResource(R.drawable.p02);
			break;
		case 3:
			image.setImageResource(R.drawable.p03);
			break;
		case 4:
			image.setImageResource(R.drawable.p04);
			break;
		case 5:
			image.setImageResource(R.drawable.p05);
			break;
		case 6:
			image.setImageResource(R.drawable.p06);
			break;
		case 7:
			image.setImageResource(R.drawable.p07);
			break;
		case 8:
			image.setImageResource(R.drawable.p08);
			break;
		case 9:
			image.setImageResource(R.drawable.p09);
			break;
		case 10:
			image.setImageResource(R.drawable.p10);
			break;
		case 11:
			image.setImageResource(R.drawable.p11);
			break;
		case 12:
			image.setImageResource(R.drawable.p12);
			break;
		}
		
	}
	
	/**
	 * score is in hundredths, so 1234 is drawn as 12.34; rank outside 1 to 5 changes nothing.
	 */
	public void changeRankScore(int rank, int score) {

		switch (rank) {
		case 1:
			validScore(mScore1_100_00, mScore1_010_00, mScore1_001_00, mScore1_000_10, mScore1_000_01, mScore1Dot,  score);
			break;
		case 2:
			validScore(mScore2_100_00, mScore2_010_00, mScore2_001_00, mScore2_000_10, mScore2_000_01, mScore2Dot,  score);
			break;
		case 3:
			validScore(mScore3_100_00, mScore3_010_00, mScore3_001_00, mScore3_000_10, mScore3_000_01, mScore3Dot,  score);
			break;
		case 4:
			validScore(mScore4_100_00, mScore4_010_00, mScore4_001_00, mScore4_000_10, mScore4_000_01, mScore4Dot,  score);
			break;
		case 5:
			validScore(mScore5_100_00, mScore5_010_00, mScore5_001_00, mScore5_000_10, mScore5_000_01, mScore5Dot,  score);
			break;
		}
	}
	
	/**
	 * Worked example: 12345 gives top 123 and bottom 45, drawn as 1 2 3 . 4 5; 705 gives top 7 and
	 * bottom 5, so the hundreds and tens views are hidden and the row reads 7.05.
	 */
	private void validScore(ImageView score_100_00, ImageView score_010_00, ImageView score_001_00, ImageView score_000_10, ImageView score_000_01, ImageView score_dot, int score) {
		
		// 整数部と小数部
		int top = score / 100;
		int bottom = score % 100;

		score_dot.setImageResource(R.drawable.sc_dot_s);

		// Leading zero digits are set to GONE rather than drawn, so they take no room and the
		// number shifts against the separator.
		if (top/100>0) {
			score_100_00.setVisibility(View.VISIBLE);
			setNumberImage(score_100_00, top/100);
		} else {
			score_100_00.setVisibility(View.GONE);
		}
		if (top/10>0) {
			score_010_00.setVisibility(View.VISIBLE);
			setNumberImage(score_010_00, (top/10)%10);
		} else {
			score_010_00.setVisibility(View.GONE);
		}
		// The ones digit is always drawn, so a score of 5 shows as 0.05 rather than an empty
		// integer part.
		if (top>0) {
			setNumberImage(score_001_00, top%10);
		} else {
			setNumberImage(score_001_00, 0);
		}
		// A fraction under 10 draws a zero tens digit, so a bottom of 5 reads 05.
		if (bottom>=10) {
			setNumberImage(score_000_10, (bottom/10)%10);
		} else {
			setNumberImage(score_000_10, 0);
		}
		if (bottom>0) {
			setNumberImage(score_000_01, (bottom%10));
		} else {
			setNumberImage(score_000_01, 0);
		}

	}

	/**
	 * All of these view fields are assigned in the constructor and are non-null afterwards only if
	 * the layout holds each id.
	 */
	private Button mTweetButton;
	private ImageButton mTabEasyButton;
	private ImageButton mTabHardButton;
	/**
	 * Line views of the five rows; changeGameMode swaps their image and band, and next() animates
	 * them.
	 */
	private LineBandImageView mRankingLine1;
	private LineBandImageView mRankingLine2;
	private LineBandImageView mRankingLine3;
	private LineBandImageView mRankingLine4;
	private LineBandImageView mRankingLine5;
	/**
	 * Row number images, swapped between the easy and hard sets by changeGameMode.
	 */
	private ImageView mRankingNo1;
	private ImageView mRankingNo2;
	private ImageView mRankingNo3;
	private ImageView mRankingNo4;
	private ImageView mRankingNo5;
	private SelectIconRadioButton mIcon1;
	private SelectIconRadioButton mIcon2;
	private SelectIconRadioButton mIcon3;
	private SelectIconRadioButton mIcon4;
	private SelectIconRadioButton mIcon5;
	/**
	 * Rank grade images of the five rows, drawn by changeRank from mRanks.
	 */
	private ImageView mRankView1;
	private ImageView mRankView2;
	private ImageView mRankView3;
	private ImageView mRankView4;
	private ImageView mRankView5;
	
	private ImageView mScore1_100_00;
	private ImageView mScore1_010_00;
	private ImageView mScore1_001_00;
	private ImageView mScore1_000_10;
	private ImageView mScore1_000_01;
	private ImageView mScore1Dot;

	private ImageView mScore2_100_00;
	private ImageView mScore2_010_00;
	private ImageView mScore2_001_00;
	private ImageView mScore2_000_10;
	private ImageView mScore2_000_01;
	private ImageView mScore2Dot;

	private ImageView mScore3_100_00;
	private ImageView mScore3_010_00;
	private ImageView mScore3_001_00;
	private ImageView mScore3_000_10;
	private ImageView mScore3_000_01;
	private ImageView mScore3Dot;

	private ImageView mScore4_100_00;
	private ImageView mScore4_010_00;
	private ImageView mScore4_001_00;
	private ImageView mScore4_000_10;
	private ImageView mScore4_000_01;
	private ImageView mScore4Dot;

	private ImageView mScore5_100_00;
	private ImageView mScore5_010_00;
	private ImageView mScore5_001_00;
	private ImageView mScore5_000_10;
	private ImageView mScore5_000_01;
	private ImageView mScore5Dot;

	/**
	 * mode is GAME_MODE_EASY or GAME_MODE_HARD, matching the tab clicks.
	 */
	public void changeGameMode(int mode) {
		if ( mode == PokeTapActivity.GAME_MODE_EASY ) {
			mTabEasyButton.setSelected(true);
			mTabHardButton.setSelected(false);

			mRankingLine1.setImageResource(R.drawable.ranking_line_e);
			mRankingLine2.setImageResource(R.drawable.ranking_line_e);
			mRankingLine3.setImageResource(R.drawable.ranking_line_e);
			mRankingLine4.setImageResource(R.drawable.ranking_line_e);
			mRankingLine5.setImageResource(R.drawable.ranking_line_e);

			mRankingLine1.setBandBitmap(null);
			mRankingLine2.setBandBitmap(null);
			mRankingLine3.setBandBitmap(null);
			mRankingLine4.setBandBitmap(null);
			mRankingLine5.setBandBitmap(null);
			
			if ( mIsNewRankActive ) {
				if ( mPlayingGameMode == mode ) {
					switch(mNewRankIndex) {
					case 1:
						mRankingLine1.setBandBitmap(mBandEasyBitmap);
						break;
					case 2:
						mRankingLine2.setBandBitmap(mBandEasyBitmap);
						break;
					case 3:
						mRankingLine3.setBandBitmap(mBandEasyBitmap);
						break;
					case 4:
						mRankingLine4.setBandBitmap(mBandEasyBitmap);
						break;
					case 5:
						mRankingLine5.setBandBitmap(mBandEasyBitmap);
						break;
					}
				}
			}
			
			// Invalidating redraws each line so a removed or added band shows at once.
			mRankingLine1.invalidate();
			mRankingLine2.invalidate();
			mRankingLine3.invalidate();
			mRankingLine4.invalidate();
			mRankingLine5.invalidate();
			
			mRankingNo1.setImageResource(R.drawable.num_1_e);
			mRankingNo2.setImageResource(R.drawable.num_2_e);
			mRankingNo3.setImageResource(R.drawable.num_3_e);
			mRankingNo4.setImageResource(R.drawable.num_4_e);
			mRankingNo5.setImageResource(R.drawable.num_5_e);

			mIcon1.changeEasyModeIcon();
			mIcon2.changeEasyModeIcon();
			mIcon3.changeEasyModeIcon();
			mIcon4.changeEasyModeIcon();
			mIcon5.changeEasyModeIcon();
			
		}
		else if ( mode == PokeTapActivity.GAME_MODE_HARD ){
			mTabEasyButton.setSelected(false);
			mTabHardButton.setSelected(true);

			mRankingLine1.setImageResource(R.drawable.ranking_line_h);
			mRankingLine2.setImageResource(R.drawable.ranking_line_h);
			mRankingLine3.setImageResource(R.drawable.ranking_line_h);
			mRankingLine4.setImageResource(R.drawable.ranking_line_h);
			mRankingLine5.setImageResource(R.drawable.ranking_line_h);

			mRankingLine1.setBandBitmap(null);
			mRankingLine2.setBandBitmap(null);
			mRankingLine3.setBandBitmap(null);
			mRankingLine4.setBandBitmap(null);
			mRankingLine5.setBandBitmap(null);
			
			if ( mIsNewRankActive ) {
				if ( mPlayingGameMode == mode ) {
					switch(mNewRankIndex) {
					case 1:
						mRankingLine1.setBandBitmap(mBandHardBitmap);
						break;
					case 2:
						mRankingLine2.setBandBitmap(mBandHardBitmap);
						break;
					case 3:
						mRankingLine3.setBandBitmap(mBandHardBitmap);
						break;
					case 4:
						mRankingLine4.setBandBitmap(mBandHardBitmap);
						break;
					case 5:
						mRankingLine5.setBandBitmap(mBandHardBitmap);
						break;
					}
				}
			}
			
			mRankingLine1.invalidate();
			mRankingLine2.invalidate();
			mRankingLine3.invalidate();
			mRankingLine4.invalidate();
			mRankingLine5.invalidate();
			
			mRankingNo1.setImageResource(R.drawable.num_1_h);
			mRankingNo2.setImageResource(R.drawable.num_2_h);
			mRankingNo3.setImageResource(R.drawable.num_3_h);
			mRankingNo4.setImageResource(R.drawable.num_4_h);
			mRankingNo5.setImageResource(R.drawable.num_5_h);

			mIcon1.changeHardModeIcon();
			mIcon2.changeHardModeIcon();
			mIcon3.changeHardModeIcon();
			mIcon4.changeHardModeIcon();
			mIcon5.changeHardModeIcon();
		}
		// This runs for any mode. Any other mode skips the visuals above but still draws
		// hard-mode rank images.
		for (int i=0; i<5; i++) {
			changeRank(i, mode);
		}

	}
	
	/**
	 * Asks the activity for the grade of each 1-based position i+1, stores it at index i and
	 * redraws that row in the mode passed here, which should be the tab being shown.
	 */
	public void resetRanks(int mode) {
		
		for (int i=0; i<mRanks.length; i++) {
			mRanks[i] = mParentActivity.getRank(mode, i+1);
			changeRank(i, mode);
		}
	}
	/**
	 * Compared with the tab's mode in changeGameMode to decide whether the band is shown.
	 */
	public void setPlayngGameMode(int mode) {
		mPlayingGameMode = mode;
	}
	
	/**
	 * Sets the flag and the row but touches no views; the band appears only when changeGameMode
	 * next runs.
	 */
	public void setNewRankIndex(int index) {
		mIsNewRankActive = true;
		mNewRankIndex = index;
	}
	
	/**
	 * Stops the line animation; bands already placed remain until the next changeGameMode.
	 */
	public void resetRankInActive() {
		mIsNewRankActive = false;
	}
	
	/**
	 * rank is a 0-based index into mRanks and the five rank views. Values RANK_A to RANK_S select
	 * the A, B, C, D and S images, and any other value leaves the current image in place.
	 * GAME_MODE_EASY uses the easy set and every other mode the hard set.
	 */
	private void changeRank(int rank, int mode) {
		// Read before the index switch, so a rank outside 0 to 4 throws
		// ArrayIndexOutOfBoundsException here.
		int rankNo = mRanks[rank];
		
		ImageView image = null;
		
		switch(rank) {
		case 0:
			image = mRankView1;
			break;
		case 1:
			image = mRankView2;
			break;
		case 2:
			image = mRankView3;
			break;
		case 3:
			image = mRankView4;
			break;
		case 4:
			image = mRankView5;
			break;
		}
		
		if (image != null) {
			if (mode == PokeTapActivity.GAME_MODE_EASY) {
				switch(rankNo) {
				case ScoreManager.RANK_A:
					image.setImageResource(R.drawable.rank_a_e_s);
					break;
				case ScoreManager.RANK_B:
					image.setImageResource(R.drawable.rank_b_e_s);
					break;
				case ScoreManager.RANK_C:
					image.setImageResource(R.drawable.rank_c_e_s);
					break;
				case ScoreManager.RANK_D:
					image.setImageResource(R.drawable.rank_d_e_s);
					break;
				case ScoreManager.RANK_S:
					image.setImageResource(R.drawable.rank_s_e_s);
					break;
				}
			}
			else {
				switch(rankNo) {
				case ScoreManager.RANK_A:
					image.setImageResource(R.drawable.rank_a_h_s);
					break;
				case ScoreManager.RANK_B:
					image.setImageResource(R.drawable.rank_b_h_s);
					break;
				case ScoreManager.RANK_C:
					image.setImageResource(R.drawable.rank_c_h_s);
					break;
				case ScoreManager.RANK_D:
					image.setImageResource(R.drawable.rank_d_h_s);
					break;
				case ScoreManager.RANK_S:
					image.setImageResource(R.drawable.rank_s_h_s);
					break;
				}
			}
		}
		
	}
	
	/**
	 * The three from methods set which navigation buttons show. Only fromMenu shows the menu
	 * button and only fromPokemon shows the share button; INVISIBLE keeps each hidden button's
	 * space in the layout.
	 */
	public void fromMenu() {
	    mTweetButton.setVisibility(View.INVISIBLE);
	    
	    ImageButton gotoMenuButton = (ImageButton)mParentActivity.findViewById(R.id.ranking_goto_menu_button);
	    gotoMenuButton.setVisibility(View.VISIBLE);
	    
	    ImageButton gotoTitleButton = (ImageButton)mParentActivity.findViewById(R.id.ranking_goto_title_button);
	    gotoTitleButton.setVisibility(View.INVISIBLE);
		
	}
	
	public void fromPokemon() {
	    mTweetButton.setVisibility(View.VISIBLE);

	    ImageButton gotoMenuButton = (ImageButton)mParentActivity.findViewById(R.id.ranking_goto_menu_button);
	    gotoMenuButton.setVisibility(View.INVISIBLE);
	    
	    ImageButton gotoTitleButton = (ImageButton)mParentActivity.findViewById(R.id.ranking_goto_title_button);
	    gotoTitleButton.setVisibility(View.VISIBLE);
	    
	    mTweetButton.setVisibility(View.VISIBLE);
	}
	
	public void fromRanking() {
		
	    mTweetButton.setVisibility(View.INVISIBLE);

	    ImageButton gotoMenuButton = (ImageButton)mParentActivity.findViewById(R.id.ranking_goto_menu_button);
	    gotoMenuButton.setVisibility(View.INVISIBLE);
	    
		ImageButton gotoTitleButton = (ImageButton)mParentActivity.findViewById(R.id.ranking_goto_title_button);
	    gotoTitleButton.setVisibility(View.VISIBLE);		
	}

	/**
	 * With isHide true the hard label is replaced and both tabs stop receiving clicks, so onClick
	 * never switches mode; false restores both labels and makes both clickable.
	 */
	public void hideHardTab(boolean isHide) {

		if ( isHide ) {
			  mTabHardButton.setImageResource(R.drawable.button_text_img_none); 
			  mTabEasyButton.setImageResource(R.drawable.button_text_img_easy);

			mTabEasyButton.setClickable(false);
			mTabHardButton.setClickable(false);
		} else {
				  mTabHardButton.setImageResource(R.drawable.button_text_img_hard); 
				  mTabEasyButton.setImageResource(R.drawable.button_text_img_easy);
		
			mTabHardButton.setClickable(true);
			mTabEasyButton.setClickable(true);
		}
	    
	}
	
	@Override
	public void onClick(View v) {

		// Order matters: changeGameMode redraws the rows with the old grades in the new style, the
		// activity then refreshes the scores, and resetRanks reloads and redraws the grades for
		// that mode.
		if (v == mTabEasyButton) {
			changeGameMode(PokeTapActivity.GAME_MODE_EASY);
			mParentActivity.changeRankingScores(PokeTapActivity.GAME_MODE_EASY);
			this.resetRanks(PokeTapActivity.GAME_MODE_EASY);
			mParentActivity.playSE(SoundEffectManager.SE_SS21);
			
			// The tab just chosen is made unclickable so tapping it again does not reload; the
			// other tab is enabled.
			mTabEasyButton.setClickable(false);
			mTabHardButton.setClickable(true);
		} else if (v == mTabHardButton  ) {
			changeGameMode(PokeTapActivity.GAME_MODE_HARD);
			mParentActivity.changeRankingScores(PokeTapActivity.GAME_MODE_HARD);
			this.resetRanks(PokeTapActivity.GAME_MODE_HARD);
			mParentActivity.playSE(SoundEffectManager.SE_SS21);

			mTabEasyButton.setClickable(true);
			mTabHardButton.setClickable(false);
		} else if (v == mTweetButton) {
			// The score is in hundredths and is formatted the same way as validScore draws it:
			// 1205 becomes 12.05, with %02d padding the fraction.
			int score = mParentActivity.getTotalScore();
			String buf = "#PokéTap ";
			// と、ここでゲームモードのチェック
			if ( mParentActivity.getGameMode() == PokeTapActivity.GAME_MODE_EASY ) {
				buf += "かんたんで";
			}
			else {
				buf += "むずかしいで";
			}

			buf += (score/100)+"."+String.format("%02d", score%100);
			buf += "ゲット！ランク";
			// ここでランクを表示
			switch(mParentActivity.getTotalRank()) {
			case ScoreManager.RANK_A:
				buf += "A";
				break;
			case ScoreManager.RANK_B:
				buf += "B";
				break;
			case ScoreManager.RANK_C:
				buf += "C";
				break;
			case ScoreManager.RANK_D:
				buf += "D";
				break;
			case ScoreManager.RANK_S:
				buf += "S";
				break;
			}
			buf += "！ http://t.co/PpT1Hpf";
			tweet(buf);
			// ここでSEを再生
			mParentActivity.playSE(SoundEffectManager.SE_SS31);
		}
		
	}
	
	/**
	 * Sends the text as a plain-text ACTION_SEND through a chooser so the user picks the app. Any
	 * exception is caught and dropped, so a failure leaves the screen unchanged and shows no
	 * message.
	 */
	private void tweet(String buf) {
		try {
	        Intent intent = new Intent();
	        intent.setAction(android.content.Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(android.content.Intent.EXTRA_TEXT, buf);
	        mParentActivity.startActivity(Intent.createChooser(intent,"どれでツイートする？"));
		} catch (Exception e) {	}
	}
	
}
