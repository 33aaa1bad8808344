/*
 * Robolectric checks of the app's start: the company logo sequence and which title buttons show,
 * depending on whether a clear has been stored. Each test makes its own Player, either new from
 * the logo or at the title after seeding stored state, and the After method closes it. Waits are
 * bounded at 5000 ms and their result is asserted, so a stalled sequence fails instead of hanging.
 */
package jp.co.obleza.PokeTap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The company logo fades out, then the title shows its first-game or after-clear buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Player player;

	@After
	public void close() {
		// Every test must assign player before this runs, or closing throws.
		player.close();
	}

	@Test
	public void logoFadesToTitleWithFirstGameButton() {
		player = new Player();
		assertTrue(player.shows(R.id.CorpLogoFrameLayout));
		assertFalse(player.shows(R.id.titleFrameLayout));
		ImageView first = player.view(R.id.bg_corp01_image_view);
		ImageView second = player.view(R.id.bg_corp02_image_view);
		assertEquals(0, second.getImageAlpha());
		assertTrue("the first logo fades out, then the second shows",
				player.loop.runUntil(() -> first.getImageAlpha() == 0 && second.getImageAlpha() > 0, 5000));
		assertFalse(player.shows(R.id.titleFrameLayout));
		assertTrue("the title shows after the second logo", player.loop.runUntil(() -> player.shows(R.id.titleFrameLayout), 5000));
		// Once the title shows, the second logo is transparent again and the logo frame is
		// INVISIBLE rather than GONE.
		assertEquals(0, second.getImageAlpha());
		assertEquals(View.INVISIBLE, player.view(R.id.CorpLogoFrameLayout).getVisibility());
		assertTrue(player.shows(R.id.button_title_start_main));
		assertFalse(player.shows(R.id.button_title_easy_main));
		assertFalse(player.shows(R.id.button_title_hard_main));
	}

	@Test
	public void titleAfterAClearOffersEasyAndHard() {
		// Seeding the clear must come before the title is reached, so the title can offer easy and
		// hard instead of the first-game button.
		Player.storedClear();
		player = Player.atTitle();
		assertTrue(player.shows(R.id.button_title_easy_main));
		assertTrue(player.shows(R.id.button_title_hard_main));
		assertFalse(player.shows(R.id.button_title_start_main));
	}
}
