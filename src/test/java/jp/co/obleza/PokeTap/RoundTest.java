/*
 * Plays rounds through Player and checks how the game view judges taps, collects falling balls
 * with multi-finger touches, pauses and resumes, ends on misses, and records a clear. Timings are
 * in song seconds read from the game's own clock, and the game's timing offset is added to card
 * times. Each judgement is read only after the drawing thread has emptied the tap queue.
 */
package jp.co.obleza.PokeTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A round from the title to its end, played through taps and touches. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {
	/**
	 * 3.156f + BEAT is the moment the first card is judged perfect. Taps are shifted from that
	 * moment to reach the other judgements.
	 */
	private static final float BEAT = PokeTapActivity.OFFSET_TIMING;
	private Player player;

	@After
	public void close() {
		player.close();
	}

	/** The last judgement, once the drawing thread has judged the tap. */
	private ScoreManager.Score last() {
		TapQueue taps = (TapQueue) Player.field(player.game(), "mTapQueue");
		// Taps go into the queue and the drawing thread judges them later. Reading the last score
		// before the queue empties would return the previous judgement.
		assertTrue(player.loop.runUntil(() -> !taps.isTap(), 500));
		return player.scores().getLastScore();
	}

	private void assertJudged(int rank, String text, String card, ScoreManager.Score score) {
		assertEquals(card, score.getPokemon());
		assertEquals(text, score.getText());
		assertEquals(rank, score.getRank());
	}

	@Test
	public void easyRoundJudgesEachTapByItsTiming() {
		player = Player.atTitle();
		player.click(R.id.button_title_start_main);
		assertTrue(player.playing(R.raw.ierukana));
		assertTrue(player.shows(R.id.music_stop_button));
		assertEquals(PokeTapActivity.GAME_MODE_EASY, player.activity.getGameMode());
		EnergyGraphicObject first = player.energies().get(1);
		player.waitSong(1.5f);
		// Reads the energy's x half a second apart and expects it to have moved more than 10
		// pixels.
		float x = first.getCoordinates().getX();
		player.waitSong(2f);
		assertTrue("the energy slides along the rail", first.getCoordinates().getX() > x + 10);

		player.tapAt(3.156f + BEAT);
		assertJudged(4096, "かんぺき！！", "ミジュマル", last());
		// Late by 0.06 s the tap gets rank 4097, and late by 0.2 s it gets 4098. The later taps at
		// fixed song times fall outside any window and all get 4099 with different texts.
		player.tapAt(3.878f + BEAT + 0.06f);
		assertJudged(4097, "いいね！", "クルミル", last());
		player.tapAt(4.331f + BEAT + 0.2f);
		assertJudged(4098, "まあまあ", "ダルマッカ", last());
		player.tapAt(4.70f);
		assertJudged(4099, "おしすぎ", "ダルマッカ", last());
		player.tapAt(6.563f);
		assertJudged(4099, "おそすぎ", "ゾロアーク", last());
		player.tapAt(6.70f);
		assertJudged(4099, "はやすぎ", "ダンゴロ", last());

		List<ScoreManager.Score> scores = player.scores().getScores();
		// The list has eight entries. Entries 3 to 5 are cards that passed untapped, and the first
		// of them is the card named ダブラン.
		assertEquals(8, scores.size());
		for (int i = 3; i < 6; i++) {
			assertEquals("おせなかった", scores.get(i).getText());
		}
		assertEquals("ダブラン", scores.get(3).getPokemon());
		assertEquals(100 + 50 + 10, player.scores().getMainScore());
	}

	@Test
	public void hardRoundRunsAfterAClear() {
		// The hard start button can be used only after a clear, so the flag is stored before the
		// app starts.
		Player.storedClear();
		player = Player.atTitle();
		player.click(R.id.button_title_hard_main);
		assertEquals(PokeTapActivity.GAME_MODE_HARD, player.activity.getGameMode());
		assertEquals(PokeTapActivity.GAME_MODE_HARD, Player.field(player.game(), "mGameMode"));
		assertTrue(player.playing(R.raw.ierukana));
		player.tapAt(3.156f + BEAT);
		assertJudged(4096, "かんぺき！！", "ミジュマル", last());
	}

	@Test
	public void fallingBallsAreCollectedByTouches() {
		player = Player.atTitle();
		player.click(R.id.button_title_start_main);
		// Tapping every card on its beat up to 39.4 s keeps the round from ending on misses before
		// the balls fall.
		player.tapCardsUntil(39.4f);
		player.waitSong(41f);
		assertFalse("the music panel hides while the balls fall", player.shows(R.id.music_stop_button));
		int height = player.game().getHeight();

		// two fingers in one gesture, each on a ball in sight that no other ball overlaps
		float[] xy = new float[4];
		int found = 0;
		while (found < 2) {
			found = 0;
			for (EnergyGraphicObject ball : player.energies()) {
				GraphicObject.Coordinates at = ball.getMiniGameCoordinates();
				float x = at.getX() + 20, y = at.getY() + 20;
				// A ball is picked only if it lies well inside the view, no other collectable ball
				// covers the point, and it is at least 70 px from the first pick on one axis. Each
				// finger then lands on exactly one ball, with the +20 aiming inside its bitmap.
				if (found < 2 && at.getY() > 150 && at.getY() < height - 100 && ballsAt(x, y) == 1
						&& (found == 0 || Math.abs(x - xy[0]) > 70 || Math.abs(y - xy[1]) > 70)) {
					xy[2 * found] = x;
					xy[2 * found + 1] = y;
					found++;
				}
			}
			if (found < 2) {
				// found starts again at 0 on every pass. The loop waits 100 ms for the balls to
				// move whenever fewer than two suitable ones show.
				player.loop.run(100);
			}
		}
		player.touch(xy);
		assertEquals(2, player.scores().getMiniGameSize());
		// Two balls give 18, 9 each, and the total must still be 18 once the balls are over.
		assertEquals(18, player.scores().getMiniGameScore());
		assertTrue(player.effects().wasResourcePlayed(R.raw.pon_1) || player.effects().wasResourcePlayed(R.raw.pon_2)
				|| player.effects().wasResourcePlayed(R.raw.pon_3));

		// a touch above the message line collects nothing
		int before = player.scores().getMiniGameSize();
		// A touch at y = 10 is above the line where balls can be collected, so the count must not
		// change.
		player.touch(player.game().getWidth() / 2f, 10);
		assertEquals(before, player.scores().getMiniGameSize());

		player.waitSong(53.2f);
		assertTrue("the music panel is back after the balls", player.shows(R.id.music_stop_button));
		assertEquals(2 * 9, player.scores().getMiniGameScore());
	}

	/** How many balls that can still be collected cover the point. */
	private int ballsAt(float x, float y) {
		int count = 0;
		for (EnergyGraphicObject ball : player.energies()) {
			GraphicObject.Coordinates at = ball.getMiniGameCoordinates();
			// The bitmap width serves as both width and height, so each ball is treated as a
			// square.
			int size = ball.getGraphic().getBitmap().getWidth();
			if (ball.getType() != TapTapView.ELEMENTAL_TYPE_NOTHING && !ball.checkTappedMiniGame()
					&& x >= at.getX() && x < at.getX() + size && y >= at.getY() && y < at.getY() + size) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void pauseStopsTheRoundUntilPlayAndQuitGoesToTitle() {
		player = Player.atTitle();
		player.click(R.id.button_title_start_main);
		player.waitSong(1.5f);
		player.click(R.id.music_stop_button);
		assertTrue(player.game().isPausing());
		assertTrue(player.shows(R.id.musicControlPanelFrameLayout));
		assertTrue(player.shows(R.id.music_play_button));
		assertFalse(player.shows(R.id.music_stop_button));
		assertFalse(player.playing(R.raw.ierukana));
		float paused = player.song();
		player.loop.run(500);
		// While paused the song clock stands still to within 0.05 s.
		assertEquals(paused, player.song(), 0.05f);

		player.drag(R.id.main_game_seekbar, 0.3f);
		float volume = player.<android.widget.SeekBar>view(R.id.main_game_seekbar).getProgress() / 100f;
		assertEquals(0.3f, volume, 0.05f);
		// Moving the bar while paused changes the rap's volume at once.
		assertEquals(volume, org.robolectric.Shadows.shadowOf(player.music(R.raw.ierukana)).getLeftVolume(), 0.001f);

		player.click(R.id.music_play_button);
		assertFalse(player.shows(R.id.musicControlPanelFrameLayout));
		assertTrue(player.game().isPausing());
		// The second recorded ss31 playback already uses the new volume.
		assertEquals(volume, player.effects().getResourcePlaybacks(R.raw.ss31).get(1).leftVolume, 0.001f);
		// Pressing play hides the panel at once, but the game stays paused until it restarts
		// within a second. Afterwards the song clock must advance by more than 0.2 s in 300 ms.
		assertTrue("play restarts 0.7 s later", player.loop.runUntil(() -> !player.game().isPausing(), 1000));
		assertTrue(player.playing(R.raw.ierukana));
		player.loop.run(300);
		assertTrue(player.song() > paused + 0.2f);

		player.click(R.id.music_stop_button);
		player.click(R.id.music_control_goto_title_button);
		assertTrue(player.shows(R.id.titleFrameLayout));
		assertFalse(player.shows(R.id.musicControlFrameLayout));
		// Going to the title ends the round and stops the rap.
		assertFalse(player.game().getGameIsStarted());
		assertFalse(player.playing(R.raw.ierukana));
	}

	@Test
	public void thirdCountedMissEndsTheRound() {
		player = Player.atTitle();
		player.click(R.id.button_title_start_main);
		// With no taps the round collects misses and reaches game over within 12 seconds. The last
		// judgement is a miss, the game-over jingle plays and the ss19 effect sounded.
		assertTrue(player.loop.runUntil(() -> player.shows(R.id.gameOverFrameLayout), 12000));
		assertFalse(player.playing(R.raw.ierukana));
		assertTrue(player.playing(R.raw.misss_m));
		assertTrue(player.effects().wasResourcePlayed(R.raw.ss19));
		assertEquals("おせなかった", player.scores().getLastScore().getText());
		player.click(R.id.button_game_over);
		assertTrue(player.shows(R.id.GameResultFrameLayout));
	}

	@Test
	public void roundPlayedToTheEndIsClearedOnce() {
		player = Player.atTitle();
		player.click(R.id.button_title_start_main);
		// Taps every card on its beat up to 81.4 s, past the falling stretch. The clear screen
		// must then show within 4 more seconds.
		player.tapCardsUntil(81.4f);
		assertTrue(player.loop.runUntil(() -> player.shows(R.id.gameCompFrameLayout), 4000));
		assertTrue(player.playing(R.raw.game_cl_m));
		assertFalse(player.playing(R.raw.ierukana));
		// The clear flag is already saved while the clear screen shows, before the result is
		// opened.
		assertTrue(Player.saved().getBoolean("IS_CLEAR_GAME_KEY", false));

		player.click(R.id.button_game_comp);
		assertTrue(player.shows(R.id.GameResultFrameLayout));
		player.click(R.id.result_title_back_button);
		// Returning to the title after a first clear shows the unlock panel with the hard button
		// available. Dismissing it and coming back through the menu must not show the panel again.
		assertTrue(player.shows(R.id.ModeUnlockFrameLayout));
		assertTrue(player.shows(R.id.button_title_hard_main));
		player.click(R.id.button_mode_unlock);
		assertFalse(player.shows(R.id.ModeUnlockFrameLayout));

		player.click(R.id.title_setting_button);
		player.click(R.id.menu_goto_title_button);
		assertFalse("the unlock panel shows only once", player.shows(R.id.ModeUnlockFrameLayout));
	}

	@Test
	public void tapWithoutARoundChangesNothing() {
		player = Player.atTitle();
		// A tap at the title must leave no score, start no round and play no pi_01 effect. The
		// warm-up touch in Player's constructor counts on this.
		player.tap();
		player.loop.run(100);
		assertEquals(0, player.scores().getScoreSize());
		assertFalse(player.game().getGameIsStarted());
		assertFalse(player.effects().wasResourcePlayed(R.raw.pi_01));
	}
}
