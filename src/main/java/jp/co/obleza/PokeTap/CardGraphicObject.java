/*
 * Wraps a card bitmap as a GraphicObject and adds no behavior of its own.
 */
package jp.co.obleza.PokeTap;

import android.graphics.Bitmap;

/**
 * カードのグラフィックオブジェクトクラス
 */

public class CardGraphicObject extends GraphicObject{

	public CardGraphicObject(Bitmap bmp) {
		super(bmp);
	}

}
