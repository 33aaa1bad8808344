package jp.co.obleza.PokeTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the company logo fades out, then the title shows its first-game or after-clear buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Player player;

	@After
	public void close() {
		player.close();
	}

	@Test
	public void logoFadesToTitleWithFirstGameButton() {
		player = new Player();
		assertTrue(player.shows(R.id.CorpLogoFrameLayout));
		assertFalse(player.shows(R.id.titleFrameLayout));
		player.loop.run(3000);
		assertEquals("the first logo has faded out", 0, player.<android.widget.ImageView>view(R.id.bg_corp01_image_view).getImageAlpha());
		assertTrue("the title shows after the second logo", player.loop.runUntil(() -> player.shows(R.id.titleFrameLayout), 4000));
		assertEquals(View.INVISIBLE, player.view(R.id.CorpLogoFrameLayout).getVisibility());
		assertTrue(player.shows(R.id.button_title_start_main));
		assertFalse(player.shows(R.id.button_title_easy_main));
		assertFalse(player.shows(R.id.button_title_hard_main));
	}

	@Test
	public void titleAfterAClearOffersEasyAndHard() {
		Player.storedClear();
		player = Player.atTitle();
		assertTrue(player.shows(R.id.button_title_easy_main));
		assertTrue(player.shows(R.id.button_title_hard_main));
		assertFalse(player.shows(R.id.button_title_start_main));
	}
}
