/*
 * Runs a rhythm tap game on a SurfaceView. A background thread repeatedly locks the canvas, judges
 * queued taps, advances the clocks and physics, draws, and then checks for game over or clear. A
 * fixed table of cards, each with a begin and end time on the music clock, drives the game; each
 * card has a matching energy object, mini-game effect and picture id at the same index. Between
 * 39.4 and 52.5 s of music the view switches to a mini game where balls are tapped directly;
 * outside it each tap is graded against a card's begin time, and misses use up a count of three
 * that ends the game at zero. setParentActivity must be called before startGame, because the
 * scoring, sound and pause paths call the activity without a null check.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implementing SurfaceHolder.Callback lets the surface lifecycle start and stop the drawing
 * thread. startGame, pauseGame, quitGame and checkFinishGame lock the same holder that the thread
 * draws under.
 */
public class TapTapView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Created in init but started only in surfaceCreated. It is replaced by a fresh thread when
	 * the surface comes back after surfaceDestroyed.
	 */
	private TapTapThread mThread;
	
	/**
	 * Compared with mFrameElapsedTime, not the music clock. A started game that still has misses
	 * left is cleared once frame time passes it.
	 */
	private static final float TOTAL_ELAPSED_TIME = 81.4f;
	/**
	 * The mini game runs while the music clock mElapsedTime is at least this value and below
	 * MINI_END_ELAPSED_TIME.
	 */
	private static final float MINI_START_ELAPSED_TIME = 39.4f;
	private static final float MINI_END_ELAPSED_TIME = 52.5f;
	/**
	 * The prompt is drawn while the counter is 24 down to 0, so it shows for 25 frames. It is
	 * reset only by startGame, so it plays once per game.
	 */
	private static final int MINI_TAP_ANIM_COUNT = 24;
	
	/**
	 * A good tap sets mCardFlipCounter to this value, so the previous card is drawn sliding for
	 * two frames.
	 */
	private static final int CARD_FLIP_MOVE_MAX = 2;
	/**
	 * Each counted miss lowers mMissCount from this value. The game ends at zero, and
	 * drawDamageAndBG sizes the red area from what is left.
	 */
	private static final int MISS_COUNT_MAX = 3;
	/**
	 * The tap effect counts down from 6 to 0, giving seven steps, one step each time its timer
	 * passes 0.031 s.
	 */
	private static final int MAIN_G_EFFECT_COUNTER = 6;

	/**
	 * The speed of the rhythm line in pixels per second. It is static, so all instances share it,
	 * and AdjustSize overwrites it on every draw.
	 */
	private static float mBPMSpeed = 746.6667f;
	/**
	 * It is static and not final: onDrawMainGame rewrites it each frame to the scaled rail height
	 * plus 20. It serves as the message baseline and as the mini-game tap cutoff.
	 */
	private static int POKE_MESSAGE_HEIGHT = 74;
	
	private PokeTapActivity mParentActivity = null;
	private Paint mTextPaint = null;
	private Paint mTextPaint2 = null;
	private Paint mResultTextPaint = null;
	private Paint mResultTextPerfectPaint = null;
	
	private Paint mRhythmLinePaint = null;
	private Paint mDamagePaint = null;
	private Paint mDamagePaintFlush = null;
	
	/**
	 * mCardInfos, mEnergyObjects and mTapMiniEffectObjects are filled in the same loop, so index i
	 * in each refers to the same card.
	 */
	private ArrayList<PuCardInfo> mCardInfos = new ArrayList<PuCardInfo>();
	private ArrayList<EnergyGraphicObject> mEnergyObjects = new ArrayList<EnergyGraphicObject>();
	/**
	 * Holds one entry per elemental type 0 to 8, added in constant order, so a type value is also
	 * its index here.
	 */
	private ArrayList<TapEffectObject> mTapEffectObjects = new ArrayList<TapEffectObject>();
	
	private ArrayList<TapMiniGameEffectObject> mTapMiniEffectObjects = new ArrayList<TapMiniGameEffectObject>();
	
	private ScoreManager mScoreManager = new ScoreManager();
	
	/**
	 * Filled once by setParentActivity and later passed to setMainSpeedXByBuildModel.
	 */
	DisplayMetrics mMetrics = new DisplayMetrics();
	
	/**
	 * Field initializers run after the SurfaceView constructor returns and before init(), so
	 * getResources() can already be used here. The same Bitmap is handed to every energy object of
	 * that type.
	 */
	private Bitmap mE000 = BitmapFactory.decodeResource(getResources(), R.drawable.e000);
	private Bitmap mE001 = BitmapFactory.decodeResource(getResources(), R.drawable.e001);
	private Bitmap mE002 = BitmapFactory.decodeResource(getResources(), R.drawable.e002);
	private Bitmap mE003 = BitmapFactory.decodeResource(getResources(), R.drawable.e003);
	private Bitmap mE004 = BitmapFactory.decodeResource(getResources(), R.drawable.e004);
	private Bitmap mE005 = BitmapFactory.decodeResource(getResources(), R.drawable.e005);
	private Bitmap mE006 = BitmapFactory.decodeResource(getResources(), R.drawable.e006);
	private Bitmap mE007 = BitmapFactory.decodeResource(getResources(), R.drawable.e007);
	private Bitmap mE008 = BitmapFactory.decodeResource(getResources(), R.drawable.e008);
	private Bitmap mE009 = BitmapFactory.decodeResource(getResources(), R.drawable.e009);
	
	/**
	 * mBall000 to mBall008 and mEffUsually000 to mEffUsually008 are paired per elemental type to
	 * build each TapMiniGameEffectObject.
	 */
	private Bitmap mBall000 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_000);
	private Bitmap mBall001 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_001);
	private Bitmap mBall002 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_002);
	private Bitmap mBall003 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_003);
	private Bitmap mBall004 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_004);
	private Bitmap mBall005 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_005);
	private Bitmap mBall006 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_006);
	private Bitmap mBall007 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_007);
	private Bitmap mBall008 = BitmapFactory.decodeResource(getResources(), R.drawable.ball_008);
	
	private Bitmap mEffUsually000 = BitmapFactory.decodeResource(getResources(), R.drawable.e000usually_1);
	private Bitmap mEffUsually001 = BitmapFactory.decodeResource(getResources(), R.drawable.e001usually_1);
	private Bitmap mEffUsually002 = BitmapFactory.decodeResource(getResources(), R.drawable.e002usually_1);
	private Bitmap mEffUsually003 = BitmapFactory.decodeResource(getResources(), R.drawable.e003usually_1);
	private Bitmap mEffUsually004 = BitmapFactory.decodeResource(getResources(), R.drawable.e004usually_1);
	private Bitmap mEffUsually005 = BitmapFactory.decodeResource(getResources(), R.drawable.e005usually_1);
	private Bitmap mEffUsually006 = BitmapFactory.decodeResource(getResources(), R.drawable.e006usually_1);
	private Bitmap mEffUsually007 = BitmapFactory.decodeResource(getResources(), R.drawable.e007usually_1);
	private Bitmap mEffUsually008 = BitmapFactory.decodeResource(getResources(), R.drawable.e008usually_1);
		
	/**
	 * mElapsedTime and mBGMElapsedTime hold the music position in seconds. mFrameElapsedTime is
	 * the sum of frame deltas in seconds since startGame.
	 */
	private float mElapsedTime = 0f;
	private float mFrameElapsedTime = 0f;
	private float mBGMElapsedTime = 0f;
	private Bitmap[] mMiniTapBMP = new Bitmap[2];
	/**
	 * Counts down once per mini-game frame. Its low three bits choose between the two mMiniTapBMP
	 * frames.
	 */
	private int mMiniTapAnimCount = MINI_TAP_ANIM_COUNT;
	
	private Bitmap mBGBitmap = null;
	/**
	 * Covers the whole background bitmap. It is used only while no miss has been taken; after a
	 * miss, drawDamageAndBG builds a shorter source rect.
	 */
	private Rect mBgSrcRect;
	
	/**
	 * Set from the current card's text once its begin time has passed, and drawn by
	 * onDrawMainGame. startGame resets it to null so nothing shows before the first card.
	 */
	private String mSubTitleString = null;
	
	/**
	 * mIsGameStart gates input and timer updates. It is cleared by a pause, by quitting and by
	 * either end of the game, and set again by startGame or by the delayed resume in updateTimer.
	 */
	private boolean mIsGameStart = false;
	private boolean mIsGameOver = false;
	private boolean mIsGamePause = false;
	/**
	 * Set by pauseGame(false). While it is set, updateTimer adds frame time to
	 * mPausePassedElapsedTime until the 0.7 s resume delay has passed.
	 */
	private boolean mIsPauseLock = false;
	/**
	 * Zero during the main game. Inside the mini-game window it counts frames, so a non-zero value
	 * also means mini-game mode for input, physics and drawing.
	 */
	private int mMiniGamePassedCounter = 0;
	/**
	 * Set by every main-game tap and cleared in checkTappedHolder when a card's end time passes.
	 * While it is set, an untapped card is not scored as a miss.
	 */
	private boolean mIsTapped = false;
	
	/**
	 * When false, onDraw only paints black and the thread sleeps 192 ms per loop.
	 */
	private boolean mIsDrawCanvas = false;
	
	private int mMissCount = MISS_COUNT_MAX;
	/**
	 * The -1 values mean not yet set. mMissElapsedTime at -1 lets the first miss count as soon as
	 * frame time is above zero.
	 */
	private float mMissElapsedTime = -1f;
	private float mGameOverElapsedTime = -1f;
	private float mPauseElapsedTime = -1f;
	private float mPausePassedElapsedTime = -1f;
	
	private int mGameMode = PokeTapActivity.GAME_MODE_EASY;
	
	private Random mRand = new Random();
    /**
     * Frames left in the card-flip slide. It is set to CARD_FLIP_MOVE_MAX on a good tap and
     * decremented by onDrawMainGame.
     */
    private int mCardFlipCounter = 0;
	
	private Bitmap mTimingRailE = null;
	private Bitmap mTimingRailH = null;
	/**
	 * Built from mTimingRailE's size and used as the source rect for both rails.
	 */
	private Rect mTimingRailRect;
	/**
	 * X position of the rhythm line. updatePhysics wraps it at the view width and sets it to 0
	 * during the mini game.
	 */
	private float mRhythmX = 0;
	
	// エネルギーのタイプ
	public static final int ELEMENTAL_TYPE_NORMAL = 0;
	public static final int ELEMENTAL_TYPE_STEEL = 1;
	public static final int ELEMENTAL_TYPE_DARK = 2;
	public static final int ELEMENTAL_TYPE_FIGHTING = 3;
	public static final int ELEMENTAL_TYPE_PSYCHIC = 4;
	public static final int ELEMENTAL_TYPE_ELECTRIC = 5;
	public static final int ELEMENTAL_TYPE_WATER = 6;
	public static final int ELEMENTAL_TYPE_FIRE = 7;
	public static final int ELEMENTAL_TYPE_GRASS = 8;
	/**
	 * Values 0 to 8 double as indices into mTapEffectObjects. NOTHING (9) marks subtitle-only
	 * cards: they are never scored, never counted as misses, and get no tap effect, because 9 is
	 * past the end of that list.
	 */
	public static final int ELEMENTAL_TYPE_NOTHING = 9;
	
	
	/**
	 * TapTapThread locks mTapQueue.lock and drains this queue once per frame.
	 */
	private TapQueue mTapQueue = null;
	private GlobalTimer mGlobalTimer = null;

	/**
	 * Only slot 0 of these five arrays is read or written in this class. The counter is -1 when no
	 * tap effect is showing.
	 */
	private int[] mMainGameEffectCounter = new int[] { -1, -1 };
	private float[] mMainGameEffectTimer = new float[] { 0f, 0f };
	private float[] mMainGameEffectStartTimer = new float[] { 0f, 0f };
	private float[] mTapEffPosX = new float[] { 0f, 0f };
	private float[] mTapEffPosY = new float[] { 0f, 0f };
	
	private int mMainGameEffectType = ELEMENTAL_TYPE_NORMAL;
	/**
	 * Chooses the bitmap and maximum scale in drawMainGameEffect. It starts at RANK_D, which draws
	 * nothing.
	 */
	private int mMainGameTapRank = ScoreManager.RANK_D;
	private float mEffectScale = 1f;
	/**
	 * Copied from mMainGameEffectType when an effect starts, and passed to drawMainGameEffect as
	 * the effect index.
	 */
	private int mMainGameEffectTypeBuffer = ELEMENTAL_TYPE_NORMAL;
	
	/**
	 * One 30-frame cycle: each image repeats for three frames, running up from 1 to 6 and back
	 * down to 2. onDrawMainGame indexes it with mMaggyoCounter % 30.
	 */
	private Integer[] mCardMaggyos = {
			R.drawable.maggyo1, R.drawable.maggyo1, R.drawable.maggyo1,
	        R.drawable.maggyo2, R.drawable.maggyo2, R.drawable.maggyo2,
	        R.drawable.maggyo3, R.drawable.maggyo3, R.drawable.maggyo3,
	        R.drawable.maggyo4, R.drawable.maggyo4, R.drawable.maggyo4,
	        R.drawable.maggyo5, R.drawable.maggyo5, R.drawable.maggyo5,
	        R.drawable.maggyo6, R.drawable.maggyo6, R.drawable.maggyo6,
	        R.drawable.maggyo5, R.drawable.maggyo5, R.drawable.maggyo5,
	        R.drawable.maggyo4, R.drawable.maggyo4, R.drawable.maggyo4,
	        R.drawable.maggyo3, R.drawable.maggyo3, R.drawable.maggyo3,
	        R.drawable.maggyo2, R.drawable.maggyo2, R.drawable.maggyo2
	    };
	/**
	 * The closing animation draws while mMaggyoCounter is below 120, which is four passes over
	 * mCardMaggyos.
	 */
	private final int MAGGYO_MAX = 120;
	private int mMaggyoCounter = 0;
	/**
	 * mNowCardNo is the card the music clock is on, advanced when its end time passes. mOldCardNo
	 * is the card whose picture is shown. mFlipCardNo is the card that slides away.
	 */
	private int mNowCardNo = 0;
	private int mOldCardNo = 0;
	private int mFlipCardNo = 0;
	/**
	 * Resource ids of the bitmaps now decoded in mNowDrawCardBitmap and mNowFlipCardBitmap. -1
	 * forces a decode on the next draw.
	 */
	private int mCardNowDrawID = -1;
	private int mCardNowFlipID = -1;
	
	/**
	 * Matches mCardInfos index for index: both have 98 entries, and ccback sits at each NOTHING
	 * index (0, 38, 61 to 64 and 97).
	 */
	private int[] mCardIDs = {
			R.drawable.ccback, R.drawable.cc001, R.drawable.cc002, R.drawable.cc003, R.drawable.cc004,
			R.drawable.cc005, R.drawable.cc006, R.drawable.cc007, R.drawable.cc008, R.drawable.cc009,
			R.drawable.cc010, R.drawable.cc011, R.drawable.cc012, R.drawable.cc013, R.drawable.cc014,
			R.drawable.cc015, R.drawable.cc016, R.drawable.cc017, R.drawable.cc018, R.drawable.cc019,
			R.drawable.cc020, R.drawable.cc021, R.drawable.cc022, R.drawable.cc023, R.drawable.cc024,
			R.drawable.cc025, R.drawable.cc026, R.drawable.cc027, R.drawable.cc028, R.drawable.cc029,
			R.drawable.cc030, R.drawable.cc031, R.drawable.cc032, R.drawable.cc033, R.drawable.cc034,
			R.drawable.cc035, R.drawable.cc036, R.drawable.cc037, R.drawable.ccback, R.drawable.cc038,
			R.drawable.cc039, R.drawable.cc040, R.drawable.cc041, R.drawable.cc042, R.drawable.cc043,
			R.drawable.cc044, R.drawable.cc045, R.drawable.cc046, R.drawable.cc047, R.drawable.cc048,
			R.drawable.cc049, R.drawable.cc050, R.drawable.cc051, R.drawable.cc052, R.drawable.cc053,
			R.drawable.cc054, R.drawable.cc055, R.drawable.cc056, R.drawable.cc057, R.drawable.cc058,
			R.drawable.cc059, R.drawable.ccback, R.drawable.ccback, R.drawable.ccback, R.drawable.ccback,
			R.drawable.cc060, R.drawable.cc061, R.drawable.cc062, R.drawable.cc063, R.drawable.cc064,
			R.drawable.cc065, R.drawable.cc066, R.drawable.cc067, R.drawable.cc068, R.drawable.cc069,
			R.drawable.cc070, R.drawable.cc071, R.drawable.cc072, R.drawable.cc073, R.drawable.cc074,
			R.drawable.cc075, R.drawable.cc076, R.drawable.cc077, R.drawable.cc078, R.drawable.cc079,
			R.drawable.cc080, R.drawable.cc081, R.drawable.cc082, R.drawable.cc083, R.drawable.cc084,
			R.drawable.cc085, R.drawable.cc086, R.drawable.cc149, R.drawable.cc150, R.drawable.cc151,
			R.drawable.cc152, R.drawable.cc153, R.drawable.ccback
		};

	/**
	 * Both constructors run init(), which registers the holder callback and builds all game data.
	 */
	public TapTapView(Context context) {
		super(context);
		init();
	}

	public TapTapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Must run only after the drawing thread has stopped, since onDraw reads bitmaps that are
	 * recycled or set to null here.
	 */
	public void finish()
	{
		mE000.recycle();
		mE001.recycle();
		mE002.recycle();
		mE003.recycle();
		mE004.recycle();
		mE005.recycle();
		mE006.recycle();
		mE007.recycle();
		mE008.recycle();
		mE009.recycle();
		mBall000.recycle();
		mBall001.recycle();
		mBall002.recycle();
		mBall003.recycle();
		mBall004.recycle();
		mBall005.recycle();
		mBall006.recycle();
		mBall007.recycle();
		mBall008.recycle();
		mEffUsually000.recycle();
		mEffUsually001.recycle();
		mEffUsually002.recycle();
		mEffUsually003.recycle();
		mEffUsually004.recycle();
		mEffUsually005.recycle();
		mEffUsually006.recycle();
		mEffUsually007.recycle();
		mEffUsually008.recycle();
		
		// These bitmaps are decoded in init or on demand, so each is null-checked and set to null
		// after recycling.
		if (mBGBitmap != null) {
			mBGBitmap.recycle();
			mBGBitmap = null;
		}
		
		if (mTimingRailE != null) {
			mTimingRailE.recycle();
			mTimingRailE = null;
		}
		if (mTimingRailH != null) {
			mTimingRailH.recycle();
			mTimingRailH = null;
		}

		if (mNowDrawCardBitmap != null) {
			mNowDrawCardBitmap.recycle();
			mNowDrawCardBitmap = null;
		}
		if (mNowFlipCardBitmap != null) {
			mNowFlipCardBitmap.recycle();
			mNowFlipCardBitmap = null;
		}
		
		// Each TapEffectObject releases its own bitmaps. The three lists are cleared afterwards,
		// so the view cannot start another game.
		for(TapEffectObject effect: mTapEffectObjects) {
			effect.finish();
		}
		mCardInfos.clear();
		mEnergyObjects.clear();
		mTapMiniEffectObjects.clear();
	}
	
	/**
	 * 画面幅に合わせてリズム線とエネルギーの速度を設定する
	 */
	public void AdjustSize() {
		// The line crosses the view in 0.42857143 s whatever the width. A 480 px view gives about
		// 1120 px/s, or about 17.9 px per 16 ms frame.
		mBPMSpeed = getWidth() / 0.42857143f;
		for (EnergyGraphicObject obj : mEnergyObjects) {
			// Integer arithmetic: a 480 px width gives 192000 / 1024 = 187. This runs on every
			// draw, so it overrides setAllEnergyMainSpeedX values.
			obj.setMainSpeedX(getWidth() * 400 / 1024);
			obj.turnHorizontal();
		}
	}
	
	/**
	 * Registers the callback before anything else, so surfaceCreated can start the thread. Then it
	 * builds the paints, the fixed bitmaps and the game tables.
	 */
	private void init() {
		getHolder().addCallback(this);
		mThread = new TapTapThread(getHolder(), this);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(20f);
		mTextPaint.setTypeface(Typeface.MONOSPACE);
		
		mTextPaint2 = new Paint();
		mTextPaint2.setAntiAlias(true);
		mTextPaint2.setColor(Color.WHITE);
		mTextPaint2.setTextSize(20f);
		mTextPaint2.setTypeface(Typeface.MONOSPACE);
		
		mRhythmLinePaint = new Paint();
		mRhythmLinePaint.setColor(Color.WHITE);
		
		mResultTextPaint = new Paint();
		mResultTextPaint.setAntiAlias(true);
		mResultTextPaint.setColor(Color.BLACK);
		mResultTextPaint.setTextSize(70f);
		mResultTextPaint.setTypeface(Typeface.MONOSPACE);

		mResultTextPerfectPaint = new Paint();
		mResultTextPerfectPaint.setAntiAlias(true);
		mResultTextPerfectPaint.setColor(Color.BLACK);
		mResultTextPerfectPaint.setTextSize(30f);
		mResultTextPerfectPaint.setTypeface(Typeface.MONOSPACE);
		
		mDamagePaint = new Paint();
		mDamagePaint.setColor(Color.RED);
		mDamagePaintFlush = new Paint();
		// A translucent pink with an alpha of 63. No draw in this class uses it.
		mDamagePaintFlush.setColor(Color.argb(63, 255, 125, 125));
		
		mBGBitmap = BitmapFactory.decodeResource(getResources(), 
				R.drawable.bg_maingame);
		// Built after decoding, since it needs the background's size.
		mBgSrcRect = new Rect(0, 0, mBGBitmap.getWidth(), 
				mBGBitmap.getHeight());
				
		mMiniTapBMP[0] = BitmapFactory.decodeResource(getResources(), 
				R.drawable.tap_ene1);
		mMiniTapBMP[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.tap_ene2);
		
		mTimingRailE = BitmapFactory.decodeResource(getResources(),
				R.drawable.timing_rail_e);
		mTimingRailH = BitmapFactory.decodeResource(getResources(),
				R.drawable.timing_rail_h);
		// Sized from the E rail only. Hard mode reuses it as the source rect for mTimingRailH.
		mTimingRailRect = new Rect(0, 0, mTimingRailE.getWidth(), 
				mTimingRailE.getHeight());
		
		mTapQueue = new TapQueue();
		mGlobalTimer = new GlobalTimer();
		
		// SET UP
		setupCardInfos();
		// Must follow setupCardInfos, because it creates one energy and one mini effect per card
		// already in mCardInfos.
		setupEnergyBalls();
		setupCards();
		setupEffects();
	}

	/**
	 * The order of adds must match the ELEMENTAL_TYPE values, because drawMainGameEffect looks
	 * effects up by type.
	 */
	private void setupEffects() {
		
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_NORMAL));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_STEEL));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_DARK));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_FIGHTING));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_PSYCHIC));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_ELECTRIC));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_WATER));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_FIRE));
		mTapEffectObjects.add(new TapEffectObject(this, ELEMENTAL_TYPE_GRASS));
	}
	
	
	/**
	 * Begin and end times are music positions in seconds. Entries must stay in time order:
	 * updateTimer and checkTappedHolder move to the next index only when the current card's end
	 * time has passed.
	 */
	private void setupCardInfos() {
	
		// The first entry is a NOTHING subtitle, so any tap before the first scored card's window
		// is ignored or graded against a later card.
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NOTHING, 1.946f, 3.131f, 
				"(ラララ いえるかな？)"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 3.156f, 3.838f,
				"ミジュマル"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 3.878f, 4.313f,
				"クルミル"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 4.331f, 4.904f,
				"ダルマッカ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 4.924f, 5.292f,
				"ダブラン"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 5.307f, 5.659f,
				"マメパト"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 5.678f, 5.997f,
				"エンブオー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_DARK, 6.000f, 6.613f,
				"ゾロアーク"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 6.900f, 7.255f,
				"ダンゴロ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 7.285f, 7.696f,
				"ヤナップ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_ELECTRIC, 7.714f, 8.281f,
				"ゼブライカ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 8.346f, 8.725f,
				"バオップ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 8.730f, 9.096f,
				"ホイーガ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 9.098f, 9.459f,
				"ヒヤップ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 9.464f, 10.156f,
				"ポカブ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_DARK, 10.306f, 10.676f,
				"チョロネコ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 10.686f, 11.090f,
				"ツタージャ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 11.107f, 11.687f,
				"マラカッチ"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 11.802f, 12.348f,
				"ココロモリ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 12.363f, 13.194f,
				"ハハコモリ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 13.671f, 14.034f,
				"メグロコ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_ELECTRIC, 14.092f, 14.519f,
				"エモンガ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 14.532f, 15.163f,
				"ママンボウ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 15.357f, 15.799f,
				"ミネズミ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 15.817f, 16.276f,
				"コロモリ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_STEEL, 16.294f, 16.959f,
				"テッシード"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 17.325f, 17.987f,
				"クマシュン"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_ELECTRIC, 18.005f, 18.420f,
				"デンチュラ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 18.449f, 18.863f,
				"ペンドラー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 18.875f, 19.370f,
				"ドッコラー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 19.492f, 20.345f,
				"ヤナッキー"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 20.357f, 21.090f,
				"ヒヤッキー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 21.246f, 21.808f,
				"バオッキー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 21.840f, 22.226f,
				"ゴチム"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 22.238f, 22.625f,
				"チュリネ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 22.689f, 23.092f,
				"ドリュウズ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 23.118f, 23.531f,
				"クルマユ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 23.535f, 24.213f,
				"ヒヒダルマ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NOTHING, 24.204f, 25.384f,
				"(ラララ いえるかな？)"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 25.910f, 26.569f,
				"チャオブー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_ELECTRIC, 26.589f, 26.984f,
				"ゼクロム"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 26.997f, 27.385f,
				"ユニラン"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 27.394f, 27.993f,
				"ツンベアー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 28.052f, 28.891f,
				"メブキジカ"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 29.102f, 29.534f,
				"モグリュー"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 29.558f, 29.976f,
				"ワルビル"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 29.983f, 30.784f,
				"チラチーノ"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_ELECTRIC, 31.031f, 31.321f,
				"バチュル"));
				
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 31.333f, 31.712f,
				"ガントル"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 31.734f, 32.157f,
				"ウォーグル"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 32.516f, 32.902f,
				"モンメン"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 32.958f, 33.572f,
				"ドテッコツ"));
				
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 33.673f, 34.070f,
				"ゴチミル"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 34.077f, 34.659f,
				"ジャノビー"));
						
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 35.095f, 35.817f,
				"フタチマル"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_ELECTRIC, 35.833f, 36.325f,
				"ボルトロス"));
				
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 36.390f, 37.028f,
				"トルネロス"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 37.073f, 37.713f,
				"バッフロン"));
				
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 37.732f, 38.162f,
				"ムシャーナ"));
						
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 38.178f, 38.588f,
				"フシデ"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_STEEL, 38.606f, 39.400f,
				"ナットレイ"));

		// These four NOTHING entries are the subtitles shown during the mini game, indices 61 to
		// 64, where mCardIDs holds ccback.
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NOTHING, 39.403f, 42.377f,
				"ポケモンのなまえ いえたなら"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NOTHING, 42.849f, 45.658f,
				"いわれたポケモンも うれしい！"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NOTHING, 46.310f, 49.383f,
				"ポケモンのなまえ よんだなら"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NOTHING, 49.739f, 52.704f,
				"どこかでポケモン いいへんじ！"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_DARK, 53.073f, 53.506f,
				"ズルッグ"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 53.519f, 54.101f,
				"チラーミィ"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIRE, 54.150f, 54.814f,
				"レシラム"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 54.838f, 55.285f,
				"エルフーン"));

		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_DARK, 55.293f, 55.916f,
				"バルチャイ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 55.922f, 56.558f,
				"ドレディア"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 56.578f, 56.997f,
				"ジャローダ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 57.008f, 57.418f,
				"シキジカ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 57.449f, 57.891f,
				"ワシボン"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 57.899f, 58.293f,
				"タブンネ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 58.298f, 59.481f,
				"ゴチルゼル"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 59.934f, 60.614f,
				"ランクルス"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 60.627f, 61.254f,
				"ワルビアル"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 61.267f, 61.899f,
				"ムーランド"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 61.928f, 62.898f,
				"ハーデリア"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 63.382f, 63.832f,
				"ハトーボー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 63.844f, 64.302f,
				"コアルヒー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 64.311f, 64.696f,
				"ヨーテリー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 64.704f, 65.269f,
				"シンボラー"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_ELECTRIC, 65.331f, 65.957f,
				"シママ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 65.989f, 66.600f,
				"ナゲキ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 66.606f, 67.250f,
				"ダゲキ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NORMAL, 67.263f, 67.712f,
				"ケンホロウ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_WATER, 67.719f, 68.342f,
				"ダイケンキ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_STEEL, 68.792f, 69.426f,
				"ギアル"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_STEEL, 69.441f, 70.264f,
				"ギギアル"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_STEEL, 70.296f, 71.373f,
				"ギギギアル"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_STEEL, 71.732f, 73.033f,
				"アイアント"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_PSYCHIC, 73.655f, 74.661f,
				"ヒトモシ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_DARK, 74.688f, 75.426f,
				"モノズ"));
		
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_GRASS, 75.892f, 76.920f,
				"イシズマイ"));
		
		// The last scored card, at index size minus 2. While it is the shown card and frame time
		// is past 80.7 s, onDrawMainGame plays the closing animation. The NOTHING entry after it
		// ends at 86.0, past the 81.4 s clear time.
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_FIGHTING, 78.076f, 78.771f,
				"マッギョ"));
		
		// 終端用
		mCardInfos.add(new PuCardInfo(ELEMENTAL_TYPE_NOTHING, 78.775f, 86.000f,
				""));
	}
	/**
	 * ArrayList.get throws IndexOutOfBoundsException for an id outside 0 to size minus 1.
	 */
	public String getCardName(int id) {
		PuCardInfo info = mCardInfos.get(id);
		return info.getText();
	}
	private void setupCards()
	{
		
	}

	/**
	 * Every card, NOTHING included, gets one energy and one mini effect, so the three lists keep
	 * matching indices.
	 */
	private void setupEnergyBalls() {
		
		for(PuCardInfo cardInfo : mCardInfos)
		{
			EnergyGraphicObject grp = null;
			TapMiniGameEffectObject effRef = null;
			
			switch(cardInfo.getType()) {
				case ELEMENTAL_TYPE_NORMAL: 
					// 無
					grp = new EnergyGraphicObject(mE000, 
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall000, mEffUsually000);
					
					break;
				case ELEMENTAL_TYPE_STEEL:
					// 鋼
					grp = new EnergyGraphicObject(mE001,
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall001, mEffUsually001);
					
					break;
				case ELEMENTAL_TYPE_DARK:
					// 悪
					grp = new EnergyGraphicObject(mE002,
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall002, mEffUsually002);
					
					break;
				case ELEMENTAL_TYPE_FIGHTING: 
					// 闘
					grp = new EnergyGraphicObject(mE003,
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall003, mEffUsually003);
					
					break;
				case ELEMENTAL_TYPE_PSYCHIC:
					// 超
					grp = new EnergyGraphicObject(mE004, 
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall004, mEffUsually004);
					
					break;
				case ELEMENTAL_TYPE_ELECTRIC: 
					// 雷
					grp = new EnergyGraphicObject(mE005,
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall005, mEffUsually005);
					
					break;
				case ELEMENTAL_TYPE_WATER: 
					// 水
					grp = new EnergyGraphicObject(mE006,
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall006, mEffUsually006);
					
					break;
				case ELEMENTAL_TYPE_FIRE:
					// 炎
					grp = new EnergyGraphicObject(mE007,
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall007, mEffUsually007);
					
					break;
				case ELEMENTAL_TYPE_GRASS:
					// 草
					grp = new EnergyGraphicObject(mE008,
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall008, mEffUsually008);
				
					break;
				// Only NOTHING reaches the default case. It gets the mE009 sprite and reuses the
				// normal-type ball and ring.
				default:
					grp = new EnergyGraphicObject(mE009, 
							cardInfo.getBeginTime(), cardInfo.getEndTime(),
							cardInfo.getType());
					
					effRef = new TapMiniGameEffectObject(mBall000, mEffUsually000);
					
					break;
			}

			// Added even for NOTHING cards, so that checkMiniGameTapScore's index into
			// mTapMiniEffectObjects stays aligned with mEnergyObjects.
			mTapMiniEffectObjects.add(effRef);
			mEnergyObjects.add(grp);
		}
	}

	/**
	 * Only the first call takes effect; later calls keep the first activity and metrics.
	 */
	public void setParentActivity(PokeTapActivity parent) {
		if (null == mParentActivity) {
			mParentActivity = parent;
			mParentActivity.getWindowManager().getDefaultDisplay().
				getMetrics(mMetrics);
		}
	}

	/**
	 * Miss countが0になった時,または演奏が終了した時にゲームを終える
	 */
	public void checkFinishGame_Raw() {
		// Game over. The flags are dropped at once so that input and timers stop, while
		// endMusicTapGame waits for the delay below.
		if (mMissCount <= 0) {
			mIsGamePause = false;
			mIsGameStart = false;
			// The sound is stopped on every call until mIsGameOver is set. Once set, later frames
			// skip it.
			if (!mIsGameOver) {
				mParentActivity.stopIerukanaSound();
			}
			// mFrameElapsedTime is frame-accumulated wall time, so it keeps advancing after the
			// music stops. The game-over call fires once, at least 0.7 s after the last miss, and
			// mIsGameOver keeps it from repeating.
			if (mFrameElapsedTime - mGameOverElapsedTime > 0.7f && 
					!mIsGameOver) {
				mElapsedTime = 0f;
				mFrameElapsedTime = 0f;
				mParentActivity.endMusicTapGame(false);
				mIsGameOver = true;
			}
		}
		else {
			// The clear check uses frame time, so a pause that stops the music does not stop this
			// clock from nearing 81.4 s. mIsGameStart going false keeps it from firing twice.
			if (mFrameElapsedTime > TOTAL_ELAPSED_TIME && mIsGameStart) {
				// GameClear
				mIsGamePause = false;
				mIsGameStart = false;
				mMiniGamePassedCounter = 0;
				
				mParentActivity.endMusicTapGame(true);
			}
		}
	}
	/**
	 * Called by the thread after each frame and by checkTappedHolder inside the same lock. Java
	 * monitors are re-entrant, so that nested lock does not block.
	 */
	public void checkFinishGame() {
		synchronized(mThread.getSurfaceHolder()) {
			checkFinishGame_Raw();
		}
	}
	
	/**
	 * Resets every clock, flag, counter and card and energy tap state. Then it starts mGlobalTimer
	 * and turns drawing on, all under the holder lock so the thread sees a consistent start.
	 */
	public void startGame(int mode) {
		synchronized(mThread.getSurfaceHolder()) {
			mElapsedTime = 0f;
			mFrameElapsedTime = 0f;
			mBGMElapsedTime = 0f;
			
			mIsGameStart = true;
			mIsGameOver = false;
			mIsGamePause = false;
			mMiniGamePassedCounter = 0;
			mCardFlipCounter = 0;
			mIsTapped = false;
			mMissCount = MISS_COUNT_MAX;
			mMiniTapAnimCount = MINI_TAP_ANIM_COUNT;
			mNowCardNo = 0;
			mOldCardNo = 0;
			
			mCardNowDrawID = -1;
			mCardNowFlipID = -1;
			
			mMaggyoCounter = 0;
			
			mGameMode = mode;
			mMissElapsedTime = -1f;
			mGameOverElapsedTime = -1f;
			mPauseElapsedTime = -1f;
			mPausePassedElapsedTime = 0f;
			mSubTitleString = null;
			
			// Only the effect slot actually used is reset. A counter of -1 hides any effect left
			// from the previous game.
			mMainGameEffectCounter[0] = -1;
			mMainGameEffectTimer[0] = 0f;
			mMainGameEffectStartTimer[0] = 0f;
			
			mScoreManager.clearScores();
			
			for (TapMiniGameEffectObject mTapMiniEff : mTapMiniEffectObjects)
			{
				mTapMiniEff.makeDead();
			}
			
			// mEnergyObjects and mCardInfos share indices, so idx resets the matching card's tap
			// state as well.
			int idx = 0;
			for (EnergyGraphicObject obj : mEnergyObjects) {
				obj.resetMainGamePosition();
				obj.resetTap();
				mCardInfos.get(idx++).resetTap();
			}
			
			mGlobalTimer.start();
			mIsDrawCanvas = true;
		}
	}
	/**
	 * A pause stores the current music time in both pause fields so the resume delay starts from
	 * zero. A resume does not restart play here; updateTimer restarts it 0.7 s of frame time after
	 * the lock is set.
	 */
	public void pauseGame(boolean pause) {
		synchronized(mThread.getSurfaceHolder()) {
			if (pause) {
				mIsGamePause = pause;
				mIsGameStart = false;
				mIsPauseLock = false;
				mPauseElapsedTime =  mElapsedTime;
				mPausePassedElapsedTime = mElapsedTime;
				
				mParentActivity.pauseIerukanaSound(pause);
			}
			else {
				// Example: paused at 20.0 s and resumed; at 16 ms per frame, updateTimer restarts
				// the music on about the 44th frame, when the accumulated 0.704 s passes 0.7.
				mIsPauseLock = true;
			}
		}
	}
	/**
	 * Stops the game and the sound, but leaves mIsDrawCanvas as it is, so the thread keeps
	 * drawing.
	 */
	public void quitGame() {
		
		synchronized(mThread.getSurfaceHolder()) {
			mIsGameStart = false;
			mIsGamePause = false;
			mIsPauseLock = false;
			mElapsedTime = 0f;
			mFrameElapsedTime = 0f;
			
			mParentActivity.stopIerukanaSound();
		}
	}
	public boolean isPausing() {
		return mIsGamePause;
	}
	public void setDrawEnableFlag(boolean flag) {
		mIsDrawCanvas = flag;
	}
	
	/**
	 * Takes the holder lock itself. Its callers already hold that lock, which Java allows because
	 * monitors are re-entrant.
	 */
	private void visibleMusicControlPanel(final boolean visible) {
		synchronized(mThread.getSurfaceHolder()) {
			mParentActivity.visibleMusicControlExternal(visible);
		}
	}

	/**
	 * Runs on the UI thread. Main-game taps are only queued for the drawing thread, while
	 * mini-game taps are judged here under the holder lock.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// イベント発生から現在までの経過時間だけ再生位置を戻す
		float defClickTime = PokeTapActivity.getCurrentPositonIerukanaSound() * 0.001f;
		// Example: music at 12500 ms with the event 30 ms old gives 12.5 - 0.03 = 12.47 s, the
		// tap's time on the music clock.
		float deltaTime = SystemClock.uptimeMillis() - event.getEventTime();
		defClickTime -= deltaTime * 0.001f;

		// Masking with ACTION_MASK drops the pointer index bits, so a second finger arrives as
		// ACTIVE_POINTER_DOWN and can match the constant below.
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
		
		// Taps are ignored before startGame, while paused and after the last card.
		if (mIsGameStart && mNowCardNo < mCardInfos.size()) {
			if (mMiniGamePassedCounter == 0) {
				if (action == MotionEvent.ACTION_DOWN) {
				
					// Coordinates are pushed as 0, since main-game judging uses only the time.
					// Only the first finger's ACTION_DOWN is queued.
					mTapQueue.push(0f, 0f, defClickTime);
				}
			}
			else {
				// Every pointer in the event is judged, so on a second finger's down any finger
				// still on the screen is checked again.
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
					int nTouchPointCnt = event.getPointerCount();
					// Judged under the holder lock, as the drawing thread reads the same balls and scores.
					synchronized(mThread.getSurfaceHolder()) {
						for (int i = 0; i < nTouchPointCnt; i++){
							checkMiniGameTapScore(event.getX(i), event.getY(i));
						}
					}
					
				}
			}
		}
		
		// Returning true consumes the event, so later events of the same gesture keep arriving.
		return true;
	}
	
	public boolean isMiniGameNow() {
		if (mMiniGamePassedCounter != 0) {
			return true;
		}
		return false;
	}
	/**
	 * The text argument is not read. Each counted miss plays SE_BU, or SE_SS19 for the miss that
	 * reaches zero.
	 */
	private void missTap(String text) {
		
		// 1秒以内の連続ミスは数えない
		if (mFrameElapsedTime - mMissElapsedTime > 1.0f) {
			// Example: misses at 10.2 s and 10.9 s count once. One more at 11.3 s counts, since
			// 11.3 - 10.2 = 1.1 > 1.0.
			mMissElapsedTime = mFrameElapsedTime;
			mMissCount--;
			if (mMissCount <= 0) {
				mParentActivity.playSE(SoundEffectManager.SE_SS19);
			}
			else {
				mParentActivity.playSE(SoundEffectManager.SE_BU);
			}
		}
		// Runs on every call while no misses are left, so each further miss pushes back the 0.7 s
		// game-over delay in checkFinishGame_Raw.
		if (mMissCount <= 0) {
			mGameOverElapsedTime = mFrameElapsedTime;
		}
	}
	/**
	 * Example: with POKE_MESSAGE_HEIGHT at 43, any touch with y below 87 is dropped before any
	 * ball is checked.
	 */
	public void checkMiniGameTapScore(float x, float y) {
		// メッセージ領域より上のタップは無視する
		if (y < (POKE_MESSAGE_HEIGHT + 44)) {
			return ;
		}
		
		
		// All balls under the point are counted, so one touch on overlapping balls scores once for
		// each of them.
		int doHitBall = 0;
		int index = 0;
		for (EnergyGraphicObject obj : mEnergyObjects) {
			// Each ball hit adds one mini score and plays one of SE_PON1 to SE_PON3 at random. Its
			// effect sits at the same index as the energy.
			if (obj.tapMiniGamePosition(x, y)) {

				GraphicObject.Coordinates ecoord = obj.getMiniGameCoordinates();
				
				mParentActivity.playSE(mRand.nextInt(3) + SoundEffectManager.SE_PON1);
				
				
				TapMiniGameEffectObject sPick = mTapMiniEffectObjects.get(index);
				sPick.setDrawPosition(ecoord.getX(), ecoord.getY());
				sPick.makeLive();
				
				
				doHitBall++;
			}
			index++;
		}
		
		
		// Scores are added after the loop, one MiniScore per ball hit.
		for (int i = 0; i < doHitBall; i++) {
			mScoreManager.addMiniScore(new ScoreManager.MiniScore());
		}
		
	}
	/**
	 * Returns the index of the first card from mNowCardNo - 2 onward whose tapEnable accepts the
	 * current music time and game mode, or -1 if none does.
	 */
	private int getForcusedEnergyIndex() {

		boolean found = false;
		// Starting two cards back lets a tap still match a card whose window reaches past the
		// point where mNowCardNo moved on. Negative starts are skipped by the loop.
		int i = mNowCardNo - 2;
		while(i < mCardInfos.size()) {
			if (i < 0) {
				i++;
				continue;
			}
			
			PuCardInfo info = mCardInfos.get(i);
			if (info.tapEnable(mElapsedTime, mParentActivity.getGameMode())) {
				found = true;
				break;
			}
			i++;
		}
		
		if (found) {
			return i;
		}
		return -1;
	}
	/**
	 * Called by the drawing thread with the tap's music-clock time. It grades the tap against the
	 * focused card, or scores it as early or late against the current card when no card is in its
	 * window.
	 */
	public void checkTapMainGame(final float ElapsedTime) {
		// Set before any early return, so even a tap on a NOTHING card stops checkTappedHolder
		// from scoring the current card as unpressed.
		mIsTapped = true;
		int index = getForcusedEnergyIndex();
		if (index >= 0) {
			PuCardInfo info = mCardInfos.get(index);
			// Taps on subtitle cards return without calling info.tap(), so they neither score nor
			// count as misses.
			if (info.getType() == ELEMENTAL_TYPE_NOTHING) {
				return;
			}
			
			EnergyGraphicObject energy = mEnergyObjects.get(index);
			
			if (false == info.getTapped())
			{
				
				
				// The window is symmetric. Example: for the card beginning at 3.156 s, a tap 0.02
				// s before or after 3.156 + OFFSET_TIMING gives diff 0.02 and RANK_A; 0.05 s off
				// gives RANK_B.
				float diff = Math.abs( ElapsedTime - info.getBeginTime() - PokeTapActivity.OFFSET_TIMING );
				
				
				// Timing windows measured from begin time plus OFFSET_TIMING: under 30 ms is rank
				// RANK_A, under 100 ms is RANK_B, anything later that is still in the tap window is
				// RANK_C.
				if (diff < 0.03) {
					
					mMainGameEffectType = info.getType();
					mMainGameTapRank = ScoreManager.RANK_A;
					mScoreManager.addScore(new ScoreManager.Score(
								ScoreManager.RANK_A, "かんぺき！！",
								info.getText()));
				}
				else if (diff < 0.1) {
					
					mMainGameEffectType = info.getType();
					mMainGameTapRank = ScoreManager.RANK_B;
					mScoreManager.addScore(new ScoreManager.Score(
								ScoreManager.RANK_B, "いいね！", info.getText()));
				}
				else {
					
					mMainGameEffectType = info.getType();
					mMainGameTapRank = ScoreManager.RANK_C;
					mScoreManager.addScore(new ScoreManager.Score(
								ScoreManager.RANK_C, "まあまあ", info.getText()));
				}
				
				mParentActivity.playSE(SoundEffectManager.SE_PI);
				
				mIsTapped = true;
				// The card that was shown becomes the sliding flip card, and the tapped card
				// becomes the shown card.
				mFlipCardNo = mOldCardNo;
				mOldCardNo = index;
				mCardFlipCounter = CARD_FLIP_MOVE_MAX;
				
				// Locks the energy object while it is marked as tapped in the main game.
				synchronized (energy) {
					energy.tapMainGamePosition();
				}
				mMainGameEffectStartTimer[0] = 0f;
				mMainGameEffectTimer[0] = 0f;
				// From here on, the effect index is taken from the buffer. Slot 0's effect then
				// starts at the energy's current position, which onDrawMainGame keeps at mid-rail
				// height.
				mMainGameEffectTypeBuffer = mMainGameEffectType;
				mTapEffPosX[0] = energy.getCoordinates().getX();
				mTapEffPosY[0] = energy.getCoordinates().getY();
				mMainGameEffectCounter[0] = MAIN_G_EFFECT_COUNTER;
			}
			else {
				// 二度目以降のタップ
				mIsTapped = true;
				
				// 2回目のタップのみミスを数える
				if (info.getTappedCount() == 1) {
					missTap(info.getText());
				}
				// A repeated tap on a card already scored changes the last score to RANK_D.
				// getTappedCount is checked before info.tap() raises it, so only the second tap
				// counts as a miss.
				ScoreManager.Score lastscore = mScoreManager.getLastScore();
				lastscore.setRank(ScoreManager.RANK_D);
				lastscore.setText("おしすぎ");
				synchronized (energy) {
					energy.tapMainGamePosition();
				}
				
			}
			// Marks the card as tapped; this is what makes a repeat tap take the branch above.
			info.tap();
		}
		else {
			// No card is in its window, so the tap is judged against the current card, mNowCardNo.
			PuCardInfo info = mCardInfos.get(mNowCardNo);
			if (info.getType() == ELEMENTAL_TYPE_NOTHING) {
				return;
			}
			
			EnergyGraphicObject energy = mEnergyObjects.get(mNowCardNo);
			if (false == info.getTapped())
			{
				// はやすぎ
				if (ElapsedTime - info.getBeginTime() < 0)
				{
					// An early tap does not mark the card as tapped, so a later tap inside the
					// window can still score normally.
					mScoreManager.addScore(new ScoreManager.Score(
							ScoreManager.RANK_D, "はやすぎ", info.getText()));
					
					missTap(info.getText());
				}
				else {
					// A late tap marks the card as tapped and starts the effect. mMainGameTapRank
					// is left unchanged, so the effect drawn depends on the last graded tap.
					mScoreManager.addScore(new ScoreManager.Score(
						ScoreManager.RANK_D, "おそすぎ", info.getText()));
					
					synchronized (energy) {
						energy.tapMainGamePosition();
					}
					
					mMainGameEffectStartTimer[0] = 0f;
					mMainGameEffectTimer[0] = 0f;
					mTapEffPosX[0] = energy.getCoordinates().getX();
					mTapEffPosY[0] = energy.getCoordinates().getY();
					
					mMainGameEffectCounter[0] = MAIN_G_EFFECT_COUNTER;
					mIsTapped = true;
					info.tap();
					missTap(info.getText());
				}
			}
		}

		
	}
	/**
	 * Returns true only when the game is running and not held by a pause. In that case the thread
	 * also runs updatePhysics. The frame delta arrives in milliseconds and is used in seconds.
	 */
	public boolean updateTimer(final long timeElapsed)
	{
		float dtime = timeElapsed * 0.001f;
		
		if (mParentActivity != null) {
			mBGMElapsedTime = PokeTapActivity.getCurrentPositonIerukanaSound() * 0.001f;
		}
		
		// While the resume lock is set, frame time piles up in mPausePassedElapsedTime against
		// mPauseElapsedTime, which pauseGame(true) set to the same value.
		if (mIsPauseLock) {
			mPausePassedElapsedTime += dtime;
		}
		if (mIsGamePause) {
			// Unlock After 0.7f
			if (mPausePassedElapsedTime - mPauseElapsedTime > 0.7f) {
			
				// Resumes the music and the game together once the delay has passed.
				mParentActivity.pauseIerukanaSound(false);
				
				mIsGameStart = true;
				mIsGamePause = false;
			}
			else {
				return false;
			}
		}
		// mElapsedTime follows the music position. mFrameElapsedTime is the sum of frame deltas.
		// The two can drift apart, and they drive different checks.
		mElapsedTime = PokeTapActivity.getCurrentPositonIerukanaSound() * 0.001f;
		mFrameElapsedTime += dtime;
		mBGMElapsedTime = mElapsedTime;
		
		
		// The clocks above keep moving even when the game is stopped. That way checkFinishGame_Raw
		// can measure its 0.7 s game-over delay in frame time.
		if (!mIsGameStart) {
			return false;
		}

		// The effect timers run only while slot 0's counter shows an active effect.
		if (mMainGameEffectCounter[0] >= 0) {
			mMainGameEffectTimer[0] += dtime;
			mMainGameEffectStartTimer[0] += dtime;
		}
				
		// ミニゲーム区間
		if (MINI_START_ELAPSED_TIME <= mElapsedTime &&
				mElapsedTime < MINI_END_ELAPSED_TIME) {
			// Called before the increment, so its counter checks see 0 on the window's first frame
			// and 32 on its 33rd frame.
			turnVerticalEnergyBalls();
			mMiniGamePassedCounter++;
			
			if (mNowCardNo < mCardInfos.size()) {
				PuCardInfo info = mCardInfos.get(mNowCardNo);
				// Unlike checkTappedHolder, cards here move on without scoring, and empty text is
				// shown as well.
				if (mBGMElapsedTime > info.getBeginTime()) {
					mSubTitleString = info.getText();
				}
				if (mBGMElapsedTime >= info.getEndTime()) {
					mNowCardNo++;
				}
			}
		}
		else {
			// Runs on every frame outside the mini-game window, both before and after it.
			checkTappedHolder();
		}

		return true;
	}
	/**
	 * On the first mini-game frame, every energy is laid out for the mini game through
	 * turnVertical, with its index, the view width and the game mode.
	 */
	private void turnVerticalEnergyBalls() {
		if (0 == mMiniGamePassedCounter) {
			int idx = 0;
			for (EnergyGraphicObject obj : mEnergyObjects) {
				obj.turnVertical(idx++, getWidth(),
							mParentActivity.getGameMode());
			}
		}
		if (32 == mMiniGamePassedCounter) {
			
			// 音楽操作パネルを隠す
			visibleMusicControlPanel(false);
		}
	}
	
	/**
	 * Ends the mini game on its first frame outside the window, and moves the current card on when
	 * its end time passes. A scored card that got no tap is recorded as a miss.
	 */
	private void checkTappedHolder() {

		// ミニゲーム終了
		if (mMiniGamePassedCounter > 0) {
			mMiniGamePassedCounter = 0;
			// mCardIDs[64] is a ccback entry, so the back of a card is shown until the next good
			// tap.
			mOldCardNo = 64;
			
			// 音楽操作パネルを再表示
			visibleMusicControlPanel(true);
		}
		
		if (mNowCardNo < mCardInfos.size()) {

			PuCardInfo info = mCardInfos.get(mNowCardNo);
			if (mBGMElapsedTime > info.getBeginTime() && 
					!info.getText().equals("")) {
				mSubTitleString = info.getText();
			}
			if (mBGMElapsedTime >= info.getEndTime()) {
				// The miss check below reads the card at its old index through info, so the index
				// can move on first.
				mNowCardNo++;
				
				// have to check before mIsTapped flag going down
				if (!mIsTapped && info.getType() != ELEMENTAL_TYPE_NOTHING
						&& !info.getTapped()) {
					mScoreManager.addScore(new ScoreManager.Score(
							ScoreManager.RANK_D, "おせなかった", info.getText()));
					missTap(info.getText());
					
					// Checked at once, so a miss that empties the count starts the game-over path
					// in this same frame.
					checkFinishGame();
				}
                // Cleared whether or not a miss was scored, so each card checks only the taps made
                // since the previous card ended.
                mIsTapped = false;
			}
		}
		
	}

	/**
	 * Runs only when updateTimer returned true. It moves each energy on the mini-game axis while
	 * in the mini game, and on the main rail once the music reaches that energy's move start time.
	 */
	public void updatePhysics(final long diffTime)
    {
		float dTime = diffTime * 0.001f;
		
		for (EnergyGraphicObject obj : mEnergyObjects) {
			// This is separate from the horizontal update below, so energies already moving keep
			// crossing the rail during the mini game.
			if (mMiniGamePassedCounter > 0) {
				obj.updateMiniPositionY(dTime);
			}
			if (obj.getHorizontalMoving()) {
				obj.updateMainPositionX(dTime);
			}
			else {
				if (mElapsedTime >= obj.getBeginMoveTime()) {
					obj.startHorizontalMoving();
				}
			}
		}
		if (mMiniGamePassedCounter == 0) {
			// The subtraction keeps the remainder, so the line does not jump at the wrap. Example:
			// at 500 on a 480 px view it wraps to 20.
			mRhythmX += (mBPMSpeed * dTime);
			if (mRhythmX > getWidth()) {
				mRhythmX -= getWidth();
			}
		}
		else {
			mRhythmX = 0;
		}
	}

	public int calcRankFromScore(int score) {
		return mScoreManager.calcRankFromScore(score);
	}
	/**
	 * Polled by the thread: while false, each loop sleeps 192 ms first.
	 */
	public boolean isActive() {
		return mIsDrawCanvas;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Runs before every frame, so speeds follow the current view width.
		AdjustSize();
		
		// mMiniGamePassedCounter never goes below zero, so one of the three branches always draws.
		if (!mIsDrawCanvas) {
			canvas.drawColor(Color.BLACK);
		}
		else if (mMiniGamePassedCounter == 0) {
			onDrawMainGame(canvas);
		}
		else if (mMiniGamePassedCounter > 0){
			onDrawMiniGame(canvas);
		}
	}
	/**
	 * Draws the background and a red damage band that grows from the bottom as misses add up.
	 * Heights are measured from the unscaled E rail height, not the drawn rail.
	 */
	private void drawDamageAndBG(Canvas canvas) {
		if (mMissCount != MISS_COUNT_MAX) {
			int damage_height = getHeight() - mTimingRailE.getHeight();
			int ypos = mTimingRailE.getHeight();
			Rect dstRect;
			// Example: view 800 px high and rail 50 px gives damage_height 750. Two misses left
			// puts the band top at 50 + 500 = 550, one miss left at 50 + 250 = 300.
			if (mMissCount == 2) {
				ypos += (damage_height * 2) / 3;
				dstRect = new Rect(0, ypos, getWidth(), getHeight());
			}
			else if (mMissCount == 1) {
				ypos += damage_height / 3;
				dstRect = new Rect(0, ypos, getWidth(), getHeight());
			} else {
				// With no misses left, everything below the rail height is red and no background
				// is drawn.
				dstRect = new Rect(0, ypos, getWidth(), getHeight());
			}
			
			canvas.drawRect(dstRect, mDamagePaint);
			
			// ダメージ領域より上だけ背景を描く
			if (mMissCount > 0) {
				Rect dstBgRect = new Rect(0, 0, getWidth(), ypos);
				// The source height is scaled by the same fraction as the visible part. Example:
				// ypos 550 on an 800 px view uses the top 550/800 of the background bitmap.
				int bg_height = (mBGBitmap.getHeight() * ypos) / getHeight();
				Rect SrcRect = new Rect(0, 0, mBGBitmap.getWidth(), bg_height);
				canvas.drawBitmap(mBGBitmap, SrcRect, 
						dstBgRect, null);
			}
		}
		else {
			Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(mBGBitmap, mBgSrcRect, 
					dstRect, null);
		}
		
		
	}
	/**
	 * Draws the background, the tap prompt, the live hit effects, the falling energies that are
	 * not yet tapped, and the current card's text.
	 */
	private void onDrawMiniGame(Canvas canvas) {
		
		drawDamageAndBG(canvas);
		
		Bitmap bitmap = null;
		if (mMiniTapAnimCount >= 0) {
			// Frames switch every four counts: 24 to 20 and 16 to 19 use frame 0, 20 to 23 use
			// frame 1. Here 24 & 7 = 0 picks frame 0.
			bitmap = mMiniTapBMP[(mMiniTapAnimCount & 0x07) < 4 ? 0 : 1];
			
			canvas.drawBitmap(bitmap, 
					(getWidth() - bitmap.getWidth()) >> 1, 
					(getHeight() - bitmap.getHeight()) >> 1, 
					null);

			mMiniTapAnimCount--;
		}
		
		if (mTapMiniEffectObjects.size() > 0) {
			for (TapMiniGameEffectObject eff : mTapMiniEffectObjects) 
			{
				// Only live effects are drawn and stepped.
				if (eff.getState() != TapMiniGameEffectObject.STATE_LIVE) {
					continue;
				}
				
				bitmap = eff.getBallBitmap();
				int dW, dH, x, y;
				dW = dH = eff.getBallScale();
				if (dW > 0) {
					// The ball is centered on a point offset by 47 px from the effect's draw
					// position and drawn at its current scale.
					x = eff.getDrawX() + 47;
					y = eff.getDrawY() + 47;
					dW >>= 1;
					dH >>= 1;
					Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					Rect dstRect = new Rect(x - dW, y - dH, x + dW, y + dH);
					
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				}
				
				bitmap = eff.getRingBitmap();
				dW = dH = eff.getRingScale();
				if (dW > 0) {
					dW >>= 1;
					dH >>= 1;
					// Adding half the ring size centers the ring on a point that moves as the ring
					// grows.
					x = eff.getDrawX() + dW;
					y = eff.getDrawY() + dH;
					Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					Rect dstRect = new Rect(x - dW, y - dH, x + dW, y + dH);
					
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				}

				// Only live effects advance, one step per drawn frame, so their speed follows the
				// frame rate.
				eff.nextStep();
			}
		}
		
		for (EnergyGraphicObject obj : mEnergyObjects){
			GraphicObject.Coordinates em =
						obj.getMiniGameCoordinates();

			// Energies are drawn as 80 px squares while any part can be on screen: y from -80 up
			// to the view height.
			if (-80 < em.getY() && em.getY() < getHeight() &&
					!obj.checkTappedMiniGame()) {
				BitmapDrawable bitmapDrawable = obj.getGraphic();
				bitmapDrawable.setBounds((int) em.getX(), (int) em.getY(),
						(int) em.getX() + 80, (int) em.getY() + 80);
				bitmapDrawable.draw(canvas);
			}
		}
		
		// 現在のカードのメッセージを表示
		if (mNowCardNo < mCardInfos.size()) {
			PuCardInfo cardInfo = mCardInfos.get(mNowCardNo);
			paintPokeMessage(canvas, cardInfo.getText());
		}
	}
	private long start_time = 0;
	private long current_time = 0;
	private long current_fps = 0;
	private int frame_counter = 0;
	final int max_frame = 5;
	/**
	 * Returns the average over five frame intervals, updated on every sixth call. Example: five
	 * intervals in 100 ms give 5 * 1000 / 100 = 50.
	 */
	@SuppressWarnings("unused")
	private int getFPS() {
		current_time = System.currentTimeMillis();
		if (frame_counter == 0) {
			start_time = current_time;
		}
		if (frame_counter == max_frame) {
			current_fps = (frame_counter * 1000) / (current_time - start_time);
			frame_counter = 0;
		}
		else {
			frame_counter++;
		}
		
		return (int)current_fps;
	}
	/**
	 * Card bitmaps are decoded on demand and kept until their resource id changes, so one decode
	 * serves many frames.
	 */
	private Bitmap mNowDrawCardBitmap = null;
	private Bitmap mNowFlipCardBitmap = null;
	
	/**
	 * Draws the background, the rail for the current mode, the rhythm line, the shown card, the
	 * sliding previous card, the subtitle, and in easy mode the energies and the tap effect.
	 */
	private void onDrawMainGame(Canvas canvas)
	{
		drawDamageAndBG(canvas);
		
		float th = 0; 
		Rect dstRect;
		if( mGameMode == PokeTapActivity.GAME_MODE_EASY) {
			int tr_height = mTimingRailE.getHeight();
			int tr_width = mTimingRailE.getWidth();
			
			// The rail is scaled to the view width, keeping its aspect ratio. Example: a 1024x50
			// rail on a 480 px view gives th 23.4. In hard mode the source rect still comes from
			// the E rail's size.
			th = (float) getWidth() * (float)tr_height / (float) tr_width;
			dstRect = new Rect(0, 0, getWidth(), (int) th);
			canvas.drawBitmap(mTimingRailE, mTimingRailRect, dstRect, null);
		}
		else if(mGameMode == PokeTapActivity.GAME_MODE_HARD) {
			int tr_height = mTimingRailH.getHeight();
			int tr_width = mTimingRailH.getWidth();
			
			th = (float) getWidth() * (float)tr_height / (float) tr_width;
			dstRect = new Rect(0, 0, getWidth(), (int) th);
			canvas.drawBitmap(mTimingRailH, mTimingRailRect, dstRect, null);
		}
		drawRhythm(canvas, (int)th);
		
		// Puts the message 20 px under the scaled rail. The same value sets the mini-game tap
		// cutoff in checkMiniGameTapScore.
		POKE_MESSAGE_HEIGHT = (int)th + 20;
		
		if (mNowCardNo < mCardInfos.size()) 
		{

			// Decodes only when the shown card changes, recycling the old bitmap first so that two
			// are never kept.
			if (mCardNowDrawID != mCardIDs[mOldCardNo]) {
				mCardNowDrawID = mCardIDs[mOldCardNo];
				if (mNowDrawCardBitmap != null) {
					mNowDrawCardBitmap.recycle();
					mNowDrawCardBitmap = null;
				}
				mNowDrawCardBitmap = BitmapFactory.decodeResource(getResources(), mCardIDs[mOldCardNo]);
			}
			if (mNowDrawCardBitmap != null) {
				canvas.drawBitmap(mNowDrawCardBitmap,
					(getWidth() - mNowDrawCardBitmap.getWidth()) / 2,
					(getHeight() - mNowDrawCardBitmap.getHeight()) / 2 + 30, null);
			}

		    // 最後のカードの後にマッギョのアニメーションを表示
		    if (mOldCardNo + 2 == mCardInfos.size() && mFrameElapsedTime > 80.700005f) {
			      // This bitmap is decoded and recycled on every frame instead of being cached.
			      // mMaggyoCounter keeps climbing past 120, but drawing stops there.
			      if (mMaggyoCounter < MAGGYO_MAX) {
				        Bitmap _maggyo = BitmapFactory.decodeResource(getResources(),
				          mCardMaggyos[mMaggyoCounter % 30]);
				        canvas.drawBitmap(_maggyo,
				          (getWidth() - _maggyo.getWidth())/2,
				          (getHeight() - _maggyo.getHeight())/2 + 30, null);
				        _maggyo.recycle();
				    }
		        mMaggyoCounter++;
		    }

			// Frame 1 draws the old card at its centre. Then the counter drops to 1 and SE_SYU
			// plays. Frame 2 draws it 30 px to the left and the counter reaches 0.
			if (mCardFlipCounter > 0) {
				if (mCardNowFlipID != mCardIDs[mFlipCardNo]) {
					mCardNowFlipID = mCardIDs[mFlipCardNo];
					if (mNowFlipCardBitmap != null) {
						mNowFlipCardBitmap.recycle();
						mNowFlipCardBitmap = null;
					}
					mNowFlipCardBitmap = BitmapFactory.decodeResource(getResources(), mCardIDs[mFlipCardNo]);
				}
				
				if (mNowFlipCardBitmap != null) {
					canvas.drawBitmap(mNowFlipCardBitmap,
							(getWidth() - mNowFlipCardBitmap.getWidth()) / 2
							- (CARD_FLIP_MOVE_MAX - mCardFlipCounter) * 30,
							(getHeight() - mNowFlipCardBitmap.getHeight()) / 2 + 30, null);
				}
				mCardFlipCounter--;
				
				if (mCardFlipCounter == 1) {
					mParentActivity.playSE(SoundEffectManager.SE_SYU);
					
				}
			}
			
			if (mSubTitleString != null) {
				paintPokeMessage(canvas, mSubTitleString);
			}
		}
		
		float sBallScale;
		// Sprites are scaled by view width over rail width, and by 1.5 times that unless the E
		// rail is 50 px high. Example: a 1024 px wide rail on a 480 px view gives 0.469, or 0.703.
		if (mTimingRailE.getHeight() == 50) {
			sBallScale = (float) getWidth() / mTimingRailE.getWidth();
		}
		else {
			sBallScale = ((float) getWidth() / mTimingRailE.getWidth()) * 1.5f;
		}
		
		// Stored so that drawMainGameEffect scales effects to match the sprites.
		mEffectScale = sBallScale;
		
		// Energies and tap effects are drawn only in easy mode.
		if (mGameMode == PokeTapActivity.GAME_MODE_EASY) {
			for (EnergyGraphicObject obj : mEnergyObjects) {
				GraphicObject.Coordinates em =
					obj.getCoordinates();
				
				{
					if (
							!obj.checkTappedMainGame() &&
							em.getX() > -20 && em.getX() < getWidth() + 20) {
						BitmapDrawable bitmapDrawable = obj.getGraphic();

						// The sprite's half-size is (scale offset + default size) times sBallScale
						// times 0.5, and it is centered on the rail's middle line.
						float vW = obj.energyScaleOffsetF(mElapsedTime);
						float dW, dH;
						dW = (vW + obj.energyDefaultSizeF()) * sBallScale * 0.5f;
						dH = dW;
								
						float px, py;
						px = em.getX();
						py = 0.5f * th;
						bitmapDrawable.setBounds(
								(int) (px - dW), 
								(int) (py - dH), 
								(int) (px + dW), 
								(int) (py + dH));
						bitmapDrawable.draw(canvas);
						// Writing the rail middle back into the coordinates makes the tap effect
						// start at the height where the energy was drawn.
						em.setY(0.5f * th);
						
					}
				}
				
			}

			if (mMainGameEffectCounter[0] >= 0) {
				drawMainGameEffect(0, mMainGameEffectTypeBuffer, canvas, mMainGameEffectCounter[0],
						(int) mTapEffPosX[0],(int) mTapEffPosY[0]);
				// The effect steps at most once per frame, after at least 0.031 s. At 16 ms frames
				// that is about every second frame, so seven steps take roughly 0.22 to 0.25 s.
				if (mMainGameEffectTimer[0] > 0.031f) {
					mMainGameEffectCounter[0]--;
					mMainGameEffectTimer[0] = 0f;
					if (mMainGameEffectCounter[0] < 0) {
						mMainGameEffectStartTimer[0] = 0f;
					}
				}
			}
			
		}
	}

	/**
	 * Like the band in drawDamageAndBG, but with no misses left it covers the whole view. Nothing
	 * in this class calls it.
	 */
	private void drawDamageGauge(Canvas canvas, Rect railRect) {
		if (mMissCount != MISS_COUNT_MAX) {
			int damage_height = getHeight() - mTimingRailE.getHeight();
			Rect dstRect;
			if (mMissCount == 2) {
				int tHeight =  (damage_height * 2) / 3;
				dstRect = new Rect(0, tHeight + mTimingRailE.getHeight(), 
						getWidth(), getHeight());
			} else if (mMissCount == 1) {
				int tHeight = damage_height / 3;
				dstRect = new Rect(0, tHeight + mTimingRailE.getHeight(), 
						getWidth(), getHeight());
			} else {
				dstRect = new Rect(0, 0, 
						getWidth(), getHeight());
			}
			canvas.drawRect(dstRect, mDamagePaint);
		}
	}
	private void drawRhythm(Canvas c, int h) {
		c.drawLine(mRhythmX, 0f, mRhythmX, h, mRhythmLinePaint);
	}
	/**
	 * index is the elemental type. Types past the last TapEffectObject, such as NOTHING, draw
	 * nothing.
	 */
	private void drawMainGameEffect(int tid, int index, Canvas canvas, int counter, int tapX, int tapY)
	{
		if (index < mTapEffectObjects.size()) 
		{			
			TapEffectObject eff = mTapEffectObjects.get(index);
			
			int x = tapX - 5;
			int y = tapY;
			
			// Effects exist only for ranks RANK_A to RANK_C; RANK_D, also the initial value, draws
			// nothing.
			int effIndex = (counter <= 3 ? 1 : 0);
			Bitmap bitmap;
			float maxScale = 1f;
			// Counter values 3 down to 0 use the second bitmap of the pair, and 6 down to 4 use
			// the first.
			switch(mMainGameTapRank) {
				case ScoreManager.RANK_A:
					bitmap = eff.getGoodBitmap(effIndex);
					maxScale = 2.55f;
					break;
					
				case ScoreManager.RANK_B:
					bitmap = eff.getUsuallyBitmap(effIndex);
					maxScale = 1.5f;
					break;
					
				case ScoreManager.RANK_C:
					bitmap = eff.getBadBitmap(effIndex);
					maxScale = 1.0f;
					break;
					
				default:
					return ;
			}
			float ctime = mMainGameEffectStartTimer[tid];

			ctime *= 1.15f;
			
			// The size grows with time since the effect started. Example: 0.1 s at RANK_A with
			// mEffectScale 0.469 gives 0.469 * 0.115 * 2.55 + 0.01 = about 0.148 of the bitmap
			// size on each side of the centre.
			float scale = mEffectScale *
				ctime * maxScale + 0.01f;
			
			int dW = (int)((float)bitmap.getWidth() * scale);
			int dH = (int)((float)bitmap.getHeight() * scale);
			
			Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dstRect = new Rect(x - dW, y - dH, x + dW, y + dH);
			
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
	}
	
	/**
	 * Draws nothing unless the game is running. Text is centered using mTextPaint's width, which
	 * is the same size as the white shadow paint.
	 */
	private void paintPokeMessage(Canvas canvas, String message) {
		
		if (mIsGameStart) {
		
			int tHeight = POKE_MESSAGE_HEIGHT;
			// The white copy is drawn 2 px right and 2 px down, under the black text, as a shadow.
			int tWidth = (int)mTextPaint.measureText(message);
			
			canvas.drawText(message, (getWidth() - tWidth) / 2 + 2, tHeight + 2, mTextPaint2);
			canvas.drawText(message, (getWidth() - tWidth) / 2, tHeight, mTextPaint);
			
			String resultTextString;
			int rScoreHeight = 0;
			// For one second of music near the end of the mini game, the mini score is shown in
			// the middle of the view. Example: 87 balls hit shows 87/91.
			if (mElapsedTime > 51.5f && 
					mElapsedTime < 52.5f) {
				
				// 91 or more mini scores show the perfect text in the smaller result paint.
				if (mScoreManager.getMiniGameSize() < 91) {
					resultTextString = Integer.toString(mScoreManager.getMiniGameSize()) + "/91";
					rScoreHeight = 0;
					tWidth = (int)mResultTextPaint.measureText(resultTextString);
					canvas.drawText(resultTextString, (getWidth() - tWidth) / 2, 
							(getHeight() - rScoreHeight) / 2,
							mResultTextPaint);
				}
				else {
					resultTextString = "パーフェクト!";
					tWidth = (int)mResultTextPerfectPaint.measureText(resultTextString);
					canvas.drawText(resultTextString, (getWidth() - tWidth) / 2, 
							(getHeight() - rScoreHeight) / 2,
							mResultTextPerfectPaint);
				}
			}
		}
	}
	
	public boolean getGameIsStarted() {
		return mIsGameStart;
	}
	public ScoreManager getScoreManager() {
		return mScoreManager;
	}
	
	/**
	 * Resetting each position with the new speed keeps energies in step with their cards.
	 * AdjustSize sets the speed again on the next draw.
	 */
	public void setAllEnergyMainSpeedX(final int speed)
	{
		for (EnergyGraphicObject obj : mEnergyObjects) {
			obj.setMainSpeedX(speed);
			obj.resetMainGamePosition();
		}
	}
	/**
	 * Uses the display metrics taken in setParentActivity, so it must run after that call.
	 */
	public void setAllEnergyMainSpeedXByBuildModel()
	{
		for (EnergyGraphicObject obj : mEnergyObjects) {
			obj.setMainSpeedXByBuildModel(mMetrics);
			obj.resetMainGamePosition();
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Java Thread can be started only once, so after surfaceDestroyed a new thread is made
		// on the same holder.
		if (mThread.state == TapTapThread.PAUSED) {
			mThread = new TapTapThread(getHolder(), this);
			mThread.setRunning(true);
			mThread.start();
		} else {
			mThread.setRunning(true);
			mThread.start();
		}
		mThread.state = TapTapThread.ACTIVE;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		// Stops the loop and waits for the thread to finish. Interruptions are retried, so drawing
		// always stops before the surface is gone.
		mThread.state = TapTapThread.PAUSED;
		mThread.setRunning(false);
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Inner class, so it reads the view's mGlobalTimer, mTapQueue and mMiniGamePassedCounter
	 * directly as well as calling through _panel.
	 */
	class TapTapThread extends Thread {
		public static final int ACTIVE = 1;
		public static final int PAUSED = 0;
		private SurfaceHolder _surfaceHolder;
		private TapTapView _panel;
		private boolean _run = false;

		/**
		 * Read by surfaceCreated to tell a first start from a restart.
		 */
		public int state = ACTIVE;

		private long mTime = 0;

		public TapTapThread(SurfaceHolder surfaceHolder, TapTapView panel) {
			_surfaceHolder = surfaceHolder;
			_panel = panel;
		}

		public void setRunning(boolean run) {
			_run = run;
		}

		public SurfaceHolder getSurfaceHolder() {
			return _surfaceHolder;
		}

		@Override
		public void run() {
			Canvas c;
			// Setting the time here makes the first frame's delta close to zero instead of the
			// time since construction.
			mTime = System.currentTimeMillis();
			while (_run) {
				c = null;
				// When drawing is off, the loop slows to one pass per 192 ms or more but still
				// locks and paints the canvas.
				if (!_panel.isActive()) {
					try {
						Thread.sleep(192);
					} catch (Exception e){}
				}
				
				try {
					// lockCanvas runs before the holder lock is taken. The finally block posts the
					// canvas whenever one was obtained, even if a step throws.
					c = _surfaceHolder.lockCanvas(null);
					synchronized (_surfaceHolder) {
						// The frame order matters: taps are judged with the card state from the
						// previous frame before the clocks move on.
						mGlobalTimer.update();
						
						// 溜まったタップを処理する
						// The queue's lock keeps the UI thread's pushes out until the taps are read
						// and removed.
						if (mTapQueue.isTap()) synchronized (mTapQueue.lock) {

							// Taps can still be queued when the mini game starts, so they are
							// drained here with their coordinates.
							if (mMiniGamePassedCounter != 0) {
								// ミニゲーム中
								while (mTapQueue.isTap()) {
									_panel.checkMiniGameTapScore(
														mTapQueue.getX(),
														mTapQueue.getY());
									
									mTapQueue.pop();
								}
							}
							else {
								// One judgment per frame: however many taps were queued, the rest
								// are thrown away by clear.
								_panel.checkTapMainGame(mTapQueue.getTime());
								mTapQueue.clear();	
							}
						}
						
						
						// The delta is measured with System.currentTimeMillis, the same clock that
						// set mTime.
						long diff = System.currentTimeMillis() - mTime;


						mTime = System.currentTimeMillis();
						
						// Physics runs only for frames where the timer reports an active game, so
						// energies stay still while paused.
						if (_panel.updateTimer(diff)) {
							_panel.updatePhysics(diff);
						}
						// Draws after the updates, so each frame shows the state computed in that
						// frame.
						_panel.onDraw(c);
					}
					// Runs once per frame after drawing, under the holder lock again.
					_panel.checkFinishGame();
				}
				finally {
					if (c != null) {
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
}
