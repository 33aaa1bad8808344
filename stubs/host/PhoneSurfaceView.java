/*
 * Stand-in for the phone's display surface, registered as a Robolectric shadow in
 * robolectric.properties. Robolectric's own SurfaceView holder never creates a surface and hands
 * out no canvas. This holder tells its callbacks surfaceCreated when the view is attached to a
 * window and surfaceDestroyed when it is detached, as a phone does, and lockCanvas returns a
 * canvas on a bitmap of the view's size, once a frame of a 60 Hz display.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {

	private PhoneSurfaceHolder holder;

	@Implementation
	protected SurfaceHolder getHolder() {
		if (holder == null) {
			holder = new PhoneSurfaceHolder(realView);
		}
		return holder;
	}

	public static class PhoneSurfaceHolder extends FakeSurfaceHolder
			implements View.OnAttachStateChangeListener {
		private static final long FRAME_NANOS = 1_000_000_000L / 60;
		private final View view;
		private Bitmap surface;
		private long nextFrame;

		PhoneSurfaceHolder(View view) {
			this.view = view;
			view.addOnAttachStateChangeListener(this);
		}

		@Override
		public void onViewAttachedToWindow(View v) {
			for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
				callback.surfaceCreated(this);
			}
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
				callback.surfaceDestroyed(this);
			}
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// As on a phone, the next buffer is free only when the display takes a frame.
			long wait = nextFrame - System.nanoTime();
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			nextFrame = Math.max(nextFrame, System.nanoTime()) + FRAME_NANOS;
			// The dirty rectangle is ignored; the whole bitmap of the view's size is handed out,
			// keeping the last frame's pixels unless the size changed.
			int width = Math.max(1, view.getWidth());
			int height = Math.max(1, view.getHeight());
			if (surface == null || surface.getWidth() != width || surface.getHeight() != height) {
				surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(surface);
		}

		/**
		 * Empty here, whereas a phone posts the frame to the display; what was drawn stays only in
		 * the bitmap.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}
}
