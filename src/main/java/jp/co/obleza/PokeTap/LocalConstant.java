/*
 * Compile-time tuning values: a miss limit of 3, an effect speed, and boolean switches named for
 * timer logging, FPS, tap queue, background and async finish.
 */
package jp.co.obleza.PokeTap;

class LocalConstant{
	public static final int MISS_COUNT_MAX = 3;
	public static final float GAME_EFFECT_SPEED = 0.031f;
	public static final boolean ENABLE_TIMER_LOG = false;
	public static final boolean ENABLE_FPS = false;
	public static final boolean USE_TAP_QUEUE = true;
	public static final boolean USE_OPTIMIZED_BG = true;
	public static final boolean USE_ASYNC_FINISHGAME = true;

}
