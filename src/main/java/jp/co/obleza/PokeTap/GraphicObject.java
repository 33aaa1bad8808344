/*
 * Holds one bitmap sprite with a position and a signed speed. The constructor creates the
 * Coordinates and Speed objects once, and the getters return those same objects, so callers move
 * the sprite by changing them in place rather than by replacing them.
 */
package jp.co.obleza.PokeTap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * グラフィックオブジェクトの基底クラス
 * A bitmap to draw, with its position and its speed.
 */
public class GraphicObject {

	/**
	 * Position in pixels.
	 */
	public static class Coordinates {
		private float _x = 0;
		private float _y = 0;

		public float getX() {
			return _x;
		}

		public void setX(float value) {
			_x = value;
		}

		public float getY() {
			return _y;
		}

		public void setY(float value) {
			_y = value;
		}
	}

	/**
	 * Speed in pixels per second on each axis. The direction of an axis is 1, -1, or 0 for no
	 * movement on it; getX and getY return the speed with its direction applied.
	 */
	public static class Speed {
		private float _x = 0;
		private float _y = 0;
		/**
		 * Both directions start at 1, so a speed set without a direction moves toward positive x
		 * and y. For example, setX(30) followed by setXDirection(-1) makes getX return -30, and
		 * direction 0 stops the axis while the stored speed is kept.
		 */
		private int _xDirection = 1;
		private int _yDirection = 1;

		public float getX() {
			return _x * _xDirection;
		}

		public void setX(float speed) {
			_x = speed;
		}

		public float getY() {
			return _y * _yDirection;
		}

		public void setY(float speed) {
			_y = speed;
		}

		public void setXDirection(int direction) {
			_xDirection = direction;
		}

		public void setYDirection(int direction) {
			_yDirection = direction;
		}
	}

	private BitmapDrawable _graphic;
	protected Coordinates _coordinates;
	protected Speed _speed;

	public GraphicObject(Bitmap bitmap) {
		_graphic = new BitmapDrawable(bitmap);
		_coordinates = new Coordinates();
		_speed = new Speed();
	}

	public BitmapDrawable getGraphic() {
		return _graphic;
	}

	public Coordinates getCoordinates() {
		return _coordinates;
	}

	public Speed getSpeed() {
		return _speed;
	}
}
