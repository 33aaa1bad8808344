/*
 * Robolectric checks of the game's rules: when a card can be tapped, how the tap queue keeps and
 * drops taps, how the song clock behaves across pause and resync, how scores become ranks and
 * totals, how the per-mode top five and the clear flag are saved, and how result digits are shown.
 * The saving and digit tests reach the running activity's private managers by field name through
 * Player and close the player at the end.
 */
package jp.co.obleza.PokeTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the game rests on: judging windows, taps, the song clock, scores, ranks, saving. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void tapWindowOpensAndClosesATenthEarly() {
		// With 2.0 and 3.0 given, the asserts pin the tappable span to 1.9 through 2.9 inclusive:
		// 1.89 and 2.91 fall just outside, so each bound sits 0.1 before the given time.
		PuCardInfo card = new PuCardInfo(TapTapView.ELEMENTAL_TYPE_FIRE, 2.0f, 3.0f, "");
		assertFalse(card.tapEnable(1.89f, 0));
		assertTrue(card.tapEnable(1.9f, 0));
		assertTrue(card.tapEnable(2.9f, 0));
		assertFalse(card.tapEnable(2.91f, 0));
	}

	@Test
	public void tapQueueHandsOutTheNewestTapAndDropsPastItsSize() {
		TapQueue queue = new TapQueue();
		assertFalse(queue.isTap());
		queue.push(1f, 2f, 3f);
		queue.push(4f, 5f, 6f);
		assertEquals(6f, queue.getTime(), 0f);
		queue.pop();
		assertEquals(1f, queue.getX(), 0f);
		for (int i = 0; i < TapQueue.MAX_QUEUE + 5; i++) {
			queue.push(i, i, i);
		}
		// One tap is left after the pop, so the expected newest time MAX_QUEUE - 2 means the queue
		// fills at MAX_QUEUE taps and later pushes are dropped rather than pushing older taps out.
		assertEquals(TapQueue.MAX_QUEUE - 2, queue.getTime(), 0f);
		queue.clear();
		assertFalse(queue.isTap());
	}

	@Test
	public void songClockStopsWhilePausedAndResyncsHalfway() throws Exception {
		PokeTapActivity.IerukanaPlayer rap = PokeTapActivity.IerukanaPlayer.create(
				org.robolectric.RuntimeEnvironment.getApplication(), R.raw.ierukana);
		rap.start();
		Thread.sleep(200);
		rap.pause();
		int paused = rap.get_timer();
		assertTrue(paused >= 200);
		rap.adjust_timer(paused + 100);
		Thread.sleep(100);
		// A resync while paused moves the stopped clock only halfway, to paused + 50, and the 100
		// ms sleep adds nothing. For example, a pause at 210 resynced to 310 must read exactly
		// 260.
		assertEquals("a resync keeps a stopped clock stopped", paused + 50, rap.get_timer());
		rap.start();
		Thread.sleep(100);
		int resumed = rap.get_timer();
		assertTrue("play goes on from the paused time", resumed >= paused + 150 && resumed < paused + 400);
		rap.init_timer();
		assertEquals(0, rap.get_timer());
		rap.release();
	}

	@Test
	public void scoresMakeRanksAndTheBallBonusIsCappedAt91() {
		ScoreManager scores = new ScoreManager();
		// Each pair checks a rank boundary and the score just under it: S from 9500, A from 9000,
		// B from 7000, C from 4000, D below.
		assertEquals(ScoreManager.RANK_S, scores.calcRankFromScore(9500));
		assertEquals(ScoreManager.RANK_A, scores.calcRankFromScore(9499));
		assertEquals(ScoreManager.RANK_A, scores.calcRankFromScore(9000));
		assertEquals(ScoreManager.RANK_B, scores.calcRankFromScore(8999));
		assertEquals(ScoreManager.RANK_B, scores.calcRankFromScore(7000));
		assertEquals(ScoreManager.RANK_C, scores.calcRankFromScore(6999));
		assertEquals(ScoreManager.RANK_C, scores.calcRankFromScore(4000));
		assertEquals(ScoreManager.RANK_D, scores.calcRankFromScore(3999));

		ScoreManager.Score pushed = new ScoreManager.Score(ScoreManager.RANK_C, "まあまあ", "");
		scores.addScore(new ScoreManager.Score(ScoreManager.RANK_A, "かんぺき！！", ""));
		scores.addScore(pushed);
		pushed.setRank(ScoreManager.RANK_D);
		assertEquals("a pushed card keeps its points", 110, scores.getMainScore());
		assertEquals(1, scores.getTappedCount());
		for (int i = 0; i < 90; i++) {
			scores.addMiniScore(new ScoreManager.MiniScore());
		}
		assertEquals(810, scores.getMiniGameScore());
		scores.addMiniScore(new ScoreManager.MiniScore());
		// Ninety mini scores give 810, 9 apiece, but the 91st lifts the total to 900, a jump of
		// 90, not to 819; the 1010 below is this 900 plus the 110 main score.
		assertEquals(900, scores.getMiniGameScore());
		assertEquals(1010, scores.getTotalScore());
		scores.clearScores();
		assertEquals(0, scores.getTotalScore());
	}

	@Test
	public void topFiveKeepsOrderPerModeAndTheClearFlagIsNewOnce() {
		Player.storedRanking("EASY", new int[] {500, 400, 300, 200, 100}, new int[] {1, 2, 3, 4, 5});
		Player player = Player.atTitle();
		SaveManager save = (SaveManager) Player.field(player.activity, "mSaveManager");
		// The result is the 1-based slot a score would take, or -1. 100 only ties the lowest and
		// is refused, 101 takes slot 5, and 300 ties the third and goes below it to 4.
		assertEquals(-1, save.isEnableWriteRankingOnEasyMode(100));
		assertEquals(5, save.isEnableWriteRankingOnEasyMode(101));
		assertEquals("a tie goes below", 4, save.isEnableWriteRankingOnEasyMode(300));
		assertEquals(1, save.isEnableWriteRankingOnHardMode(1));
		assertEquals("an empty slot counts as 0", -1, save.isEnableWriteRankingOnHardMode(0));

		// Writing 600 takes slot 1 and shifts the rest down with their icons, so 100 drops out;
		// mode 0 is the seeded easy ranking.
		assertEquals(1, save.writeRankingOnEasyMode(600, 9));
		int[] expected = {600, 500, 400, 300, 200};
		int[] icons = {9, 1, 2, 3, 4};
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], save.getRankScoreWithMode(0, i + 1));
			assertEquals(icons[i], save.getPokemonWithMode(0, i + 1));
		}
		assertEquals(-1, save.writeRankingOnEasyMode(200, 8));
		assertEquals(200, save.getRankScoreWithMode(0, 5));
		assertEquals(0, save.getRankScoreWithMode(1, 1));

		// The first save reports true and a repeat reports false, while the stored flag reads back
		// as set.
		assertTrue(save.saveGameClearFlag());
		assertFalse(save.saveGameClearFlag());
		assertTrue(save.getGameClearFlag());
		player.close();
	}

	@Test
	public void scoreDigitsHideLeadingZerosOnly() {
		Player player = Player.atTitle();
		GameResultControl result = (GameResultControl) Player.field(player.activity, "mGameResultControl");
		result.validScore(12345);
		assertEquals(R.drawable.sc_1, player.image(R.id.result_score_num_100_00_image_view));
		assertEquals(R.drawable.sc_2, player.image(R.id.result_score_num_010_00_image_view));
		assertEquals(R.drawable.sc_3, player.image(R.id.result_score_num_001_00_image_view));
		assertEquals(R.drawable.sc_4, player.image(R.id.result_score_num_000_10_image_view));
		assertEquals(R.drawable.sc_5, player.image(R.id.result_score_num_000_01_image_view));
		result.validScore(1005);
		// For 1005 only the leading ten-thousands digit is hidden; the inner zeros still show
		// sc_0.
		assertEquals(View.GONE, player.view(R.id.result_score_num_100_00_image_view).getVisibility());
		assertEquals(View.VISIBLE, player.view(R.id.result_score_num_010_00_image_view).getVisibility());
		assertEquals(R.drawable.sc_1, player.image(R.id.result_score_num_010_00_image_view));
		assertEquals(R.drawable.sc_0, player.image(R.id.result_score_num_001_00_image_view));
		assertEquals(R.drawable.sc_0, player.image(R.id.result_score_num_000_10_image_view));
		assertEquals(R.drawable.sc_5, player.image(R.id.result_score_num_000_01_image_view));
		player.close();
	}
}
