/*
 * Loads each sound effect into one SoundPool at construction and plays them by index, scaling each
 * clip's own volume by a shared default. The SE_ constants index both se_res_tbl and se_vol_tbl,
 * so the two tables must keep the same order and SE_MAX entries.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

public class SoundEffectManager 
{
	public static final int SE_PI=0;
	public static final int SE_BU=1;
	public static final int SE_SS4=2;
	public static final int SE_SS5=3;
	public static final int SE_SS19=5;
	public static final int SE_SS21=6;
	public static final int SE_SS31=7;
	public static final int SE_SS151=8;
	public static final int SE_SS161=9;
	public static final int SE_SYU=10;
	public static final int SE_PON1=11;
	public static final int SE_PON2=12;
	public static final int SE_PON3=13;
	public static final int SE_PU=14;
	public static final int SE_SS12=15;
	
	public static final int SE_MAX=16;
	
	private static final Integer[] se_res_tbl=
	{
		R.raw.pi_01,
		R.raw.bu_s,
		R.raw.ss4,
		R.raw.ss5,
		R.raw.ss180,
		R.raw.ss19,
		R.raw.ss21,
		R.raw.ss31,
		R.raw.ss151,
		R.raw.ss161,
		
		R.raw.syu19,
		R.raw.pon_1,
		R.raw.pon_2,
		R.raw.pon_3,
		R.raw.pu,
		R.raw.ss12,
	};

	private static final float se_vol_tbl[]=
	{
		0.4f,
		1.0f,
		1.0f,
		1.0f,
		0.7f,
		
		1.0f,
		1.0f,
		1.0f,
		1.0f,
		1.0f,
		
		0.2f,
		1.0f,
		1.0f,
		1.0f,
		1.0f,
		1.0f,
	};
	
	private ArrayList<Integer> mSoundPoolList;
	private SoundPool mSoundPool;
	private Context mContext;
	private float mDefaultVolume;
	
	public SoundEffectManager(Context context)
	{
		mSoundPoolList=new ArrayList<Integer>();
		mDefaultVolume=1.0f;
		mContext=context;
		loadSE();
	}
	
	public void setDefaultVolume(float vol)
	{
		mDefaultVolume=vol;
	}

	private void loadSE()
	{
		int i;
		mSoundPool=new SoundPool(SE_MAX, AudioManager.STREAM_MUSIC, 100);
		for(i=0;i<SE_MAX;i++)
		{
			// load returns a sound ID, stored in table order so the list index matches the SE_
			// constant.
			mSoundPoolList.add(mSoundPool.load(mContext,se_res_tbl[i],1));
		}
		System.gc();
	}
	
	public void playSE(int no)
	{
		if (no<SE_MAX) {
			// Example: SE_PI with a default volume of 0.5 plays at 0.4 * 0.5 = 0.2 on both
			// channels, with priority 1, no loop and normal rate.
			float volume=se_vol_tbl[no]*mDefaultVolume;
			
			mSoundPool.play(mSoundPoolList.get(no), volume, volume, 
							1, 0, 1.0f);
		}
	}
	
	public void release()
	{
		// The pool is not recreated, so playSE must not be called after this.
		mSoundPool.release();
	}
}
