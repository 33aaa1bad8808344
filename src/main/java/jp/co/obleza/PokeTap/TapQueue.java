/*
 * Buffers up to 32 tap records of position and time for later reading. Despite the name it works
 * last in, first out: the getters and pop all act on the most recent push.
 */
package jp.co.obleza.PokeTap;

class TapQueue {
	public static final int MAX_QUEUE = 32;
	private float[] xpos = new float[MAX_QUEUE];
	private float[] ypos = new float[MAX_QUEUE];
	private float[] time = new float[MAX_QUEUE];
	private int mIndex;
	Object lock;

	/** コンストラクタ */
	public TapQueue() {
		mIndex = 0;
		lock = this;
	}

	/** クリア */
	public void clear() {
		mIndex = 0;
	}

	/** データの追加 */
	public void push(float x, float y, float t) {
		// オーバーフローによる例外を無視
		if (mIndex < MAX_QUEUE) {
			// 排他制御ブロック
			synchronized (lock) {
				// Once 32 records are held, further pushes are dropped without notice.
				xpos[mIndex] = x;
				ypos[mIndex] = y;
				time[mIndex] = t;
				mIndex++;
			}
		}
	}

	/** タッチされたかどうかの判定 */
	public boolean isTap() {
		return mIndex > 0;
	}

	/** データの取り出し */
	public void pop() {
		if (mIndex > 0) {
			synchronized (lock) {
				mIndex--;
			}
		}
	}

	/** タップされたX座標 */
	public float getX() {
		// Each getter returns 0 when the buffer is empty, which looks the same as a real tap at
		// zero.
		float ret = 0.f;

		if (mIndex > 0) {
			ret = xpos[mIndex - 1];
		}

		return ret;
	}

	/** タップされたY座標 */
	public float getY() {
		float ret = 0.f;

		if (mIndex > 0) {
			ret = ypos[mIndex - 1];
		}

		return ret;
	}

	/** タップされた時間 */
	public float getTime() {
		float ret = 0.f;

		if (mIndex > 0) {
			ret = time[mIndex - 1];
		}

		return ret;
	}
}
