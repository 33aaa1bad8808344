/*
 * Drives the whole app under Robolectric for the tests. The constructor builds and sets up the
 * activity, records every MediaPlayer the app creates, and sends one warm-up touch. The static
 * starters then advance the MainLoop until the wanted screen shows. Clicks, drags and touches all
 * go through the real views. Each wait is checked with assertTrue, so a screen that never appears
 * fails the test with the message given, and close must run after each test to end the activity.
 */
package jp.co.obleza.PokeTap;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import host.MainLoop;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Plays the game as a person would: starts it from the launcher, clicks what shows, touches the
 * game view, and waits with the main loop in step with real time.
 */
class Player {
	/**
	 * Every wait, click and drag advances this loop, so all timing in the tests goes through it.
	 */
	final MainLoop loop = new MainLoop();
	final ActivityController<PokeTapActivity> controller;
	final PokeTapActivity activity;
	/**
	 * Filled by the create listener in creation order, so music() can pick the latest player of a
	 * sound. Players are never removed from the list.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	Player() {
		// The listener is set before setup(), because setup runs the activity through onCreate and
		// onResume, where the app may already create its players.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
		controller = Robolectric.buildActivity(PokeTapActivity.class).setup();
		activity = controller.get();
		// The host's first touch loads its classes for tens of milliseconds: have it here, outside
		// a round (the game ignores it), so that timed taps come in on time.
		tap();
	}

	/** Starts the app and waits until the company logo has made way for the title. */
	static Player atTitle() {
		Player player = new Player();
		assertTrue("title shows", player.loop.runUntil(() -> player.shows(R.id.titleFrameLayout), 8000));
		return player;
	}

	/**
	 * Starts the app, plays an easy round to its game over, tapping the first card on its beat or
	 * not at all, and opens the result.
	 */
	static Player afterGameOver(boolean tapFirstCard) {
		Player player = atTitle();
		player.click(R.id.button_title_start_main);
		if (tapFirstCard) {
			// Waits for the song clock to reach the first card's time plus the game's offset and
			// taps then. With tapFirstCard false nothing is touched and the round scores nothing.
			player.tapAt(3.156f + PokeTapActivity.OFFSET_TIMING);
		}
		assertTrue("game over", player.loop.runUntil(() -> player.shows(R.id.gameOverFrameLayout), 12000));
		player.click(R.id.button_game_over);
		return player;
	}

	/** The preferences that SaveManager reads and writes. */
	static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PokeTap", Context.MODE_PRIVATE);
	}

	/** Stores a mode's top five (EASY or HARD) with their icons. */
	static void storedRanking(String mode, int[] scores, int[] icons) {
		SharedPreferences.Editor editor = saved().edit();
		for (int i = 0; i < 5; i++) {
			// Keys follow the pattern MODE_RANK_SCORE_n and MODE_POKEMON_n with n from 1 to 5.
			// Both arrays need at least five entries, or the loop throws
			// ArrayIndexOutOfBoundsException.
			editor.putInt(mode + "_RANK_SCORE_" + (i + 1), scores[i]).putInt(mode + "_POKEMON_" + (i + 1), icons[i]);
		}
		// commit writes synchronously, so the values are in place before the activity reads them.
		editor.commit();
	}

	static void storedClear() {
		saved().edit().putBoolean("IS_CLEAR_GAME_KEY", true).commit();
	}

	/** The drawable resource an image view shows. */
	int image(int id) {
		return Shadows.shadowOf(((android.widget.ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	<T extends View> T view(int id) {
		// The generic return lets the caller assign the view to the type it expects. A wrong type
		// fails with ClassCastException at that assignment.
		return activity.findViewById(id);
	}

	boolean shows(int id) {
		// isShown is false when the view or any of its ancestors is not visible, so hiding a frame
		// layout hides everything inside it.
		return view(id).isShown();
	}

	/** Clicks a view that shows and answers clicks, then lets the app run a moment. */
	void click(int id) {
		View view = view(id);
		// The message names the resource, for example "button_game_over shows", so a failed click
		// tells which view was missing or could not be clicked.
		assertTrue(activity.getResources().getResourceEntryName(id) + " shows", view.isShown() && view.isClickable());
		view.performClick();
		// The short run lets posted work and the next frame take place before the test looks at
		// the screen.
		loop.run(20);
	}

	TapTapView game() {
		return view(R.id.tap_tap_view);
	}

	ScoreManager scores() {
		return game().getScoreManager();
	}

	/** Position of the rap in seconds, as the game's clock has it. */
	float song() {
		PokeTapActivity.IerukanaPlayer rap = PokeTapActivity.mIerukanaPlayer;
		// get_timer counts milliseconds, so 3156 becomes 3.156 seconds.
		return rap.get_timer() * 0.001f;
	}

	void waitSong(float seconds) {
		// The limit is the wait itself plus five seconds, for example 6000 ms when waiting for 1
		// second.
		assertTrue("song reaches " + seconds, loop.runUntil(() -> song() >= seconds, (long) (seconds * 1000) + 5000));
	}

	/** Touches the game view with one finger per point, put down one after another in one gesture. */
	void touch(float... xy) {
		long now = SystemClock.uptimeMillis();
		// Values come in x, y pairs, and the integer division drops an odd trailing value.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		for (int i = 0; i < count; i++) {
			// Each later finger goes down as ACTION_POINTER_DOWN with its index shifted into the
			// action, and the pointer count grows to i + 1, so the view sees fingers added one at
			// a time.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			// Every event shares one down time and event time, so the gesture takes no time at
			// all.
			dispatch(MotionEvent.obtain(now, now, action, i + 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The gesture ends with a single ACTION_UP that has pointer count 1 and uses the first
		// finger's properties.
		dispatch(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private void dispatch(MotionEvent event) {
		game().dispatchTouchEvent(event);
		// The event is recycled only after the view has handled it, which returns it to the
		// MotionEvent pool.
		event.recycle();
	}

	/** A tap on the middle of the game view. */
	void tap() {
		touch(game().getWidth() / 2f, game().getHeight() / 2f);
	}

	void tapAt(float songSeconds) {
		waitSong(songSeconds);
		tap();
	}

	/** The cards of the rap, in order, as the game view holds them. */
	@SuppressWarnings("unchecked")
	List<PuCardInfo> cards() {
		return (List<PuCardInfo>) field(game(), "mCardInfos");
	}

	/** The energies of the cards, in the same order, as the game view draws them. */
	@SuppressWarnings("unchecked")
	List<EnergyGraphicObject> energies() {
		return (List<EnergyGraphicObject>) field(game(), "mEnergyObjects");
	}

	/** Taps every card whose time comes before the given song time right on its beat. */
	void tapCardsUntil(float seconds) {
		for (PuCardInfo card : cards()) {
			// Adds the game's offset to each card's begin time. Cards of the NOTHING type, cards
			// inside the 39.3 to 52.6 second stretch named falling, and cards whose beat the song
			// has already passed are skipped.
			float beat = card.getBeginTime() + PokeTapActivity.OFFSET_TIMING;
			boolean falling = beat > 39.3f && beat < 52.6f;
			if (card.getType() != TapTapView.ELEMENTAL_TYPE_NOTHING && !falling && beat < seconds && beat > song()) {
				// tapAt waits until the beat, so song() has moved on by the time the next card is
				// checked.
				tapAt(beat);
			}
		}
	}

	/** Whether a music player of the given raw sound is playing now. */
	boolean playing(int raw) {
		return music(raw) != null && Shadows.shadowOf(music(raw)).isReallyPlaying();
	}

	/** The newest music player of the given raw sound, or null. */
	MediaPlayer music(int raw) {
		MediaPlayer found = null;
		for (MediaPlayer mediaPlayer : players) {
			// found keeps being overwritten, so the last matching player in creation order is
			// returned.
			if (Shadows.shadowOf(mediaPlayer).getSourceResId() == raw) {
				found = mediaPlayer;
			}
		}
		return found;
	}

	/** What the sound effect pool has played. */
	ShadowSoundPool effects() {
		// Reads two private fields by name, the activity's mSEManager and its mSoundPool. If
		// either is renamed, field() fails with an AssertionError.
		return Shadows.shadowOf((SoundPool) field(field(activity, "mSEManager"), "mSoundPool"));
	}

	/** Drags the thumb of a volume bar to the given share of its track and lets go. */
	void drag(int seekBarId, float share) {
		SeekBar bar = view(seekBarId);
		assertTrue(bar.isShown());
		// The point lies at the given share of the track between the paddings. For example, a
		// share of 0.5 on a 300 px bar with 20 px paddings gives 20 + 0.5 × 260 = 150.
		float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point move the thumb there as a tap rather than as a slide.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
		loop.run(20);
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only in the runtime class and not in its superclasses, so the
			// field must be declared on that exact class.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Stops the drawing thread, as a phone does when the surface goes, then ends the activity. */
	void close() {
		((ViewGroup) game().getParent()).removeView(game());
		// The activity is taken through pause, stop and destroy in lifecycle order, after the game
		// view has been removed.
		controller.pause().stop().destroy();
	}
}
