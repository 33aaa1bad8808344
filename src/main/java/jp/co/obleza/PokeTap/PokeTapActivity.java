/*
 * Runs a single-activity tap game in which every screen (title, menu, game controls, result,
 * selection, ranking, credits, how-to-play) is a layout inside one content view, and screens
 * change only by toggling visibility. Button taps arrive in onClick, and requests from the game
 * view arrive through execMessage or through Handler messages posted by endMusicTapGame and
 * visibleMusicControlExternal, so those screen changes run on the main thread. Title, ranking,
 * how-to-play, game-over and game-clear music each get a MediaPlayer that is created on play and
 * released on stop. The nested IerukanaPlayer wraps the game track with its own clock, which it
 * nudges toward the player position. After a game, setupResult reads the view's score manager,
 * fills the result list and asks the save manager for a ranking place, which is kept in mRankOrder
 * for the later screens.
 */
package jp.co.obleza.PokeTap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.obleza.PokeTap.ScoreManager.Score;

/**
 * Serves as the single listener for every button, for media player completion, prepare and seek
 * events, and for both volume seek bars, so each callback first checks which source fired.
 */
public class PokeTapActivity extends Activity
         implements View.OnClickListener,
						MediaPlayer.OnCompletionListener,
						MediaPlayer.OnPreparedListener,
						MediaPlayer.OnSeekCompleteListener,
						SeekBar.OnSeekBarChangeListener {

	/**
	 * Phase ids, consecutive from 0xF000. The first five are carried in the "changePhase" Bundle
	 * key of mHandler messages, and the other eight are passed to execMessage. A value that
	 * matches no case in the receiving switch is ignored.
	 */
	static final public int M_ID_SHOW_MAIN_TITLE					= 0xF000;
	static final public int M_ID_SHOW_GAME_OVER						= 0xF001;
	static final public int M_ID_SHOW_GAME_COMP						= 0xF002;
	static final public int M_ID_SHOW_MUSIC_PANEL					= 0xF003;
	static final public int M_ID_HIDE_MUSIC_PANEL					= 0xF004;
	static final public int M_ID_START_EASY_GAME					= 0xF005;
	static final public int M_ID_START_HARD_GAME					= 0xF006;
	static final public int M_ID_BACK_TO_TITLE_FROM_RESULT			= 0xF007;
	static final public int M_ID_GOTO_SETTING						= 0xF008;
	static final public int M_ID_BACK_TO_TITLE_FROM_SETTING			= 0xF009;
	static final public int M_ID_GOTO_RESULT_FROM_GAME_COMP			= 0xF00A;
	static final public int M_ID_GOTO_RESULT_FROM_GAME_OVER			= 0xF00B;
	static final public int M_ID_GOTO_MENU_RANKING_BUTTON			= 0xF00C;

	// Game mode
	public static final int GAME_MODE_EASY = 0;
	/**
	 * Any mode other than GAME_MODE_EASY is treated as hard in setupResult and saveRankScore.
	 */
	public static final int GAME_MODE_HARD = 1;

	// Sound Offset
	public static float OFFSET_TIMING = 0.088f;

	// Main sequence view
	private TapTapView		mTapTapView = null;
	
	// SE Manager
	private SoundEffectManager	mSEManager = null;

	// Save Manager
	private SaveManager	mSaveManager = null;
	
	// Game Infomation 
	private int mGameMode = GAME_MODE_EASY;
	/**
	 * Holds the place the last score takes in the current mode's table, as reported by the save
	 * manager. setupResult turns any value not above zero into -1, and every later branch treats
	 * only values above zero as a rank-in. saveRankScore overwrites it with the place actually
	 * written.
	 */
	private int mRankOrder = -1;
	/**
	 * Set in the game-clear handler case when saveGameClearFlag returns true. The first return to
	 * the title from the result or ranking screen clears it and opens the unlock panel once. While
	 * it is set, the hard ranking tab stays hidden after the selection screen.
	 */
	private boolean mIsFirstClear = false;
	
	// Control
	private GameResultControl mGameResultControl 		= null;
	private GameRankingControl mGameRankingControl 		= null;
	private GameSelectPokemonControl mGameSelectPokemonControl = null;
	
	// Fade
	private FadeView mFadeView = null;
	
	// thread handler
	Handler mHandler = new Handler() {
		// The Handler is built without a Looper argument, so it is tied to the thread that
		// constructs the activity, which is the main thread. A message with no "changePhase" key
		// reads as 0 and matches no case.
		@Override
		public void handleMessage(Message m) {
			switch(m.getData().getInt("changePhase")) {
				case M_ID_SHOW_MAIN_TITLE:
					visibleTitleScreen(true);
					visibleTitleClearButton(true);
					break;
				// Order matters: the in-game controls are hidden, the game-over frame is shown,
				// the game track is muted and rewound, then the jingle starts. Clearing the cancel
				// flag lets onCompletion chain the ranking music after the jingle, and
				// enablePlayNameM allows title music from the next title screen on.
				case M_ID_SHOW_GAME_OVER:
					visibleMusicControl(false);
					visibleGameOver(true);
					stopIerukanaSound();
					playGameOverMP();
					setCancelFlagAboutRankingMP(false);
					enablePlayNameM();
					break;
				case M_ID_SHOW_GAME_COMP:
					visibleMusicControl(false);
					visibleGameComp(true);
					stopIerukanaSound();
					playGameCompMP();
					setCancelFlagAboutRankingMP(false);
					enablePlayNameM();
					// When the save manager reports true here, mIsFirstClear holds the unlock
					// panel back until the player leaves the result or ranking screen for the
					// title.
					if(mSaveManager.saveGameClearFlag() == true){
						mIsFirstClear = true;
					}
					break;
				case M_ID_SHOW_MUSIC_PANEL:
					visibleMusicControl(true);
					break;
				case M_ID_HIDE_MUSIC_PANEL:
					visibleMusicControl(false);
					break;
			}
		}
	};
	
	// Sound Volume
	private float mSoundVolume = 0.8f;
	
	// cancel play ranking 
	private boolean mIsCancelPlayRankingMP = false;
	/**
	 * Starts false, so title music stays silent until a game has ended at least once. It is set
	 * only by enablePlayNameM and is never cleared in this class. It gates playNameM in
	 * visibleTitleScreen and the title-music pauses around the menu ranking screen.
	 */
	private boolean mIsEnablePlayNameM = false;
	// Set while the title music is paused because the app was left.
	private boolean mIsNameMPausedByLeaving = false;
	
	//test
	private long mStartSecound = 0;
	/**
	 * mStartSecound is stamped when the game track starts, and onSeekComplete logs the gap in
	 * milliseconds from it to mPreparedSecond. Neither value drives gameplay.
	 */
	private long mPreparedSecond = 0;

	/**
	 * One position shared by both volume bars. Each bar is reset from this value whenever its
	 * panel opens, so a change made on one bar shows up on the other. It is divided by 100 into
	 * mSoundVolume, so the starting 80 matches the starting 0.8.
	 */
	private int mVolumeSeekbar = 80;
	
	// Views
	private SeekBar	 			mMenuSeekBar;
	private SeekBar	 			mMainGameSeekBar;
	private LinearLayout 		mResultScrollViewLayout;
	private ScrollView 			mResultScrollView;
	private CorpLogoView 		mCorpLogoView;
	private HowToPlayImageView 	mHowToPlayView;
	
	// Buttons
	private ImageButton mTitleEasyButton;
	private ImageButton mTitleHardButton;
	private ImageButton mTitleStartButton;
	private ImageButton mGameOverButton;
	private ImageButton mGameCompButton;
	private ImageButton mResultTitleBackButton;
	private ImageButton mResultRankInButton;
	private ImageButton mResultRankingButton;
	private ImageButton mRankingGotoMenuButton;
	private ImageButton mRankingGotoTitleButton;
	private ImageButton mSelectPokemonDecideButton;
	private ImageButton mSelectPokemonSkipButton;
	private Button mTitleSettingButton;
	private ImageButton mMenuGotoTitleButton;
	private ImageButton mMenuRankingButton;
	private ImageButton mMenuCreditButton;
	private ImageButton mCreditReturnButton;
	private ImageButton mMenuHowToPlayButton;
	private ImageButton mMenuHowToNextButton;
	private ImageButton mHowToPlayBackButton;
	private ImageButton mMusicControlContinueButton;
	private ImageButton mMusicControlGotoTitleButton;
	private Button mMusicStopButton;
	private Button mMusicPlayButton;
	private ImageButton mModeUnlockButton;
	private EditText mDebugEnergySpeed;
	
	// Voice
	private MediaPlayer mBGMPPPlayer;
	private MediaPlayer mNameMPlayer;
	private MediaPlayer mGameOverMediaPlayer;
	private MediaPlayer mGameCompMediaPlayer;
	private MediaPlayer mRankingMediaPlayer;
	/**
	 * Static so that the static getCurrentPositonIerukanaSound can read it without an activity
	 * reference. playIerukanaRap(float) replaces it and finishIerukanaSound sets it to null.
	 */
	public static IerukanaPlayer mIerukanaPlayer;
	 
	// Layout
	private ViewGroup mMusicControlPanel;
	private ViewGroup mMusicControlFrame;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the platform throws if a feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideStatusBar();

        setContentView(R.layout.main_game_layout);

        // Sizes below are derived from the screen width in pixels. On a 720-pixel-wide screen, for
        // example, both seek bars get 720 * 3 / 5 = 432 px and the square buttons get 720 / 6 =
        // 120 px per side.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // create a instance of SE Manager
        mSEManager = new SoundEffectManager(this);
        
        // create a instance of Save Manager
        mSaveManager = new SaveManager(this);
        
        // create a instance of Game Result Control
        mGameResultControl = new GameResultControl(this);
        mGameRankingControl = new GameRankingControl(this);
        mGameSelectPokemonControl = new GameSelectPokemonControl(this);
        
        // view find by id
        mDebugEnergySpeed = (EditText)findViewById(R.id.debug_energy_speed);
        
        mFadeView= (FadeView)findViewById(R.id.fade_view);
        mFadeView.setParentActivity(this);
        
        mTapTapView = (TapTapView)findViewById(R.id.tap_tap_view);
        mTapTapView.setParentActivity(this);

        mCorpLogoView = (CorpLogoView)findViewById(R.id.corpLogoView1);
        mCorpLogoView.setParentActivity(this);
        mCorpLogoView.init();
        
        mHowToPlayView = (HowToPlayImageView)findViewById(R.id.howtoplay_view);
        mHowToPlayView.setParentActivity(this);
        
        mMenuSeekBar = (SeekBar)findViewById(R.id.menu_seekBar);
        mMenuSeekBar.setOnSeekBarChangeListener(this);
        // The layout params object is changed in place without requestLayout. This takes effect
        // because it happens in onCreate, before the first layout pass reads the params.
        ViewGroup.LayoutParams lp =  mMenuSeekBar.getLayoutParams();
        lp.width =  metrics.widthPixels * 3 / 5;
     
        mMainGameSeekBar = (SeekBar)findViewById(R.id.main_game_seekbar);
        mMainGameSeekBar.setOnSeekBarChangeListener(this);
        lp =  mMainGameSeekBar.getLayoutParams();
        lp.width =  metrics.widthPixels * 3 / 5;
        
        mResultScrollView  = (ScrollView)findViewById(R.id.result_scroll_view);
        
        // setup button
        mRankingGotoMenuButton = (ImageButton)findViewById(R.id.ranking_goto_menu_button);
        mRankingGotoMenuButton.setOnClickListener(this);
      
        mModeUnlockButton = (ImageButton)findViewById(R.id.button_mode_unlock);
        mModeUnlockButton.setOnClickListener(this);
        
        mMusicControlContinueButton = (ImageButton)findViewById(R.id.music_control_continue_button);
        mMusicControlContinueButton.setOnClickListener(this);
        mMusicControlGotoTitleButton = (ImageButton)findViewById(R.id.music_control_goto_title_button);
        mMusicControlGotoTitleButton.setOnClickListener(this);
        
        mTitleEasyButton = (ImageButton)findViewById(R.id.button_title_easy_main);
        mTitleEasyButton.setOnClickListener(this);
        mTitleHardButton = (ImageButton)findViewById(R.id.button_title_hard_main);
        mTitleHardButton.setOnClickListener(this);
        mTitleStartButton = (ImageButton)findViewById(R.id.button_title_start_main);
        mTitleStartButton.setOnClickListener(this);

        mGameOverButton = (ImageButton)findViewById(R.id.button_game_over);
        mGameOverButton.setOnClickListener(this);
        mGameCompButton = (ImageButton)findViewById(R.id.button_game_comp);
        mGameCompButton.setOnClickListener(this);
        mResultTitleBackButton = (ImageButton)findViewById(R.id.result_title_back_button);
        mResultTitleBackButton.setOnClickListener(this);
        mResultRankInButton = (ImageButton)findViewById(R.id.result_rank_in_button);
        mResultRankInButton.setOnClickListener(this);
        mResultRankingButton = (ImageButton)findViewById(R.id.result_ranking_button);
        mResultRankingButton.setOnClickListener(this);
        mSelectPokemonDecideButton = (ImageButton)findViewById(R.id.select_pokemon_decide_button);
        mSelectPokemonDecideButton.setOnClickListener(this);
        mSelectPokemonSkipButton = (ImageButton)findViewById(R.id.select_pokemon_skip_button);
        mSelectPokemonSkipButton.setOnClickListener(this);
        mRankingGotoTitleButton = (ImageButton)findViewById(R.id.ranking_goto_title_button);
        mRankingGotoTitleButton.setOnClickListener(this);
        
        mTitleSettingButton = (Button)findViewById(R.id.title_setting_button);
        mTitleSettingButton.setOnClickListener(this);
        lp =  mTitleSettingButton.getLayoutParams();
        lp.width =  metrics.widthPixels / 6;
        lp.height = metrics.widthPixels / 6;
        
        mMenuGotoTitleButton = (ImageButton)findViewById(R.id.menu_goto_title_button);
        mMenuGotoTitleButton.setOnClickListener(this);
        mMenuRankingButton = (ImageButton)findViewById(R.id.menu_ranking_button);
        mMenuRankingButton.setOnClickListener(this);
        mMenuCreditButton = (ImageButton)findViewById(R.id.menu_credit_button);
        mMenuCreditButton.setOnClickListener(this);
        mCreditReturnButton = (ImageButton)findViewById(R.id.credit_return_button);
        mCreditReturnButton.setOnClickListener(this);
        mMenuHowToPlayButton = (ImageButton)findViewById(R.id.menu_howto_play_button);
        mMenuHowToPlayButton.setOnClickListener(this);
        mMenuHowToNextButton = (ImageButton)findViewById(R.id.howtoplay_next_button);
        mMenuHowToNextButton.setOnClickListener(this);
        mHowToPlayBackButton = (ImageButton)findViewById(R.id.howtoplay_back_button);
        mHowToPlayBackButton.setOnClickListener(this);
        mMusicStopButton = (Button)findViewById(R.id.music_stop_button);
        mMusicStopButton.setOnClickListener(this);

        lp =  mMusicStopButton.getLayoutParams();
        lp.width =  metrics.widthPixels / 6;
        lp.height = metrics.widthPixels / 6;
        
        mMusicPlayButton = (Button)findViewById(R.id.music_play_button);
        // The play and stop buttons share one spot and are swapped by visibility, so exactly one
        // shows at a time. The game starts in the running state, so play starts hidden.
        mMusicPlayButton.setVisibility(View.INVISIBLE);
        mMusicPlayButton.setOnClickListener(this);

        lp =  mMusicPlayButton.getLayoutParams();
        lp.width =  metrics.widthPixels / 6;
        lp.height = metrics.widthPixels / 6;

        // layout
        mMusicControlPanel = (ViewGroup)findViewById(R.id.musicControlPanelFrameLayout);
        mMusicControlFrame = (ViewGroup)findViewById(R.id.musicControlFrameLayout);
        
        mResultScrollViewLayout = (LinearLayout)findViewById(R.id.ResultResultViewLayout);
        
        // visible
        visibleTitleButton();
        // The logo layout is shown on top of the title buttons chosen just above.
        visibleCorpLogo(true);

        
        // Creates the game track at volume 0 without starting it, so starting a game later only
        // needs a rewind, a volume raise and a start in playIerukanaRap().
        playIerukanaRap(0.0f);
	}
	
	/**
	 * Recursively drops the drawables that views in a tree hold. Image views lose their image,
	 * seek bars lose their progress and thumb drawables, and text views (which include buttons and
	 * edit fields) lose their background. Every view then loses its own background, and a
	 * ViewGroup recurses into each child. ImageButton is tested before ImageView because it is a
	 * subclass of ImageView.
	 */
	static public final void cleanupView(View view)
	{
	    if(view instanceof ImageButton)
	    {
	    	ImageButton ib = (ImageButton)view;
	        ib.setImageDrawable(null);
	    }
	    else if(view instanceof ImageView)
	    {
	    	ImageView iv = (ImageView)view;
	    	iv.setImageDrawable(null);
	    }
	    else if(view instanceof SeekBar)
	    {
	    	SeekBar sb = (SeekBar)view;
	    	sb.setProgressDrawable(null);
	    	sb.setThumb(null);
	    }
	    else if(view instanceof TextView)
	    {
	    	TextView tv = (TextView)view;
	    	tv.setBackgroundDrawable(null);
	    }
	    view.setBackgroundDrawable(null);
	    
	    if(view instanceof ViewGroup)
	    {
	    	ViewGroup vg = (ViewGroup)view;
		    final int size = vg.getChildCount();
		    for(int i = 0 ; i< size ; i++)
		    {
		        cleanupView(vg.getChildAt(i));
		    }
	    }
	}
	
	/**
	 * Teardown runs after super.onDestroy, in a fixed order: drawables first, then the sound
	 * effects, the custom views and every media player. The whole sequence sits in one try, so an
	 * exception at any step skips every step after it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// free BackGround  
			cleanupView(findViewById(R.id.RootLayout));

			mSEManager.release();
			mTapTapView.finish();
			mGameSelectPokemonControl.finish();
			mGameRankingControl.finish();
			mGameResultControl.finish();
			mFadeView.finish();
			mHowToPlayView.finish();
			
			finishIerukanaSound();
			stopBGM_PP_MP();
			stopRankingMP();
			stopNameM();
			stopGameOverMP();
			stopGameCompMP();
			finish();	
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * onPause runs before onStop, so by this point everything is already paused. The repeated
	 * pauseAllBgm(true) finds no player still playing and leaves mIsNameMPausedByLeaving true.
	 * pauseGame runs only if a game has started.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// all sound pause
		pauseAllBgm(true);
		// pause game
		if(mTapTapView.getGameIsStarted() == true){
			mTapTapView.pauseGame(true);			
		}
	}
	
	/**
	 * Pauses every music player, and the game itself if one has started. Nothing resumes the game
	 * automatically; onResume only shows the pause panel.
	 */
	@Override 
	protected void onPause() {
		super.onPause();
		// all sound pause
		pauseAllBgm(true);
		// pause game
		if(mTapTapView.getGameIsStarted() == true){
			mTapTapView.pauseGame(true);			
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		// all sound resume
		pauseAllBgm(false);
		
		// A game left paused comes back with its pause panel open, so play resumes only through
		// the play or continue button. visibleMusicControl(true) forces the stop button visible,
		// so the two lines after it swap the buttons back to the paused state.
		if(mTapTapView.isPausing() == true){
			// show music control panel
			visibleMusicControl(true);
			visibleMusicControlPanel(true);

			// button visible
			mMusicStopButton.setVisibility(View.INVISIBLE);
			mMusicPlayButton.setVisibility(View.VISIBLE);
		}
    }
	
	/**
	 * Shows exactly one of the two title button rows, chosen by the saved clear flag: the
	 * first-game row before any clear and the cleared row afterwards.
	 */
	private void visibleTitleButton() {
		if(mSaveManager.getGameClearFlag() == true){
			visibleTitleClearButton(true);
			visibleTitleFirstButton(false);
		} else {
			visibleTitleFirstButton(true);
			visibleTitleClearButton(false);
		}
	}

	
	/**
	 * Sets both rows to the same state. Callers use it to hide both rows when leaving the title.
	 */
	private void visibleTitleButton(boolean isVisible) {
		visibleTitleFirstButton(isVisible);
		visibleTitleClearButton(isVisible);
	}

	
	/**
	 * Handles phase changes requested outside onClick. Ids other than these eight cases are
	 * ignored. The two result cases and the ranking case match the corresponding button handlers
	 * but play no sound effect.
	 */
	public void execMessage(int msgID){
		switch(msgID){
		case M_ID_START_EASY_GAME:
			startEasyGame();
			break;
		case M_ID_START_HARD_GAME:
			startHardGame();	
			break;
		case M_ID_BACK_TO_TITLE_FROM_RESULT:
			backToTitleFromResult();
			break;
		case M_ID_BACK_TO_TITLE_FROM_SETTING:
			backToTitleFromSetting();
			break;
		case M_ID_GOTO_SETTING:
			gotoSetting();
			break;
		// visibleGameResult(true) runs setupResult, which recomputes mRankOrder, so the rank check
		// must come after it. With a place above zero the result control runs its rank-in path and
		// timer; otherwise it runs rankout.
		case M_ID_GOTO_RESULT_FROM_GAME_COMP:
			// visible result window
			visibleGameComp(false);
			visibleGameResult(true);
			mTapTapView.setDrawEnableFlag(false);
			// next step
			if(mRankOrder > 0){
				mGameResultControl.rankin(mGameMode);
				mGameResultControl.startTimer();
			} else {
				mGameResultControl.rankout();
			}
			break;
		case M_ID_GOTO_RESULT_FROM_GAME_OVER:
			// visible result window
			visibleGameOver(false);
			visibleGameResult(true);
			mTapTapView.setDrawEnableFlag(false);
			// next step
			if(mRankOrder > 0){
				mGameResultControl.rankin(mGameMode);
				mGameResultControl.startTimer();
			} else {
				mGameResultControl.rankout();
			}
			break;
		// The same steps as the menu ranking button, but without its sound effect, title-music
		// pause or ranking music.
		case M_ID_GOTO_MENU_RANKING_BUTTON:
			visibleTitleScreen(false);
			visibleTitleButton(false);
			visibleMenu(false);
			// setup rankning
			if(mSaveManager.getGameClearFlag() == true) {
				mGameRankingControl.hideHardTab(false);
			} else {
				mGameRankingControl.hideHardTab(true);
			}
			mGameRankingControl.fromMenu();
			mGameRankingControl.resetRankInActive();
			// visible ranking 
			visibleRanking(true);
			break;
		}
		
	}
	
	private void backToTitleFromSetting() {
		visibleTitleScreen(true);
		visibleTitleButton();
		visibleMenu(false);
	}

	private void gotoSetting() {
		visibleTitleScreen(false);
		visibleTitleButton(false);
		visibleMusicControl(false);
		visibleMenu(true);
	}

	
	private void backToTitleFromResult() {
		visibleGameResult(false);
		visibleTitleScreen(true);
		visibleTitleButton();
	}

	/**
	 * Hides the title, shows the in-game controls with the pause panel closed, and stores the mode
	 * before the game track and the game view start. The title music is then stopped, so the track
	 * plays alone.
	 */
	private void startEasyGame(){
		visibleTitleScreen(false);
		visibleTitleButton(false);
		visibleMusicControl(true);
		visibleMusicControlPanel(false);

		// set game mode
		mGameMode = GAME_MODE_EASY;
		// play rap music
		playIerukanaRap();
		// start timer
		mTapTapView.startGame(mGameMode);
		// stop play 
		stopNameM();

		// debug
		if(mDebugEnergySpeed.getText() != null && mDebugEnergySpeed.getVisibility() == View.VISIBLE){
			// Reached only while the debug field is visible and holds text. The parsed value is
			// applied only when it is above zero, so 0 or a negative number leaves the speed
			// untouched here. When the field is hidden, the speed comes from the device model
			// instead.
			SpannableStringBuilder sb = (SpannableStringBuilder)mDebugEnergySpeed.getText();
			String str = sb.toString();
			int speed =  Integer.parseInt(str);
			if(speed > 0){
				mTapTapView.setAllEnergyMainSpeedX(speed);
			}
		} else {
			mTapTapView.setAllEnergyMainSpeedXByBuildModel();
		}
		
	}
	
	/**
	 * The same sequence as startEasyGame, with GAME_MODE_HARD stored before the track and the game
	 * view start.
	 */
	private void startHardGame(){
		visibleTitleScreen(false);
		visibleTitleButton(false);
		visibleMusicControl(true);
		visibleMusicControlPanel(false);

		// set game mode
		mGameMode = GAME_MODE_HARD;

		// play rap music
		playIerukanaRap();
		
		// timer start
		mTapTapView.startGame(mGameMode);
		
		// stop play 
		stopNameM();
			
		// The same debug override as in startEasyGame: a positive value from the visible field
		// wins, and a hidden field falls back to the model-based speed.
		if(mDebugEnergySpeed.getText() != null && mDebugEnergySpeed.getVisibility() == View.VISIBLE){
			SpannableStringBuilder sb = (SpannableStringBuilder)mDebugEnergySpeed.getText();
			String str = sb.toString();
			int speed =  Integer.parseInt(str);
			if(speed > 0){
				mTapTapView.setAllEnergyMainSpeedX(speed);
			}
		} else {
			mTapTapView.setAllEnergyMainSpeedXByBuildModel();
		}
	}
	
	/**
	 * Every click is dropped while the fade view reports that it is fading, so a transition cannot
	 * be started twice or cut short.
	 */
	@Override
	public void onClick(View v) {
		
		// フェード中は全ボタンの処理を行わない
		if(mFadeView.getFading() == false) {
			if(v == mTitleStartButton){
				// The unlock check also covers mTitleStartButton, which visibleUnLock does not
				// make unclickable. The title-visibility check stops a start from a button whose
				// title screen is hidden.
				if(getUnlockVisibility() == View.INVISIBLE && getTitleScreenVisibility() == View.VISIBLE) {
					mSEManager.playSE(SoundEffectManager.SE_SS151);
					startEasyGame();
				}
			} else if(v == mTitleEasyButton){
				if(getUnlockVisibility() == View.INVISIBLE && getTitleScreenVisibility() == View.VISIBLE) {
					mSEManager.playSE(SoundEffectManager.SE_SS151);
					startEasyGame();
				}
			} else if(v == mTitleHardButton){
				if(getUnlockVisibility() == View.INVISIBLE && getTitleScreenVisibility() == View.VISIBLE) {
					mSEManager.playSE(SoundEffectManager.SE_SS151);
					startHardGame();
				}
			} else if(v == mGameCompButton){
				// visible result window
				visibleGameComp(false);
				// setupResult runs inside visibleGameResult(true) and sets mRankOrder, so the rank
				// branch below must follow this call.
				visibleGameResult(true);
				mTapTapView.setDrawEnableFlag(false);
				// next step
				if(mRankOrder > 0){
					mGameResultControl.rankin(mGameMode);
					mGameResultControl.startTimer();
				} else {
					mGameResultControl.rankout();
				}
				playSE(SoundEffectManager.SE_SS31);
			} else if(v == mGameOverButton){
				// visible result window
				visibleGameOver(false);
				visibleGameResult(true);
				mTapTapView.setDrawEnableFlag(false);
				// next step
				if(mRankOrder > 0){
					mGameResultControl.rankin(mGameMode);
					mGameResultControl.startTimer();
				} else {
					mGameResultControl.rankout();
				}
				playSE(SoundEffectManager.SE_SS31);
			} else if(v == mResultTitleBackButton){
				backToTitleFromResult();
				playSE(SoundEffectManager.SE_SS31);
				// ranking  cancel and stop
				setCancelFlagAboutRankingMP(true);
				stopRankingMP();
				// first clear setup
				if(mIsFirstClear == true) {
					// set cleared flag
					mIsFirstClear = false;
					// select mode start 
					visibleUnLock(true);
					// sound effect
					mSEManager.playSE(SoundEffectManager.SE_SS12);
				}
			} else if(v == mResultRankInButton){
				visibleGameResult(false);
				visibleSelectPokemon(true);
				mGameResultControl.cancelTimer();
				// next step
				if(mRankOrder > 0){
					mGameSelectPokemonControl.rankin(mGameMode);
					mGameSelectPokemonControl.startTimer();
				} else {
					mGameSelectPokemonControl.rankout();
				}
				playSE(SoundEffectManager.SE_SS31);
			} else if(v == mResultRankingButton){
				visibleGameResult(false);
				mGameRankingControl.resetRankInActive();
				visibleRanking(true);
				mGameResultControl.cancelTimer();
				// next step
				if(mRankOrder > 0){
					mGameSelectPokemonControl.rankin(mGameMode);
					mGameSelectPokemonControl.startTimer();
				} else {
					mGameSelectPokemonControl.rankout();
				}
				mGameRankingControl.fromRanking();
				playSE(SoundEffectManager.SE_SS31);
			} else if(v == mSelectPokemonDecideButton){
				if(mRankOrder > 0) {
					// save pokemon text
					mGameRankingControl.setPlayngGameMode(mGameMode);
					mGameRankingControl.setNewRankIndex(mRankOrder);
					//save data
					saveRankScore();
					playSE(SoundEffectManager.SE_SS5);
				} else {
					mGameRankingControl.resetRankInActive();
					playSE(SoundEffectManager.SE_SS31);
				}

				// The hard tab is shown only once the clear flag is saved and the first-clear
				// unlock has been shown. Right after the first clear it stays hidden.
				if(mSaveManager.getGameClearFlag() == true && mIsFirstClear == false) {
					mGameRankingControl.hideHardTab(false);
				} else {
					mGameRankingControl.hideHardTab(true);
				}
				
				// next step
				if(mRankOrder > 0){
					mGameRankingControl.rankin(mGameMode);
					mGameRankingControl.startTimer();
				} else {
					mGameRankingControl.rankout();
				}
				
				mGameSelectPokemonControl.cancelTimer();
				visibleSelectPokemon(false);
				mGameRankingControl.fromPokemon();
				visibleRanking(true);
			} else if(v == mSelectPokemonSkipButton){
				if(mRankOrder > 0) {
					// save pokemon text
					mGameRankingControl.setPlayngGameMode(mGameMode);
					mGameRankingControl.setNewRankIndex(mRankOrder);
				} else {
					mGameRankingControl.resetRankInActive();
				}		
				
				if(mSaveManager.getGameClearFlag() == true && mIsFirstClear == false) {
					mGameRankingControl.hideHardTab(false);
				} else {
					mGameRankingControl.hideHardTab(true);
				}
				
				mGameRankingControl.resetRankInActive();
				mGameSelectPokemonControl.cancelTimer();
				visibleSelectPokemon(false);
				mGameRankingControl.fromPokemon();
				visibleRanking(true);
				playSE(SoundEffectManager.SE_SS161);
			} else if(v == mRankingGotoTitleButton){
				visibleRanking(false);
				visibleTitleScreen(true);
				visibleTitleButton();
				mGameResultControl.cancelTimer();
				playSE(SoundEffectManager.SE_SS31);
				// ranking  cancel and stop
				setCancelFlagAboutRankingMP(true);
				stopRankingMP();
				// first clear setup
				if(mIsFirstClear == true) {
					// set cleared flag
					mIsFirstClear = false;
					// select mode start 
					visibleUnLock(true);
					// sound effect
					mSEManager.playSE(SoundEffectManager.SE_SS12);
				}
			} else if(v == mTitleSettingButton){
				gotoSetting();
				playSE(SoundEffectManager.SE_SS31);
			} else if(v == mMenuGotoTitleButton){
				backToTitleFromSetting();
				playSE(SoundEffectManager.SE_SS31);
				// Resumes title music that the menu ranking or how-to-play screens paused. With no
				// title player, or with music already playing, this does nothing.
				pauseNameM(false);
			} else if(v == mMenuRankingButton){
				visibleTitleScreen(false);
				visibleTitleButton(false);
				visibleMenu(false);
				// setup rankning
				if(mSaveManager.getGameClearFlag() == true) {
					mGameRankingControl.hideHardTab(false);
				} else {
					mGameRankingControl.hideHardTab(true);
				}
				mGameRankingControl.fromMenu();
				mGameRankingControl.resetRankInActive();
				// visible ranking 
				visibleRanking(true);
				playSE(SoundEffectManager.SE_SS31);
				// The title music is paused only once it has been allowed to play, and the ranking
				// loop then starts fresh. The ranking-to-menu button undoes both.
				if(mIsEnablePlayNameM == true){
					pauseNameM(true);
				}
				playRankingMP();
			} else if(v == mRankingGotoMenuButton){
				
				// Returning to the menu resumes the title music when it is enabled and releases
				// the ranking loop.
				visibleMenu(true);
				visibleRanking(false);
				playSE(SoundEffectManager.SE_SS31);
				if(mIsEnablePlayNameM == true){
					pauseNameM(false);
				}
				stopRankingMP();
			} else if(v == mMenuCreditButton){
				visibleMenu(false);
				visibleCredit(true);
				playSE(SoundEffectManager.SE_SS31);
			}  else if(v == mCreditReturnButton){
				visibleMenu(true);
				visibleCredit(false);
				playSE(SoundEffectManager.SE_SS31);
			} else if(v == mMenuHowToPlayButton) {
				// The how-to-play view restarts from its first page with a fresh timer, with its
				// own looping music in place of the title music.
				mHowToPlayBackButton.setVisibility(View.INVISIBLE);
				mHowToPlayView.resetDrawIndex();
				mHowToPlayView.initTimer();
				visibleMenu(false);
				visibleHowToPlay(true);
				playSE(SoundEffectManager.SE_SS31);
				playBGM_PP_MP();
				pauseNameM(true);
			} else if(v == mMenuHowToNextButton) {
				// The next button hides itself and restarts the view's timer.
				mMenuHowToNextButton.setVisibility(View.INVISIBLE);
				mHowToPlayView.restartTimer();
				playSE(SoundEffectManager.SE_SS31);
			} else if(v == mHowToPlayBackButton) {
				mHowToPlayBackButton.setVisibility(View.INVISIBLE);
				visibleMenu(true);
				visibleHowToPlay(false);
				playSE(SoundEffectManager.SE_SS31);
				stopBGM_PP_MP();
				pauseNameM(false);
			} else if(v == mMusicStopButton){
				// ignored only while paused in the mini game
				if(mTapTapView.isPausing() == false || mTapTapView.isMiniGameNow() == false) {
					// Reached unless the game is both paused and in the mini game. In every other
					// case, including a game already paused outside the mini game, the panel opens
					// and pauseGame(true) is sent again.
					visibleMusicControlPanel(true);
					// pause game
					mTapTapView.pauseGame(true);
					// button visible
					mMusicStopButton.setVisibility(View.INVISIBLE);
					mMusicPlayButton.setVisibility(View.VISIBLE);
					// se
					playSE(SoundEffectManager.SE_SS31);
				}
			} else if(v == mMusicPlayButton
					|| v == mMusicControlContinueButton){
				// Acts only on a paused game. In the mini game the whole control frame is hidden
				// again, so the mini game continues without the stop button.
				if(mTapTapView.isPausing() == true) {
					visibleMusicControlPanel(false);
					// Outside the mini game the control frame stays, with the stop button shown
					// again.
					if(mTapTapView.isMiniGameNow() == true) {
						visibleMusicControl(false);
					}
					// continue game
					mTapTapView.pauseGame(false);
					// button visible
					mMusicStopButton.setVisibility(View.VISIBLE);
					mMusicPlayButton.setVisibility(View.INVISIBLE);
					// sound effect
					playSE(SoundEffectManager.SE_SS31);
				}
			} else if(v == mMusicControlGotoTitleButton){
				// hide game
				visibleMusicControlPanel(false);
				visibleMusicControl(false);
				visibleGameOver(false);
				visibleGameComp(false);
				// stop game
				mTapTapView.quitGame();
				// visible title
				visibleTitleScreen(true);
				// All game overlays are hidden before quitGame, and the title then stops both
				// jingles and restarts the title music if a game has ended before. Setting the
				// cancel flag stops a finishing jingle from chaining into ranking music.
				visibleTitleButton();
				// sound effect
				playSE(SoundEffectManager.SE_SS31);
				// ranking  cancel and stop
				setCancelFlagAboutRankingMP(true);
				stopRankingMP();
			} else if(v == mModeUnlockButton){
				// select mode close
				visibleUnLock(false);
				// sound effect
				playSE(SoundEffectManager.SE_SS31);
			}
		}
	}
	
	/**
	 * Passing the same value as flags and mask sets only FLAG_FULLSCREEN and leaves the other
	 * window flags unchanged.
	 */
	private void hideStatusBar() {
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	}

	/**
	 * Public so the how-to-play view can show or hide the back button as its pages advance.
	 */
	public void visibleHowToPlayBackButton(boolean isVisible) {
		if(isVisible) {
			mHowToPlayBackButton.setVisibility(View.VISIBLE);
		} else {
			mHowToPlayBackButton.setVisibility(View.INVISIBLE);
		}	
	}
	
	public void visibleHowToPlayNextButton(boolean isVisible) {
		if(isVisible) {
			mMenuHowToNextButton.setVisibility(View.VISIBLE);
		} else {
			mMenuHowToNextButton.setVisibility(View.INVISIBLE);
		}	
	}
	
	
	/**
	 * Layouts are looked up by id on each call rather than cached, which holds for every
	 * visibility helper below.
	 */
	private void visibleCorpLogo(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.CorpLogoFrameLayout);
		if(isVisible){
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void visibleTitleFirstButton(boolean isVisible) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.firstGameButtonLinearLayout);
		if(isVisible){
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}


	private void visibleTitleClearButton(boolean isVisible) {
        LinearLayout layout = (LinearLayout)findViewById(R.id.clearGameButtonLinearLayout);
		if(isVisible){
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Showing the title also turns off game drawing and stops both end jingles. Once any game has
	 * ended, it restarts the title music from the start, because playNameM releases and recreates
	 * the player. Hiding only changes visibility.
	 */
	private void visibleTitleScreen(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.titleFrameLayout);
		if(isVisible){
			layout.setVisibility(View.VISIBLE);
			mTapTapView.setDrawEnableFlag(false);
			
			if(mIsEnablePlayNameM == true){
				playNameM();
			}
			
			stopGameCompMP();
			stopGameOverMP();
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the platform visibility constant, which callers compare with View.VISIBLE.
	 */
	private int getTitleScreenVisibility() {
        ViewGroup layout = (ViewGroup)findViewById(R.id.titleFrameLayout);
		return layout.getVisibility();
	}

	
	private void visibleGameOver(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.gameOverFrameLayout);
		if(isVisible) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	private void visibleGameComp(boolean isVisible) {
        FrameLayout layout = (FrameLayout)findViewById(R.id.gameCompFrameLayout);
		if(isVisible) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Rebuilds the result list every time the result frame opens. It clears old rows and scrolls
	 * back to the top, adds the graph and the summary rows, adds one row per score entry, then
	 * sets up both result controls and asks the save manager for a ranking place.
	 */
	private void setupResult() {
		ScoreManager scoreManager = mTapTapView.getScoreManager();
		ArrayList<Score> scores = scoreManager.getScores();
		
		// score layout clear
		mResultScrollViewLayout.removeAllViews();
		mResultScrollView.scrollTo(0, 0);
		
		// count setup
		int countGood 		= mTapTapView.getScoreManager().getCountGood();
		int countUsually 	= mTapTapView.getScoreManager().getCountUsually();
		int countBad 		= mTapTapView.getScoreManager().getCountBad();
		
		// graph setup
		GraphResultView graph = new GraphResultView(this);
		
		synchronized(graph) {
			// The graph is sized from the list's current width minus 40 px, with a fixed height of
			// 22 px, so the list must already have been laid out.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mResultScrollViewLayout.getWidth() - 40, 22);
			lp.gravity = Gravity.TOP | Gravity.CENTER;
			graph.setLayoutParams(lp);
			// The fourth segment is what remains of 91 after the three counts; for example, 50, 20
			// and 10 leave 11.
			graph.setGraph(countGood, countUsually, countBad, 91 - countGood - countUsually - countBad);
			mResultScrollViewLayout.addView(graph);
			graph.invalidate();
		}
		
		// main score
		int main = scoreManager.getMainScore();
		TextView viewScore = new TextView(this);
		viewScore.setTextColor(Color.BLACK);
		// Scores are kept in hundredths and shown with two decimals: 1234 shows as 12.34, and 705
		// shows as 7.05 because of the zero padding.
		viewScore.setText("\nカード：" + main / 100 + "." + String.format("%02d", main % 100));
		viewScore.setGravity(Gravity.CENTER);
		mResultScrollViewLayout.addView(viewScore);
		
		// tapped count 
		TextView viewTapped = new TextView(this);
		viewTapped.setTextColor(Color.BLACK);
		viewTapped.setText("おせたかず：" + scoreManager.getTappedCount() + "/91");
		viewTapped.setGravity(Gravity.CENTER);
		mResultScrollViewLayout.addView(viewTapped);
		
		// count good setup
		TextView viewGood = new TextView(this);
		viewGood.setTextColor(Color.RED);
		viewGood.setText("かんぺき：" + countGood);
		viewGood.setGravity(Gravity.CENTER);
		mResultScrollViewLayout.addView(viewGood);
		// count usually 
		TextView viewUsually = new TextView(this);
		viewUsually.setTextColor(Color.BLUE);
		viewUsually.setText("いいね：" + countUsually);
		viewUsually.setGravity(Gravity.CENTER);
		mResultScrollViewLayout.addView(viewUsually);
		// count bad 
		TextView viewBad = new TextView(this);
		viewBad.setTextColor(Color.GREEN);
		viewBad.setText("まあまあ：" + countBad + "\n");
		viewBad.setGravity(Gravity.CENTER);
		mResultScrollViewLayout.addView(viewBad);
		
		// bonus score
		int mini = scoreManager.getMiniGameScore();
		TextView viewEnergy = new TextView(this);
		viewEnergy.setTextColor(Color.BLACK);
		// The mini game score uses the same hundredths format, so 250 shows as 2.50.
		viewEnergy.setText("エネルギー：" + mini / 100 + "." + String.format("%02d", mini % 100));
		viewEnergy.setGravity(Gravity.CENTER);
		mResultScrollViewLayout.addView(viewEnergy);

		// tapped count 
		TextView viewMiniTapped = new TextView(this);
		viewMiniTapped.setTextColor(Color.BLACK);
		viewMiniTapped.setText("おせたかず：" + scoreManager.getMiniGameSize() + "/91" + "\n");
		viewMiniTapped.setGravity(Gravity.CENTER);
		mResultScrollViewLayout.addView(viewMiniTapped);
		
		
		// pokemon play
		Iterator<Score> iter = scores.iterator();
		while( iter.hasNext() ) {
			TextView entryView;
			Score score = iter.next();
			// Rows are added in list order and coloured by rank: A red, B blue, C green, D gray.
			// An entry with any other rank gets no row.
			switch( score.getRank() ) {
			case ScoreManager.RANK_A:
				entryView = new TextView(this);
				entryView.setTextColor(Color.RED);
				entryView.setText("・" + score.getPokemon() + "　" + score.getText() + "\n");
				mResultScrollViewLayout.addView(entryView);
 				break;
			case ScoreManager.RANK_B:
				entryView = new TextView(this);
				entryView.setText("・" + score.getPokemon()  + "　" + score.getText() + "\n");
				entryView.setTextColor(Color.BLUE);
				mResultScrollViewLayout.addView(entryView);
				break;
			case ScoreManager.RANK_C:
				entryView = new TextView(this);
				entryView.setText("・" + score.getPokemon() + "　" + score.getText() + "\n");
				entryView.setTextColor(Color.GREEN);
				mResultScrollViewLayout.addView(entryView);
				break;
			case ScoreManager.RANK_D:
				entryView = new TextView(this);
				entryView.setText("・" + score.getPokemon() + "　" + score.getText() + "\n");
				entryView.setTextColor(Color.GRAY);
				mResultScrollViewLayout.addView(entryView);
				break;
			}
		}
		
		int totalScore = scoreManager.getTotalScore();
		
		// One total from the score manager feeds both controls and the ranking check below, so
		// every screen after the game works from the same score.
		mGameResultControl.validScore(totalScore);
		mGameSelectPokemonControl.validScore(totalScore);

		mGameRankingControl.resetRanks(mGameMode);
		
		// rank setup
		if(mGameMode == GAME_MODE_EASY){
			mGameResultControl.setResultModeString(R.string.mode_text_easy);
			mGameResultControl.changeModeEasy(scoreManager.getTotalRank());
			
			mGameSelectPokemonControl.setResultModeString(R.string.mode_text_easy);
			mGameSelectPokemonControl.changeModeEasy(scoreManager.getTotalRank());
			
			// The save manager returns the place the score would take in that mode's table, and a
			// value above zero counts as a rank-in.
			mRankOrder = mSaveManager.isEnableWriteRankingOnEasyMode(totalScore);
		} else {
			mGameResultControl.setResultModeString(R.string.mode_text_hard);
			mGameResultControl.changeModeHard(scoreManager.getTotalRank());
			
			mGameSelectPokemonControl.setResultModeString(R.string.mode_text_hard);
			mGameSelectPokemonControl.changeModeHard(scoreManager.getTotalRank());
			
			mRankOrder = mSaveManager.isEnableWriteRankingOnHardMode(totalScore);
		}
		
		// visible
		if(mRankOrder > 0){
			mResultRankInButton.setVisibility(View.VISIBLE);
			mResultRankingButton.setVisibility(View.INVISIBLE);
		} else {
			// Any place of zero or below is turned into -1, and only one of the rank-in and
			// ranking buttons is shown.
			mRankOrder = -1;
			mResultRankInButton.setVisibility(View.INVISIBLE);
			mResultRankingButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Writes the current total together with the selection control's chosen number, and replaces
	 * mRankOrder with the place the save manager returns.
	 */
	public void saveRankScore() {
		int totalScore = mTapTapView.getScoreManager().getTotalScore();
		if(mGameMode == GAME_MODE_EASY){
			mRankOrder = mSaveManager.writeRankingOnEasyMode(totalScore, mGameSelectPokemonControl.selectedPokemonNumber());
		} else {
			mRankOrder = mSaveManager.writeRankingOnHardMode(totalScore, mGameSelectPokemonControl.selectedPokemonNumber());
		}
	}
	
	/**
	 * Showing the frame always runs setupResult, so mRankOrder is recomputed each time the result
	 * opens.
	 */
	private void visibleGameResult(boolean isVisible) {
        FrameLayout layout = (FrameLayout)findViewById(R.id.GameResultFrameLayout);
		if(isVisible) {
			layout.setVisibility(View.VISIBLE);
			setupResult();
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Pushes the current mode's top five scores and icons to the ranking control before the
	 * selection screen appears.
	 */
	private void visibleSelectPokemon(boolean isVisible) {
        FrameLayout layout = (FrameLayout)findViewById(R.id.selectPokemonResultFrameLayout);
		if(isVisible) {
			// update records
			changeRankingScores(mGameMode);
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Showing the frame always resets it to the running state, with stop visible and play hidden.
	 * Hiding leaves both buttons as they were.
	 */
	private void visibleMusicControl(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.musicControlFrameLayout);
		if(isVisible) {
			// button visible
			mMusicStopButton.setVisibility(View.VISIBLE);
			mMusicPlayButton.setVisibility(View.INVISIBLE);
			// layout visible
			layout.setVisibility(View.VISIBLE);
		} else {
			// layout invisible
			layout.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * The refresh runs in a fixed order: the current mode's scores and icons for places 1 to 5,
	 * then resetRanks, then the mode switch, and only then does the frame become visible.
	 */
	private void visibleRanking(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.RankingFrameLayout);
		if(isVisible) {
			changeRankingScores(mGameMode);
			mGameRankingControl.resetRanks(mGameMode);
			mGameRankingControl.changeGameMode(mGameMode);
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Places are one-based, so loop index i reads and writes place i + 1, covering places 1 to 5.
	 */
	public void changeRankingScores(int mode) {
		for(int i = 0 ; i < 5 ; i++){
			mGameRankingControl.changeRankScore((i + 1), mSaveManager.getRankScoreWithMode(mode, (i + 1)));		
			mGameRankingControl.changePokemonIcon((i + 1), mSaveManager.getPokemonWithMode(mode, (i + 1)));
		}
	}
	
	/**
	 * While the panel is open the easy, hard and setting buttons are unclickable, and closing it
	 * restores them. The start button is left clickable and is guarded in onClick instead.
	 */
	private void visibleUnLock(boolean isVisible){
		ViewGroup layout = (ViewGroup)findViewById(R.id.ModeUnlockFrameLayout);
		if(isVisible){
			// disable title select button
			mTitleEasyButton.setClickable(false);
			mTitleHardButton.setClickable(false);
			mTitleSettingButton.setClickable(false);
			layout.setVisibility(View.VISIBLE);
		} else {
			// enable title select button
			mTitleEasyButton.setClickable(true);
			mTitleHardButton.setClickable(true);
			mTitleSettingButton.setClickable(true);
			
			// visible
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returns the platform visibility constant of the unlock panel, which onClick compares with
	 * View.INVISIBLE.
	 */
	private int getUnlockVisibility(){
		ViewGroup layout = (ViewGroup)findViewById(R.id.ModeUnlockFrameLayout);
		return layout.getVisibility();
	}
	
	/**
	 * Opening the menu moves its volume bar to the shared position, which the in-game bar may have
	 * changed.
	 */
	private void visibleMenu(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.menuFrameLayout);
		if(isVisible){
			layout.setVisibility(View.VISIBLE);
			mMenuSeekBar.setProgress(mVolumeSeekbar);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	private void visibleCredit(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.CreditFrameLayout);
		if(isVisible) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	private void visibleHowToPlay(boolean isVisible) {
        ViewGroup layout = (ViewGroup)findViewById(R.id.HowToPlayFrameLayout);
		if(isVisible) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.INVISIBLE);
		}
	}

	
	/**
	 * Pairs the game track's MediaPlayer with a clock. start_time holds the System.nanoTime of the
	 * last start, or 0 while stopped, and stop_time holds the nanoseconds accumulated before that
	 * start. getCurrentPosition returns the clock in milliseconds and occasionally pulls it toward
	 * the player's own position.
	 */
	static class IerukanaPlayer {
		/**
		 * Counts getCurrentPosition calls since the player was last sampled. A sample is taken
		 * when the count is 0, and the count wraps back to 0 after reaching 101, so the player is
		 * read once every 101 calls. start, stop, pause and each resync also reset it to 0.
		 */
		private int sound_counter = 0;
		private long start_time  = 0;
		private long stop_time  = 0;
		/**
		 * Counts resyncs since the last start(). start() resets it to zero.
		 */
		public int reset_counter  = 0;
		/**
		 * Arms resync only while the clock is under 1000 ms. A gap over 1000 ms disarms it, and it
		 * stays off until the clock reads under a second again after init_timer.
		 */
		private boolean enable_seek  = false;
		
		public MediaPlayer player  = null;
		
	    private final int DEFAULT_SOUND_OFFSET  = 0;
	    /**
	     * Milliseconds added to the player's position before it is compared with the clock.
	     */
	    public  int SoundOffset = DEFAULT_SOUND_OFFSET;
		
		public IerukanaPlayer()
		{
			String model = Build.MODEL;
			SoundOffset = DEFAULT_SOUND_OFFSET;
			// compareTo returning 0 means an exact match on the device model string. That model
			// gets -175, so a player reading of 10000 ms is compared as 9825 ms.
			if(model.compareTo("IS04") == 0) {
				SoundOffset = -175;
			}
		}
		
		/**
		 * MediaPlayer.create returns an already prepared player, or null when creation fails, so
		 * start can follow without a prepare call.
		 */
		public static IerukanaPlayer create(Context context, int resid) 	
		{
			IerukanaPlayer ret = new IerukanaPlayer(); 
			ret.player = MediaPlayer.create(context, resid);
			return ret;
		}
		
		/**
		 * Zeroes both fields, which leaves the clock stopped at 0 ms. The next start_timer counts
		 * from zero.
		 */
		public void init_timer(){
			start_time = 0;
			stop_time = 0;
		}

		public void adjust_timer(int msec){
			// Averages the timer with the given position, restarts a running clock now and
			// stores the result as elapsed nanoseconds. For example, a timer of 5000 ms and a
			// position of 5100 ms give 5050 ms, so each resync moves only halfway toward the
			// player. A stopped clock (paused game) stays stopped.
			int timerMsec = (get_timer() + msec) >> 1;
			if(start_time > 0) start_time = System.nanoTime();
			// The 1000L literal makes the multiplication long. In int arithmetic, any value above
			// 2147 ms would overflow when scaled to nanoseconds.
			stop_time = timerMsec * 1000L * 1000L;
		}

		/**
		 * Restarts the clock on top of whatever stop_time already holds, so a pause followed by a
		 * start continues rather than restarting. Only init_timer sets the clock back to zero.
		 */
		public void start_timer(){
			sound_counter = 0;
			start_time = System.nanoTime();
			Log.i("PokeTap", "#### start_timer : " + start_time);
		}

		/**
		 * Adds the running span to stop_time. For example, 3 s already stored plus 2 s since the
		 * last start gives 5 s, and the clock is then marked stopped.
		 */
		public void stop_timer(){
			sound_counter = 0;
			long current_time = System.nanoTime();
			stop_time += (current_time - start_time);
			start_time = 0;
			Log.i("PokeTap", "#### stop_timer : " + stop_time);
		}

		/**
		 * Integer division truncates nanoseconds to whole milliseconds. For example, 2,000,000,000
		 * ns stored plus 500,400,000 ns running gives 2500 ms.
		 */
		public int get_timer(){
			int msec;
			long current_time;
			
			if(start_time > 0){
				current_time = System.nanoTime();
				msec = (int)((stop_time + (current_time - start_time)) / (1000 * 1000));
			} else {
				msec = (int)(stop_time / (1000 * 1000));
			}
			return msec;
		}

		/**
		 * player.start is skipped if the player is already playing, but the clock is restarted
		 * either way and the resync count is cleared.
		 */
		public void start(){
			Log.i("PokeTap", "#### player start : ");
			reset_counter = 0;
			if(player.isPlaying() == false) {
				player.start();
			}
			start_timer();
		}

		/**
		 * After MediaPlayer.stop the player needs prepare before it can start again. This class
		 * calls stop only from finishIerukanaSound, just before release.
		 */
		public void stop(){
			Log.i("PokeTap", "#### player stop : ");
			player.stop();
			stop_timer();
		}

		public void pause(){
			Log.i("PokeTap", "#### player pause : ");
			player.pause();
			stop_timer();
		}

		public void release(){
			Log.i("PokeTap", "#### player release : ");
			player.release();
		}

		// returns the timer position, resyncing it to the player position when they drift apart
		public int getCurrentPosition(){
			int soundPosition = -1;
			int timerPosition = get_timer();
			
			// During the first second of clock time the method only arms resync. After that, the
			// clock is compared with player position plus SoundOffset every 101st call. Between
			// samples, soundPosition equals the clock, so the gap is 0 and nothing changes. The
			// clock value read before any adjustment is returned.
			if(timerPosition < 1000){
				enable_seek = true;
			} else {
				if(enable_seek == true){
					if(sound_counter == 0){
						soundPosition = player.getCurrentPosition() + SoundOffset;
					} else {
						soundPosition = timerPosition;
					}
					sound_counter++;
					if(sound_counter > 100) sound_counter = 0;
				}
				// With resync disarmed and the clock at 1000 ms or more, soundPosition stays -1,
				// so the gap exceeds 1000 and it stays disarmed. A gap of 21 to 1000 ms halves the
				// difference: a clock of 5000 with a player at 5100 becomes 5050. A gap of 20 ms
				// or less leaves the clock as it is.
				if(Math.abs(soundPosition - timerPosition) > 1000){
					enable_seek = false;
				} else if(Math.abs(soundPosition - timerPosition) > 20){
					if(enable_seek == true){
						adjust_timer(soundPosition);
						reset_counter++;
						sound_counter = 0;
					}
				}
			}
			return timerPosition;
		}

		/**
		 * Passes straight through to the player and does not touch the clock; callers reset the
		 * clock separately with init_timer.
		 */
		public void seekTo(int msec){
			Log.i("PokeTap", "#### player seek : " + msec);
			player.seekTo(msec);
		}

		// listeners are not forwarded to the player
		public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		}

		public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener){
		}

		public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener){
		}

		/**
		 * Sets the player's volume only; the clock is unaffected.
		 */
		public void setVolume(float leftVolume, float rightVolume){
			Log.i("PokeTap", "#### player volume : " + leftVolume + " " + rightVolume);
			player.setVolume(leftVolume, rightVolume);
		}
		
		public boolean isPlaying() {
			return player.isPlaying();
		}
	}
	
	
	/**
	 * The open panel dims the control frame with black at alpha 0xAA, 170 of 255, and the closed
	 * panel makes the frame fully transparent. The in-game bar is moved to the shared volume
	 * position on each open.
	 */
	private void visibleMusicControlPanel(boolean isVisible) {
		if(isVisible){
			mMainGameSeekBar.setProgress(mVolumeSeekbar);
			mMusicControlPanel.setVisibility(View.VISIBLE);
			mMusicControlFrame.setBackgroundColor(0xaa000000);
		} else {
			mMusicControlPanel.setVisibility(View.INVISIBLE);
			mMusicControlFrame.setBackgroundColor(0x00000000);
		}
	}
	
	/**
	 * Posts the game-clear or game-over phase to mHandler instead of changing views directly, so
	 * the caller's thread does not matter.
	 */
	public void endMusicTapGame(boolean isGameClear) {
		Message m = mHandler.obtainMessage();
		if(isGameClear == true){
			m.getData().putInt("changePhase", M_ID_SHOW_GAME_COMP);
		} else {
			m.getData().putInt("changePhase", M_ID_SHOW_GAME_OVER);					
		}
		mHandler.sendMessage(m);
	}
	
	/**
	 * Uses the same Handler route to show or hide the in-game controls from any thread.
	 */
	public void visibleMusicControlExternal(boolean visible){
		Message m = mHandler.obtainMessage();
		if(visible) {
			m.getData().putInt("changePhase", M_ID_SHOW_MUSIC_PANEL);
		} else {
			m.getData().putInt("changePhase", M_ID_HIDE_MUSIC_PANEL);
		}
		mHandler.sendMessage(m);
	}

	/**
	 * Turns the stored score at a one-based place of a mode's table into a rank, using the game
	 * view's score-to-rank rule.
	 */
	public int getRank(int mode, int index) {
		return mTapTapView.calcRankFromScore(mSaveManager.getRankScoreWithMode(mode, index));
	}
	public int getGameMode() {
		return mGameMode;
	}
	public int getTotalScore() {
		return mTapTapView.getScoreManager().getTotalScore();
	}
	public int getTotalRank() {
		return mTapTapView.getScoreManager().getTotalRank();
	}
	/**
	 * Once called, title music plays on every later title screen; no method here turns it off
	 * again.
	 */
	public void enablePlayNameM(){
		mIsEnablePlayNameM = true;
	}
	
	
	/**
	 * Every play method first stops and releases its own previous player, so each field holds at
	 * most one player. The player from create is already prepared, so start follows directly. Any
	 * exception here is caught and leaves this music silent.
	 */
	private void playBGM_PP_MP() {
		try {
			stopBGM_PP_MP();
			mBGMPPPlayer = MediaPlayer.create(this, R.raw.bgm_pp_m);
			mBGMPPPlayer.setVolume(mSoundVolume, mSoundVolume);
			mBGMPPPlayer.setLooping(true);
			mBGMPPPlayer.start();
		} catch(Exception e){
			
		}
	}
	/**
	 * Releasing and nulling the field makes later pause and stop calls no-ops until the next play.
	 */
	public void stopBGM_PP_MP() {
		try {
			if(mBGMPPPlayer != null) {
				mBGMPPPlayer.stop();
				mBGMPPPlayer.release();
				mBGMPPPlayer = null;
			}
		} catch(Exception e){
			
		}
	}
	/**
	 * Acts only when the requested state differs from the current one, so repeated calls are
	 * harmless. With no player it does nothing.
	 */
	public void pauseBGM_PP_MP(boolean isPause) {
		try {
			if(mBGMPPPlayer != null){
				if(isPause == true && mBGMPPPlayer.isPlaying() == true){
					mBGMPPPlayer.pause();
				}
				if(isPause == false && mBGMPPPlayer.isPlaying() == false) {
					mBGMPPPlayer.start();
				}
			}
		} catch(Exception e){
			
		}
	}
	
	
	private void playRankingMP() {
		try {
			stopRankingMP();
			mRankingMediaPlayer = MediaPlayer.create(this, R.raw.ranking_m);
			// The ranking loop plays at 40% of the master volume; at 0.8 that is 0.32.
			mRankingMediaPlayer.setVolume(mSoundVolume * 0.4f, mSoundVolume * 0.4f);
			mRankingMediaPlayer.setLooping(true);
			mRankingMediaPlayer.start();
		} catch(Exception e){
			
		}
	}
	public void stopRankingMP() {
		try {
			if(mRankingMediaPlayer != null) {
				mRankingMediaPlayer.stop();
				mRankingMediaPlayer.release();
				mRankingMediaPlayer = null;
			}
		} catch(Exception e){
			
		}
	}
	public void pauseRankingMP(boolean isPause) {
		try {
			if(mRankingMediaPlayer != null){
				if(isPause == true && mRankingMediaPlayer.isPlaying() == true){
					mRankingMediaPlayer.pause();
				}
				if(isPause == false && mRankingMediaPlayer.isPlaying() == false) {
					mRankingMediaPlayer.start();
				}
			}
		} catch(Exception e){
			
		}
	}
	
	private void playNameM() {
		try {
			stopNameM();
			mNameMPlayer = MediaPlayer.create(this, R.raw.name_m);
			mNameMPlayer.setVolume(mSoundVolume, mSoundVolume);
			mNameMPlayer.setLooping(true);
			mNameMPlayer.setOnCompletionListener(this);
			mNameMPlayer.start();
		} catch(Exception e) {
			
		}
		
	}
	public void stopNameM() {
		try {
			if(mNameMPlayer != null) {
				mNameMPlayer.stop();
				// The completion listener is removed before release, so a released player cannot
				// call back into onCompletion.
				mNameMPlayer.setOnCompletionListener(null);
				mNameMPlayer.release();
				mNameMPlayer = null;
			}
		} catch(Exception e){
			
		}

	}
	
	public void pauseNameM(boolean isPause) {
		try {
			if(mNameMPlayer != null){
				if(isPause == true && mNameMPlayer.isPlaying() == true){
					mNameMPlayer.pause();
				}
				if(isPause == false && mNameMPlayer.isPlaying() == false) {
					mNameMPlayer.start();
				}
			}
		} catch(Exception e){
			
		}
	}

	
	private void playGameOverMP() {
		try {
			Log.i("pokeTap", "!!!GameOver Sound Start!!!");
			stopGameOverMP();
			mGameOverMediaPlayer = MediaPlayer.create(this, R.raw.misss_m);
			// The game-over jingle plays at 80% of the master volume; at 0.8 that is 0.64.
			mGameOverMediaPlayer.setVolume(mSoundVolume * 0.8f, mSoundVolume * 0.8f);
			mGameOverMediaPlayer.setLooping(false);
			// Not looping, so onCompletion fires when the jingle ends and can chain the ranking
			// loop.
			mGameOverMediaPlayer.setOnCompletionListener(this);
			mGameOverMediaPlayer.start();
		} catch(Exception e){
			
		}
		
	}
	public void stopGameOverMP() {
		try {
			Log.i("pokeTap", "!!!GameOver Sound Stop!!!");
			if(mGameOverMediaPlayer != null) {
				mGameOverMediaPlayer.stop();
				mGameOverMediaPlayer.setOnCompletionListener(null);
				mGameOverMediaPlayer.release();
				mGameOverMediaPlayer = null;
			}
		} catch(Exception e){
			
		}

	}
	
	public void pauseGameOverMP(boolean isPause) {
		try {
			Log.i("pokeTap", "!!!GameOver Sound Pause!!!");
			if(mGameOverMediaPlayer != null){
				if(isPause == true && mGameOverMediaPlayer.isPlaying() == true){
					mGameOverMediaPlayer.pause();
				}
				if(isPause == false && mGameOverMediaPlayer.isPlaying() == false) {
					mGameOverMediaPlayer.start();
				}
			}
		} catch(Exception e){
			
		}
	}

	private void playGameCompMP() {
		try {
			stopGameCompMP();
			mGameCompMediaPlayer = MediaPlayer.create(this, R.raw.game_cl_m);
			mGameCompMediaPlayer.setVolume(mSoundVolume, mSoundVolume);
			mGameCompMediaPlayer.setLooping(false);
			// Same chaining as the game-over jingle: the end of this non-looping track reaches
			// onCompletion.
			mGameCompMediaPlayer.setOnCompletionListener(this);
			mGameCompMediaPlayer.start();
		} catch(Exception e){
			
		}
	}
	
	public void stopGameCompMP() {
		try {
			if(mGameCompMediaPlayer != null) {
				mGameCompMediaPlayer.stop();
				mGameCompMediaPlayer.setOnCompletionListener(null);
				mGameCompMediaPlayer.release();
				mGameCompMediaPlayer = null;
			}
		} catch(Exception e){
			
		}
	}
	
	public void pauseGameCompMP(boolean isPause) {
		try {
			if(mGameCompMediaPlayer != null){
				if(isPause == true && mGameCompMediaPlayer.isPlaying() == true){
					mGameCompMediaPlayer.pause();
				}
				if(isPause == false && mGameCompMediaPlayer.isPlaying() == false) {
					mGameCompMediaPlayer.start();
				}
			}
		} catch(Exception e){
			
		}
	}
	
	/**
	 * Replaces the game track: the old one is muted and its clock zeroed, then a new wrapper is
	 * created at the given volume with looping off. It is not started here.
	 */
	private void playIerukanaRap(float volume){
		try {
			stopIerukanaSound();
			mIerukanaPlayer = IerukanaPlayer.create(this, R.raw.ierukana);
			mIerukanaPlayer.setVolume(volume, volume);
			mIerukanaPlayer.player.setLooping(false);
			mIerukanaPlayer.setOnCompletionListener(this);
			mIerukanaPlayer.setOnPreparedListener(this);
			mIerukanaPlayer.setOnSeekCompleteListener(this);
		} catch(Exception e){
			
		}
	}
	/**
	 * Runs at each game start. The track is rewound to 0 and raised to the master volume, then the
	 * player and the clock start together. The clock continues from the zero that
	 * stopIerukanaSound or the fresh wrapper left.
	 */
	private void playIerukanaRap(){
		Log.i("PokeTap", "Play Sound! ");
		try {
			synchronized(mIerukanaPlayer) {
				if(mIerukanaPlayer != null){
					System.gc();
					mIerukanaPlayer.seekTo(0);
					volumeUpIerukanaRap();
					mIerukanaPlayer.start();
					mStartSecound = System.currentTimeMillis();
				}
			}
		} catch(Exception e){
			
		}
	}
	public void volumeUpIerukanaRap() {
		try {
			synchronized(mIerukanaPlayer) {
				if(mIerukanaPlayer != null){
					mIerukanaPlayer.setVolume(mSoundVolume, mSoundVolume);
				}
			}
		} catch(Exception e){
			
		}
	}
	/**
	 * Mutes first, then pauses and rewinds only if the track is playing. Pause rather than stop
	 * keeps the player ready for the next game without a new prepare. init_timer always zeroes the
	 * clock, even when the track was not playing.
	 */
	public void stopIerukanaSound() {
		Log.i("PokeTap", "Stop Sound! ");
		try {
			synchronized(mIerukanaPlayer) {
				if(mIerukanaPlayer != null){
					mIerukanaPlayer.setVolume(0.f, 0.f);
					if(mIerukanaPlayer.isPlaying() == true){
						mIerukanaPlayer.pause();
						mIerukanaPlayer.seekTo(0);
					}
					mIerukanaPlayer.init_timer();
				}
			}
		} catch(Exception e){
			
		}
	}
	/**
	 * After this, mIerukanaPlayer is null and getCurrentPositonIerukanaSound returns -1.
	 */
	public void finishIerukanaSound() {
		try {
			synchronized(mIerukanaPlayer) {
				if(mIerukanaPlayer != null){
					mIerukanaPlayer.stop();
					mIerukanaPlayer.setOnCompletionListener(null);
					mIerukanaPlayer.setOnPreparedListener(null);
				    mIerukanaPlayer.setOnSeekCompleteListener(null);
					mIerukanaPlayer.release();
					
					mIerukanaPlayer = null;
				}
			}
		} catch(Exception e){
			
		}
	}	
	
	/**
	 * Pausing also stops the clock, and resuming goes through start, which restarts the clock from
	 * its stored time and clears the resync count.
	 */
	public void  pauseIerukanaSound(boolean isPause) {
		Log.i("PokeTap", "Pause Sound! " + isPause);
		try {
			if(mIerukanaPlayer != null){
				if(isPause == true && mIerukanaPlayer.isPlaying() == true){
					mIerukanaPlayer.pause();
				}
				if(isPause == false && mIerukanaPlayer.isPlaying() == false) {
					mIerukanaPlayer.start();
				}
			}
		} catch(Exception e){
			
		}
	}
	/**
	 * Returns -1 when no game track exists, otherwise the clock position in milliseconds from
	 * getCurrentPosition.
	 */
	public static int getCurrentPositonIerukanaSound() {
		return mIerukanaPlayer == null ? -1 : mIerukanaPlayer.getCurrentPosition();
	}

	private void pauseAllBgm(boolean isPause) {
		// Only title music that leaving paused starts again on return: paused on purpose (ranking,
		// how to play), it stays paused.
		if(isPause == true ? mNameMPlayer != null && mNameMPlayer.isPlaying() : mIsNameMPausedByLeaving){
			// Trace: title music playing at onPause sets the flag, and the next onResume resumes
			// it and clears the flag. Title music already paused by the ranking screen reads as
			// not playing at onPause, the flag stays false, and onResume leaves it paused. The
			// other players below are paused or resumed by their own state alone.
			pauseNameM(isPause);
			mIsNameMPausedByLeaving = isPause;
		}
		pauseGameOverMP(isPause);
		pauseGameCompMP(isPause);
		pauseRankingMP(isPause);
		pauseBGM_PP_MP(isPause);
	}
	
	
	/**
	 * The completed player is identified by reference. A finished jingle chains into the ranking
	 * loop unless the cancel flag is set. The flag is cleared when a jingle starts and set when
	 * the player leaves for the title.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if(mediaPlayer == mNameMPlayer){
			stopNameM();
		} else if(mediaPlayer == mIerukanaPlayer.player){
			stopIerukanaSound();
		} else if(mediaPlayer == mGameOverMediaPlayer) {
			stopGameOverMP();
			if(mIsCancelPlayRankingMP == false){
				playRankingMP();
			}
		} else if(mediaPlayer == mGameCompMediaPlayer) {
			stopGameCompMP();
			if(mIsCancelPlayRankingMP == false){
				playRankingMP();
			}
		}
	}

	
	/**
	 * Only logs when the game track reports prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if(mp == mIerukanaPlayer.player) {
			Log.d("PokeTap", "onPrepaed:Ierukana");
		}
	}
	
	
	/**
	 * Acts only for the game track player: it starts the game, raises the volume and resumes
	 * playback, then unregisters itself so later seeks cannot start the game again.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if(mp == mIerukanaPlayer.player){
			mPreparedSecond = System.currentTimeMillis();
			Log.d("PokeTap", "onSeekComplete:Ierukana");
			Log.d("PokeTap", "realDuration[" + (mPreparedSecond - mStartSecound) + "]");
			// game start!
			mTapTapView.startGame(mGameMode);
			
			if(mIerukanaPlayer != null){
				volumeUpIerukanaRap();
				pauseIerukanaSound(false);
			}
			mp.setOnSeekCompleteListener(null);
		}
	}

	/**
	 * false lets the next jingle completion start the ranking loop; true blocks it.
	 */
	public void setCancelFlagAboutRankingMP(boolean flag){
		mIsCancelPlayRankingMP = flag;
	}
	
	public void playSE(int seNo) {
		mSEManager.playSE(seNo);
	}

	/**
	 * Progress during a drag is ignored; volume changes only when the finger lifts, in
	 * onStopTrackingTouch.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Menu bar: a position of 65 gives 0.65, applied to the title music and the sound effects,
	 * followed by a sample effect. In-game bar: the same conversion, applied to the game track and
	 * the effects without a sample. Other music picks the new volume up when its player is next
	 * created.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar == mMenuSeekBar){
			mVolumeSeekbar = seekBar.getProgress();
			mSoundVolume = seekBar.getProgress() / 100.f;
			if(mNameMPlayer != null)
				mNameMPlayer.setVolume(mSoundVolume, mSoundVolume);
			mSEManager.setDefaultVolume(mSoundVolume);
			playSE(SoundEffectManager.SE_PU);
		} else if(seekBar == mMainGameSeekBar){
			mVolumeSeekbar = seekBar.getProgress();
			mSoundVolume = seekBar.getProgress() / 100.f;
			if(mIerukanaPlayer != null)
				mIerukanaPlayer.setVolume(mSoundVolume, mSoundVolume);
			mSEManager.setDefaultVolume(mSoundVolume);
		}
	}
}
