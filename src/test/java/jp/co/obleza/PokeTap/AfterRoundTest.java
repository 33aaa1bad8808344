/*
 * Checks the screens that follow a round: the result, entering and skipping the ranking, the
 * ranking tabs, sharing, the settings menu, how to play, the credit and the music hand-offs. Each
 * test builds its own Player and moves between screens only by clicking views that are shown.
 * Rankings and the clear flag are written into the app's preferences before or during a run.
 * Results are read back from those preferences, from the drawable resource each image view shows,
 * and from the music players and sound pool the app created.
 */
package jp.co.obleza.PokeTap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After the round: result, rank in, ranking, share, menu, how to play, credit, return, music. */
@RunWith(RobolectricTestRunner.class)
public class AfterRoundTest {
	private static final int[] NO_ICONS = {0, 0, 0, 0, 0};
	private Player player;

	@After
	public void close() {
		// Every test assigns player before it can fail on the screen.
		// leavingPausesAndComingBackResumes closes its first player itself before making a second,
		// so only the last player is closed here.
		player.close();
	}

	private int[] savedScores(String mode) {
		int[] scores = new int[5];
		for (int i = 0; i < 5; i++) {
			// Reads the same MODE_RANK_SCORE_n keys, n from 1 to 5, that Player.storedRanking
			// writes. A key that was never written reads as 0.
			scores[i] = Player.saved().getInt(mode + "_RANK_SCORE_" + (i + 1), 0);
		}
		return scores;
	}

	private String text(LinearLayout list, int index) {
		// Casts the child to TextView, so index 0 of the result list, which holds the graph, must
		// not be passed here.
		return ((TextView) list.getChildAt(index)).getText().toString();
	}

	@Test
	public void resultShowsTotalRankAndEveryCard() {
		player = Player.afterGameOver(true);
		assertTrue(player.shows(R.id.GameResultFrameLayout));
		// The single on-beat tap makes the total 1.00. The hundreds and tens digits are hidden, so
		// the visible digits read 1, dot, 0, 0.
		assertEquals(View.GONE, player.view(R.id.result_score_num_100_00_image_view).getVisibility());
		assertEquals(View.GONE, player.view(R.id.result_score_num_010_00_image_view).getVisibility());
		assertEquals(R.drawable.sc_1, player.image(R.id.result_score_num_001_00_image_view));
		assertEquals(R.drawable.sc_dot, player.image(R.id.result_score_num_comma_image_view));
		assertEquals(R.drawable.sc_0, player.image(R.id.result_score_num_000_10_image_view));
		assertEquals(R.drawable.sc_0, player.image(R.id.result_score_num_000_01_image_view));
		assertEquals("かんたん", player.<TextView>view(R.id.result_mode_text_view).getText().toString());
		assertEquals(R.drawable.lv_e, player.image(R.id.result_level_icon_view));
		assertEquals(R.drawable.rank_d_e, player.image(R.id.result_mode_rank_image_view));

		LinearLayout list = player.view(R.id.ResultResultViewLayout);
		GraphResultView graph = (GraphResultView) list.getChildAt(0);
		// The graph spans the list width less 40 pixels. The next check rules out a list that was
		// never laid out and has width 0.
		assertEquals(list.getWidth() - 40, graph.getLayoutParams().width);
		assertTrue(list.getWidth() > 40);
		assertEquals("\nカード：1.00", text(list, 1));
		assertEquals("かんぺき：1", text(list, 3));
		int scores = player.scores().getScoreSize();
		// The list holds eight fixed rows and then one row per judged card. Row 8 is therefore the
		// first card, which was tapped and is drawn in red, and row 9 is the second card, which
		// was missed.
		assertEquals(8 + scores, list.getChildCount());
		assertEquals("・ミジュマル　かんぺき！！\n", text(list, 8));
		assertEquals(Color.RED, ((TextView) list.getChildAt(8)).getCurrentTextColor());
		assertEquals("・クルミル　おせなかった\n", text(list, 9));

		// A first score beats an empty ranking, so only the rank-in button shows and the plain
		// ranking button stays hidden.
		assertTrue("a first score ranks in", player.shows(R.id.result_rank_in_button));
		assertFalse(player.shows(R.id.result_ranking_button));
		player.click(R.id.result_title_back_button);
		assertTrue(player.shows(R.id.titleFrameLayout));
		assertFalse(player.shows(R.id.GameResultFrameLayout));
	}

	@Test
	public void rankInWritesTheScoreAndTheChosenIcon() {
		// The new score of 100 falls between 400 and 50. It should land third, push 50 and 30 down
		// one place and drop 20, and the icons should shift the same way, so the old third icon 3
		// becomes the fourth.
		Player.storedRanking("EASY", new int[] {500, 400, 50, 30, 20}, new int[] {1, 2, 3, 4, 6});
		player = Player.afterGameOver(true);
		player.click(R.id.result_rank_in_button);
		assertTrue(player.shows(R.id.selectPokemonResultFrameLayout));
		assertEquals(R.drawable.sc_1_s, player.image(R.id.select_score_num_001_00_image_view));

		player.click(R.id.select_pokemon_image_view05);
		SelectIconRadioButton chosen = player.view(R.id.select_pokemon_image_view05);
		// The chosen radio button paints red and the others stay black. The large preview switches
		// to the chosen icon, p05.
		assertEquals(Color.RED, chosen.mPaint.getColor());
		assertEquals(Color.BLACK, player.<SelectIconRadioButton>view(R.id.select_pokemon_image_view01).mPaint.getColor());
		assertEquals(R.drawable.p05, player.image(R.id.selected_pokemon_image_view));
		SelectIconRadioButton enlarged = player.view(R.id.selected_pokemon_image_view);
		// The enlarged preview blinks, so within 300 ms its alpha must drop below 200.
		assertTrue("the chosen icon blinks", player.loop.runUntil(() -> enlarged.getImageAlpha() < 200, 300));

		player.click(R.id.select_pokemon_decide_button);
		assertArrayEquals(new int[] {500, 400, 100, 50, 30}, savedScores("EASY"));
		// The chosen icon 5 is stored at the new third place, and the previous third icon moves to
		// fourth.
		assertEquals(5, Player.saved().getInt("EASY_POKEMON_3", 0));
		assertEquals(3, Player.saved().getInt("EASY_POKEMON_4", 0));
		assertTrue(player.shows(R.id.RankingFrameLayout));
		assertEquals(R.drawable.p05, player.image(R.id.ranking_icon_3_image_view));
		assertEquals(R.drawable.sc_1_s, player.image(R.id.ranking_score_3_num_001_00_image_view));
		// Only the newly entered row gets a band bitmap. The untouched row 2 has none, and the
		// band on row 3 scrolls left until mDrawX goes below -5.
		assertNull(Player.field(player.view(R.id.ranking_line_2_image_view), "mBandBitmap"));
		LineBandImageView band = player.view(R.id.ranking_line_3_image_view);
		assertNotNull(Player.field(band, "mBandBitmap"));
		assertTrue("the new entry's band moves", player.loop.runUntil(() -> band.mDrawX < -5, 500));
	}

	@Test
	public void skipWritesNothing() {
		// Even with an icon picked first, skip must leave every stored score as it was and mark no
		// row in the ranking.
		Player.storedRanking("EASY", new int[] {500, 400, 50, 30, 20}, new int[] {1, 2, 3, 4, 6});
		player = Player.afterGameOver(true);
		player.click(R.id.result_rank_in_button);
		player.click(R.id.select_pokemon_image_view02);
		player.click(R.id.select_pokemon_skip_button);
		assertTrue(player.shows(R.id.RankingFrameLayout));
		assertArrayEquals(new int[] {500, 400, 50, 30, 20}, savedScores("EASY"));
		assertNull(Player.field(player.view(R.id.ranking_line_3_image_view), "mBandBitmap"));
	}

	@Test
	public void roundWithNothingScoredDoesNotRank() {
		player = Player.afterGameOver(false);
		// With no tap every judgement scores nothing. The ranking button then replaces rank in,
		// and no share button is offered.
		assertEquals(0, player.scores().getTotalScore());
		assertTrue(player.shows(R.id.result_ranking_button));
		assertFalse(player.shows(R.id.result_rank_in_button));
		player.click(R.id.result_ranking_button);
		assertTrue(player.shows(R.id.ranking_goto_title_button));
		assertFalse(player.shows(R.id.twitter_button));
		// new int[5] is five zeros, the value savedScores gives when no score key was ever
		// written.
		assertArrayEquals(new int[5], savedScores("EASY"));
		player.click(R.id.ranking_goto_title_button);
		assertTrue(player.shows(R.id.titleFrameLayout));
	}

	@Test
	public void rankingShowsFiveRowsPerModeWithTabs() {
		// Easy holds five filled rows. Hard holds a single score, and its other rows are zeros
		// with icon 0.
		Player.storedRanking("EASY", new int[] {9600, 9100, 7500, 5000, 100}, new int[] {12, 11, 10, 9, 8});
		Player.storedRanking("HARD", new int[] {4500, 0, 0, 0, 0}, new int[] {7, 0, 0, 0, 0});
		player = Player.atTitle();
		player.click(R.id.title_setting_button);
		player.click(R.id.menu_ranking_button);
		assertTrue(player.shows(R.id.RankingFrameLayout));
		assertTrue(player.playing(R.raw.ranking_m));
		assertTrue(player.shows(R.id.ranking_goto_menu_button));
		assertFalse(player.shows(R.id.ranking_goto_title_button));
		assertFalse(player.shows(R.id.twitter_button));
		// Going down the easy ranking, the five stored scores show the rank images S, A, B, C and
		// D in that order. The images ending in _e_s belong to the easy tab.
		int[] ranks = {R.drawable.rank_s_e_s, R.drawable.rank_a_e_s, R.drawable.rank_b_e_s, R.drawable.rank_c_e_s, R.drawable.rank_d_e_s};
		int[] rankViews = {R.id.ranking_score_1_num_rank_image_view, R.id.ranking_score_2_num_rank_image_view,
				R.id.ranking_score_3_num_rank_image_view, R.id.ranking_score_4_num_rank_image_view, R.id.ranking_score_5_num_rank_image_view};
		for (int i = 0; i < 5; i++) {
			assertEquals(ranks[i], player.image(rankViews[i]));
		}
		assertEquals(View.GONE, player.view(R.id.ranking_score_1_num_100_00_image_view).getVisibility());
		// A score of 9600 shows as 96.00: the hundreds digit is hidden, then the digits 9 and 6
		// follow.
		assertEquals(R.drawable.sc_9_s, player.image(R.id.ranking_score_1_num_010_00_image_view));
		assertEquals(R.drawable.sc_6_s, player.image(R.id.ranking_score_1_num_001_00_image_view));
		assertEquals(R.drawable.p12, player.image(R.id.ranking_icon_1_image_view));
		assertEquals(R.drawable.num_1_e, player.image(R.id.ranking_no_1_image_view));
		// Before a clear the hard tab shows a blank image and cannot be clicked, and leaving for
		// the menu stops the ranking music.
		assertEquals("the hard tab is blank before a clear", R.drawable.button_text_img_none, player.image(R.id.ranking_tab_hard_button));
		assertFalse(player.view(R.id.ranking_tab_hard_button).isClickable());
		player.click(R.id.ranking_goto_menu_button);
		assertTrue(player.shows(R.id.menuFrameLayout));
		assertFalse(player.playing(R.raw.ranking_m));

		// The clear flag is read when the ranking opens, so storing it while the menu shows is
		// enough for the hard tab to show its text.
		Player.storedClear();
		player.click(R.id.menu_ranking_button);
		assertEquals(R.drawable.button_text_img_hard, player.image(R.id.ranking_tab_hard_button));
		player.click(R.id.ranking_tab_hard_button);
		// Hard's single score of 4500 shows as 45.00 with rank C and icon 7, using the _h images.
		assertEquals(R.drawable.rank_c_h_s, player.image(R.id.ranking_score_1_num_rank_image_view));
		assertEquals(R.drawable.num_1_h, player.image(R.id.ranking_no_1_image_view));
		assertEquals(R.drawable.p07, player.image(R.id.ranking_icon_1_image_view));
		assertEquals(R.drawable.sc_4_s, player.image(R.id.ranking_score_1_num_010_00_image_view));
		// The selected tab stops taking clicks, so only the other tab can be pressed.
		assertFalse(player.view(R.id.ranking_tab_hard_button).isClickable());
		player.click(R.id.ranking_tab_easy_button);
		assertEquals(R.drawable.p12, player.image(R.id.ranking_icon_1_image_view));
	}

	@Test
	public void shareSendsTheScoreThroughTheChooser() {
		player = Player.afterGameOver(true);
		player.click(R.id.result_rank_in_button);
		player.click(R.id.select_pokemon_decide_button);
		player.click(R.id.twitter_button);
		// Robolectric records the started chooser instead of launching it, so the test can inspect
		// the wrapped send intent.
		Intent chooser = shadowOf(player.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The check uses contains because other text surrounds the mode, the score 1.00 and the
		// rank.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("かんたんで1.00ゲット！ランクD！"));
		player.click(R.id.ranking_goto_title_button);
		assertTrue(player.shows(R.id.titleFrameLayout));
	}

	@Test
	public void settingsMenuSetsTheVolumeOfMusicAndEffects() {
		player = Player.atTitle();
		player.click(R.id.title_setting_button);
		assertTrue(player.shows(R.id.menuFrameLayout));
		assertFalse(player.shows(R.id.titleFrameLayout));
		// Dropping the thumb at half the track gives a progress near 50, which is a volume of 0.5.
		player.drag(R.id.menu_seekBar, 0.5f);
		float volume = player.<android.widget.SeekBar>view(R.id.menu_seekBar).getProgress() / 100f;
		assertEquals(0.5f, volume, 0.05f);
		// The first recorded playback of the pu effect already carries the new volume. The rap,
		// started afterwards from the title, also uses it.
		assertEquals(volume, player.effects().getResourcePlaybacks(R.raw.pu).get(0).leftVolume, 0.001f);
		player.click(R.id.menu_goto_title_button);
		assertTrue(player.shows(R.id.titleFrameLayout));
		assertFalse(player.shows(R.id.menuFrameLayout));
		player.click(R.id.button_title_start_main);
		assertEquals(volume, shadowOf(player.music(R.raw.ierukana)).getLeftVolume(), 0.001f);
	}

	@Test
	public void howToPlayStopsAtTheEndOfEachPage() {
		player = Player.atTitle();
		player.click(R.id.title_setting_button);
		player.click(R.id.menu_howto_play_button);
		assertTrue(player.shows(R.id.HowToPlayFrameLayout));
		assertTrue(player.playing(R.raw.bgm_pp_m));
		HowToPlayImageView frames = player.view(R.id.howtoplay_view);
		assertFalse(player.shows(R.id.howtoplay_back_button));
		// The next button appears only once the first page has played out. The extra second that
		// follows must leave mDrawIndex at 1, so the animation holds on that page.
		assertTrue(player.loop.runUntil(() -> player.shows(R.id.howtoplay_next_button), 1000));
		player.loop.run(1000);
		assertEquals("stopped on the first page", 1, Player.field(frames, "mDrawIndex"));
		player.click(R.id.howtoplay_next_button);
		assertFalse(player.shows(R.id.howtoplay_next_button));
		// After next, the button hides until the second page ends at index 5. After the third page
		// a back button appears, and it returns to the menu and stops the music.
		assertTrue(player.loop.runUntil(() -> player.shows(R.id.howtoplay_next_button), 4000));
		assertEquals("stopped on the second page", 5, Player.field(frames, "mDrawIndex"));
		player.click(R.id.howtoplay_next_button);
		assertTrue(player.loop.runUntil(() -> player.shows(R.id.howtoplay_back_button), 6000));
		player.click(R.id.howtoplay_back_button);
		assertTrue(player.shows(R.id.menuFrameLayout));
		assertFalse(player.playing(R.raw.bgm_pp_m));
	}

	@Test
	public void creditShowsAndReturnsToTheMenu() {
		player = Player.atTitle();
		player.click(R.id.title_setting_button);
		player.click(R.id.menu_credit_button);
		assertTrue(player.shows(R.id.CreditFrameLayout));
		assertFalse(player.shows(R.id.menuFrameLayout));
		player.click(R.id.credit_return_button);
		assertTrue(player.shows(R.id.menuFrameLayout));
		assertFalse(player.shows(R.id.CreditFrameLayout));
	}

	@Test
	public void leavingPausesAndComingBackResumes() {
		player = Player.atTitle();
		player.click(R.id.title_setting_button);
		player.click(R.id.menu_howto_play_button);
		// pause().stop() stands for leaving the app and restart().resume() for coming back.
		// Outside a round the how-to music stops and then resumes by itself.
		player.controller.pause().stop();
		assertFalse(player.playing(R.raw.bgm_pp_m));
		player.controller.restart().resume();
		assertTrue(player.playing(R.raw.bgm_pp_m));
		player.close();

		player = Player.atTitle();
		player.click(R.id.button_title_start_main);
		// Waits until a second of the rap has played, so that a round is under way when the app is
		// left.
		player.waitSong(1f);
		player.controller.pause().stop();
		// Coming back during a round does not restart the music. The game stays paused with the
		// control panel shown until play is clicked, and then the music resumes within a second.
		assertTrue(player.game().isPausing());
		assertFalse(player.playing(R.raw.ierukana));
		player.controller.restart().resume();
		assertTrue(player.shows(R.id.musicControlPanelFrameLayout));
		assertTrue(player.shows(R.id.music_play_button));
		assertFalse(player.playing(R.raw.ierukana));
		player.click(R.id.music_play_button);
		assertTrue(player.loop.runUntil(() -> player.playing(R.raw.ierukana), 1000));
	}

	@Test
	public void jinglesHandOnToTheRankingMusicAndTheTitleMusicFollows() {
		player = Player.atTitle();
		player.click(R.id.button_title_start_main);
		// With no taps the round reaches game over, and the game-over jingle plays at 0.8 × 0.8,
		// which is 0.64.
		assertTrue(player.loop.runUntil(() -> player.shows(R.id.gameOverFrameLayout), 12000));
		assertTrue(player.playing(R.raw.misss_m));
		assertEquals(0.8f * 0.8f, shadowOf(player.music(R.raw.misss_m)).getLeftVolume(), 0.001f);
		// Within 4 seconds the jingle gives way to the ranking music, played at 0.8 × 0.4, which
		// is 0.32, half the jingle's volume.
		assertTrue("the jingle hands on", player.loop.runUntil(() -> player.playing(R.raw.ranking_m), 4000));
		assertFalse(player.playing(R.raw.misss_m));
		assertEquals(0.8f * 0.4f, shadowOf(player.music(R.raw.ranking_m)).getLeftVolume(), 0.001f);
		player.click(R.id.button_game_over);
		player.click(R.id.result_title_back_button);
		// Going back to the title from the result stops the ranking music and starts the title
		// music.
		assertFalse(player.playing(R.raw.ranking_m));
		assertTrue("title music after a game", player.playing(R.raw.name_m));

		player.click(R.id.button_title_start_main);
		assertFalse(player.playing(R.raw.name_m));
		assertTrue(player.loop.runUntil(() -> player.shows(R.id.gameOverFrameLayout), 12000));
		player.click(R.id.button_game_over);
		player.click(R.id.result_title_back_button);
		assertFalse(player.playing(R.raw.misss_m));
		// The 3.5 seconds waited here span the time in which the jingle would hand over. Because
		// the player is back at the title, the ranking music must not start.
		player.loop.run(3500);
		assertFalse("no hand-on once back at the title", player.playing(R.raw.ranking_m));
		assertTrue(player.playing(R.raw.name_m));
		// A full leave-and-return cycle at the title resumes the title music.
		player.controller.pause().stop().restart().resume();
		assertTrue("title music again on return", player.playing(R.raw.name_m));

		player.click(R.id.title_setting_button);
		player.click(R.id.menu_ranking_button);
		// Opening the ranking pauses the title music. After a leave-and-return cycle only the
		// ranking music plays again, and the title music stays paused.
		player.controller.pause().stop().restart().resume();
		assertTrue(player.playing(R.raw.ranking_m));
		assertFalse("title music paused on purpose stays paused", player.playing(R.raw.name_m));
	}
}
