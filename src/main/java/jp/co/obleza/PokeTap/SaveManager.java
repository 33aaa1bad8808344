/*
 * Stores two five-entry high-score tables, one per game mode, plus a one-time game-clear flag, all
 * in a private SharedPreferences file. Each table slot holds a score under one key and a pokemon
 * int under a parallel key. Callers can ask isEnableWriteRanking... for the rank a score would
 * earn without changing anything, and writeRanking... inserts the score, shifts the lower entries
 * down and returns that same rank. Slots that were never written read back as 0 for both score and
 * pokemon, and every method works through the single mPref obtained in the constructor.
 */
package jp.co.obleza.PokeTap;

import android.content.Context;
import android.content.SharedPreferences;

public class SaveManager
{
	/**
	 * Keys for the five stored scores per mode; suffix 1 is the top rank and 5 the lowest.
	 */
	private static final String EASY_RANK_SCORE_1="EASY_RANK_SCORE_1";
	private static final String EASY_RANK_SCORE_2="EASY_RANK_SCORE_2";
	private static final String EASY_RANK_SCORE_3="EASY_RANK_SCORE_3";
	private static final String EASY_RANK_SCORE_4="EASY_RANK_SCORE_4";
	private static final String EASY_RANK_SCORE_5="EASY_RANK_SCORE_5";
	private static final String HARD_RANK_SCORE_1="HARD_RANK_SCORE_1";
	private static final String HARD_RANK_SCORE_2="HARD_RANK_SCORE_2";
	private static final String HARD_RANK_SCORE_3="HARD_RANK_SCORE_3";
	private static final String HARD_RANK_SCORE_4="HARD_RANK_SCORE_4";
	private static final String HARD_RANK_SCORE_5="HARD_RANK_SCORE_5";
	
	/**
	 * Parallel keys for the pokemon int saved with the score of the same mode and rank;
	 * writeEasyRankScore and writeHardRankScore write and shift them together with the score keys.
	 */
	private static final String EASY_POKEMON_1="EASY_POKEMON_1";
	private static final String EASY_POKEMON_2="EASY_POKEMON_2";
	private static final String EASY_POKEMON_3="EASY_POKEMON_3";
	private static final String EASY_POKEMON_4="EASY_POKEMON_4";
	private static final String EASY_POKEMON_5="EASY_POKEMON_5";
	private static final String HARD_POKEMON_1="HARD_POKEMON_1";
	private static final String HARD_POKEMON_2="HARD_POKEMON_2";
	private static final String HARD_POKEMON_3="HARD_POKEMON_3";
	private static final String HARD_POKEMON_4="HARD_POKEMON_4";
	private static final String HARD_POKEMON_5="HARD_POKEMON_5";
	
	/**
	 * Starts false when absent and is only set to true, by saveGameClearFlag.
	 */
	private static final String IS_CLEAR_GAME_KEY="IS_CLEAR_GAME_KEY";
	
	private SharedPreferences mPref=null;
	
	public SaveManager(PokeTapActivity act) {
		// Every read and write in this class goes through this one preference file named
		// "PokeTap", private to the app.
		mPref=act.getSharedPreferences("PokeTap", Context.MODE_PRIVATE);
	}
	
	/**
	 * 指定したスコアがランキングされる順位を返す
	 * 
	 * @param score
	 * @return
	 */
	public int isEnableWriteRankingOnEasyMode(int score) {
		// Walks the slots from the top and returns the first rank whose stored score is strictly
		// lower, or -1 if there is none, so a tie ranks below the existing entry. Example: with
		// stored 500, 400, 300, 0, 0 a score of 300 gives 4, because 300 does not beat slot 3's
		// 300 but beats slot 4's 0. Empty slots read as 0, so a score of 0 or less never ranks.
		int rank=-1;
		
		int regScore=mPref.getInt(EASY_RANK_SCORE_1, 0);
		if (score>regScore) {
			rank=1;
			return rank;
		}
		
		regScore=mPref.getInt(EASY_RANK_SCORE_2, 0);
		if (score>regScore) {
			rank=2;
			return rank;
		}
		
		regScore=mPref.getInt(EASY_RANK_SCORE_3, 0);
		if (score>regScore) {
			rank=3;
			return rank;
		}

		regScore=mPref.getInt(EASY_RANK_SCORE_4, 0);
		if (score>regScore) {
			rank=4;
			return rank;
		}
		
		regScore=mPref.getInt(EASY_RANK_SCORE_5, 0);
		if (score>regScore) {
			rank=5;
			return rank;
		}
		
		return rank;
	}
	
	/**
	 * ランキングに登録する。ランキングされた順位を返す
	 * 
	 * @param score
	 * @param pokemon
	 * @return
	 */
	public int writeRankingOnEasyMode(int score,int pokemon) 
	{
		// All ten values are read before any write, because the shift below overwrites slots that
		// the same branch reads later; reading live values during the writes would copy an entry
		// that had just been replaced.
		int savedScore[]=
		{
				mPref.getInt(EASY_RANK_SCORE_1, 0),
				mPref.getInt(EASY_RANK_SCORE_2, 0),
				mPref.getInt(EASY_RANK_SCORE_3, 0),
				mPref.getInt(EASY_RANK_SCORE_4, 0),
				mPref.getInt(EASY_RANK_SCORE_5, 0)
		};
		
		int savedPokemon[]=
		{
				mPref.getInt(EASY_POKEMON_1, 0),
				mPref.getInt(EASY_POKEMON_2, 0),
				mPref.getInt(EASY_POKEMON_3, 0),
				mPref.getInt(EASY_POKEMON_4, 0),
				mPref.getInt(EASY_POKEMON_5, 0)
		};
		
		// Uses the same strict comparison as isEnableWriteRankingOnEasyMode, so both report the
		// same rank for the same table; it stays -1 and nothing is written when the score does not
		// beat slot 5.
		int explicitRank=-1;
		
		if (score>savedScore[0]) 
		{
			explicitRank=1;

			// New entry goes to slot 1 and old slots 1 to 4 move down one; the old slot 5 entry is
			// dropped. Example: 500, 400, 300, 200, 100 with score 600 becomes 600, 500, 400, 300,
			// 200.
			writeEasyRankScore(1, score,pokemon);
			writeEasyRankScore(2, savedScore[0],savedPokemon[0]);
			writeEasyRankScore(3, savedScore[1],savedPokemon[1]);
			writeEasyRankScore(4, savedScore[2],savedPokemon[2]);
			writeEasyRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[1]) 
		{
			explicitRank=2;

			writeEasyRankScore(1, savedScore[0],savedPokemon[0]);
			writeEasyRankScore(2, score,pokemon);
			writeEasyRankScore(3, savedScore[1],savedPokemon[1]);
			writeEasyRankScore(4, savedScore[2],savedPokemon[2]);
			writeEasyRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[2]) 
		{
			explicitRank=3;

			writeEasyRankScore(1, savedScore[0],savedPokemon[0]);
			writeEasyRankScore(2, savedScore[1],savedPokemon[1]);
			// Example: 500, 400, 300, 200, 100 with score 350 becomes 500, 400, 350, 300, 200, and
			// the method returns 3.
			writeEasyRankScore(3, score,pokemon);
			writeEasyRankScore(4, savedScore[2],savedPokemon[2]);
			writeEasyRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[3]) 
		{
			explicitRank=4;
			
			writeEasyRankScore(1, savedScore[0],savedPokemon[0]);
			writeEasyRankScore(2, savedScore[1],savedPokemon[1]);
			writeEasyRankScore(3, savedScore[2],savedPokemon[2]);
			writeEasyRankScore(4, score,pokemon);
			writeEasyRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[4]) 
		{
			explicitRank=5;
			
			// Slots 1 to 4 are written back unchanged; only slot 5 actually changes.
			writeEasyRankScore(1, savedScore[0],savedPokemon[0]);
			writeEasyRankScore(2, savedScore[1],savedPokemon[1]);
			writeEasyRankScore(3, savedScore[2],savedPokemon[2]);
			writeEasyRankScore(4, savedScore[3],savedPokemon[3]);
			writeEasyRankScore(5, score,pokemon);
		}
		
		return explicitRank;
	}
	
	/**
	 * Writes one slot's score and pokemon with one editor and one commit, so a ranking update
	 * makes five commits. A no outside 1 to 5 writes nothing but still commits the empty editor.
	 */
	private void writeEasyRankScore(int no,int score,int pokemon)
	{
		SharedPreferences.Editor editor=mPref.edit();
		switch(no){
		case 1:
			editor.putInt(EASY_RANK_SCORE_1, score);
			editor.putInt(EASY_POKEMON_1,pokemon);
			break;
		case 2:
			editor.putInt(EASY_RANK_SCORE_2, score);
			editor.putInt(EASY_POKEMON_2,pokemon);
			break;
		case 3:
			editor.putInt(EASY_RANK_SCORE_3, score);
			editor.putInt(EASY_POKEMON_3,pokemon);
			break;
		case 4:
			editor.putInt(EASY_RANK_SCORE_4, score);
			editor.putInt(EASY_POKEMON_4,pokemon);
			break;
		case 5:
			editor.putInt(EASY_RANK_SCORE_5, score);
			editor.putInt(EASY_POKEMON_5,pokemon);
			break;
		}
		// commit writes to storage before returning.
		editor.commit();
	}

	
	/**
	 * 指定したスコアがランキングされる順位を返す
	 * 
	 * @param score
	 * @return
	 */
	public int isEnableWriteRankingOnHardMode(int score) {
		// Hard-mode twin of isEnableWriteRankingOnEasyMode, reading the HARD_ keys with the same
		// strict comparison and -1 result.
		int rank=-1;
		
		int regScore=mPref.getInt(HARD_RANK_SCORE_1, 0);
		if (score>regScore) {
			rank=1;
			return rank;
		}
		
		regScore=mPref.getInt(HARD_RANK_SCORE_2, 0);
		if (score>regScore) {
			rank=2;
			return rank;
		}
		
		regScore=mPref.getInt(HARD_RANK_SCORE_3, 0);
		if (score>regScore) {
			rank=3;
			return rank;
		}

		regScore=mPref.getInt(HARD_RANK_SCORE_4, 0);
		if (score>regScore) {
			rank=4;
			return rank;
		}
		
		regScore=mPref.getInt(HARD_RANK_SCORE_5, 0);
		if (score>regScore) {
			rank=5;
			return rank;
		}
		
		return rank;
	}
	
	/**
	 * Hard-mode twin of writeRankingOnEasyMode: snapshots the HARD_ slots, inserts at the first
	 * slot the score strictly beats, shifts the lower entries down and drops the old fifth,
	 * returning that rank, or -1 with nothing written.
	 */
	public int writeRankingOnHardMode(int score,int pokemon) 
	{
		int savedScore[]=
		{
				mPref.getInt(HARD_RANK_SCORE_1, 0),
				mPref.getInt(HARD_RANK_SCORE_2, 0),
				mPref.getInt(HARD_RANK_SCORE_3, 0),
				mPref.getInt(HARD_RANK_SCORE_4, 0),
				mPref.getInt(HARD_RANK_SCORE_5, 0)
		};
		
		int savedPokemon[]=
		{
				mPref.getInt(HARD_POKEMON_1, 0),
				mPref.getInt(HARD_POKEMON_2, 0),
				mPref.getInt(HARD_POKEMON_3, 0),
				mPref.getInt(HARD_POKEMON_4, 0),
				mPref.getInt(HARD_POKEMON_5, 0)
		};
		
		int explicitRank=-1;
		
		if (score>savedScore[0]) 
		{
			explicitRank=1;

			writeHardRankScore(1, score,pokemon);
			writeHardRankScore(2, savedScore[0],savedPokemon[0]);
			writeHardRankScore(3, savedScore[1],savedPokemon[1]);
			writeHardRankScore(4, savedScore[2],savedPokemon[2]);
			writeHardRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[1]) 
		{
			explicitRank=2;

			writeHardRankScore(1, savedScore[0],savedPokemon[0]);
			writeHardRankScore(2, score,pokemon);
			writeHardRankScore(3, savedScore[1],savedPokemon[1]);
			writeHardRankScore(4, savedScore[2],savedPokemon[2]);
			writeHardRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[2]) 
		{
			explicitRank=3;

			writeHardRankScore(1, savedScore[0],savedPokemon[0]);
			writeHardRankScore(2, savedScore[1],savedPokemon[1]);
			writeHardRankScore(3, score,pokemon);
			writeHardRankScore(4, savedScore[2],savedPokemon[2]);
			writeHardRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[3]) 
		{
			explicitRank=4;
			
			writeHardRankScore(1, savedScore[0],savedPokemon[0]);
			writeHardRankScore(2, savedScore[1],savedPokemon[1]);
			writeHardRankScore(3, savedScore[2],savedPokemon[2]);
			writeHardRankScore(4, score,pokemon);
			writeHardRankScore(5, savedScore[3],savedPokemon[3]);
		}
		else if (score>savedScore[4]) 
		{
			explicitRank=5;
			
			writeHardRankScore(1, savedScore[0],savedPokemon[0]);
			writeHardRankScore(2, savedScore[1],savedPokemon[1]);
			writeHardRankScore(3, savedScore[2],savedPokemon[2]);
			writeHardRankScore(4, savedScore[3],savedPokemon[3]);
			writeHardRankScore(5, score,pokemon);
		}
		
		return explicitRank;
	}

	/**
	 * Hard-mode counterpart of writeEasyRankScore, with the same slot mapping and one commit per
	 * call.
	 */
	private void writeHardRankScore(int no,int score,int pokemon) {
		SharedPreferences.Editor editor=mPref.edit();
		switch(no){
		case 1:
			editor.putInt(HARD_RANK_SCORE_1, score);
			editor.putInt(HARD_POKEMON_1,pokemon);
			break;
		case 2:
			editor.putInt(HARD_RANK_SCORE_2, score);
			editor.putInt(HARD_POKEMON_2,pokemon);
			break;
		case 3:
			editor.putInt(HARD_RANK_SCORE_3, score);
			editor.putInt(HARD_POKEMON_3,pokemon);
			break;
		case 4:
			editor.putInt(HARD_RANK_SCORE_4, score);
			editor.putInt(HARD_POKEMON_4,pokemon);
			break;
		case 5:
			editor.putInt(HARD_RANK_SCORE_5, score);
			editor.putInt(HARD_POKEMON_5,pokemon);
			break;
		}
		editor.commit();
	}
	
	/**
	 * GAME_MODE_EASY reads the easy slots and any other mode reads the hard ones. A rank outside 1
	 * to 5 returns 0, the same as an empty slot.
	 */
	public int getRankScoreWithMode(int mode,int rank) 
	{
		int score=0;
		
		if (mode==PokeTapActivity.GAME_MODE_EASY) 
		{
			switch(rank)
			{
			case 1:
				score = mPref.getInt(EASY_RANK_SCORE_1, 0);
				break;
			case 2:
				score = mPref.getInt(EASY_RANK_SCORE_2, 0);
				break;
			case 3:
				score = mPref.getInt(EASY_RANK_SCORE_3, 0);
				break;
			case 4:
				score = mPref.getInt(EASY_RANK_SCORE_4, 0);
				break;
			case 5:
				score = mPref.getInt(EASY_RANK_SCORE_5, 0);
				break;
			}
		}
		else
		{
			switch(rank)
			{
			case 1:
				score = mPref.getInt(HARD_RANK_SCORE_1, 0);
				break;
			case 2:
				score = mPref.getInt(HARD_RANK_SCORE_2, 0);
				break;
			case 3:
				score = mPref.getInt(HARD_RANK_SCORE_3, 0);
				break;
			case 4:
				score = mPref.getInt(HARD_RANK_SCORE_4, 0);
				break;
			case 5:
				score = mPref.getInt(HARD_RANK_SCORE_5, 0);
				break;
			}
		}
		
		return score;
	}
	
	/**
	 * Same mode and rank selection as getRankScoreWithMode, but for the pokemon int saved with the
	 * score; an empty slot and a rank outside 1 to 5 both give 0, the same as a stored 0.
	 */
	public int getPokemonWithMode(int mode,int rank) 
	{
		int pokemon=0;
		
		if (mode==PokeTapActivity.GAME_MODE_EASY) 
		{
			switch(rank)
			{
			case 1:
				pokemon = mPref.getInt(EASY_POKEMON_1, 0);
				break;
			case 2:
				pokemon = mPref.getInt(EASY_POKEMON_2, 0);
				break;
			case 3:
				pokemon = mPref.getInt(EASY_POKEMON_3, 0);
				break;
			case 4:
				pokemon = mPref.getInt(EASY_POKEMON_4, 0);
				break;
			case 5:
				pokemon = mPref.getInt(EASY_POKEMON_5, 0);
				break;
			}
		}
		else
		{
			switch(rank)
			{
			case 1:
				pokemon = mPref.getInt(HARD_POKEMON_1, 0);
				break;
			case 2:
				pokemon = mPref.getInt(HARD_POKEMON_2, 0);
				break;
			case 3:
				pokemon = mPref.getInt(HARD_POKEMON_3, 0);
				break;
			case 4:
				pokemon = mPref.getInt(HARD_POKEMON_4, 0);
				break;
			case 5:
				pokemon = mPref.getInt(HARD_POKEMON_5, 0);
				break;
			}
		}		
		
		return pokemon;
	}
	
	/////////////////////////
	// ゲームクリアフラグ
	/////////////////////////
	
	public boolean getGameClearFlag() 
	{
		// False when the key has never been written.
		boolean flag=mPref.getBoolean(IS_CLEAR_GAME_KEY, false);
		return flag;
	}
	
	/**
	 * Sets the flag and returns true only on the call that changes it from false; once it is set,
	 * every later call returns false and writes nothing, so true marks the first clear alone.
	 */
	public boolean saveGameClearFlag() 
	{
		boolean flag=mPref.getBoolean(IS_CLEAR_GAME_KEY, false);
		if (flag==false) 
		{
			SharedPreferences.Editor editor=mPref.edit();
			editor.putBoolean(IS_CLEAR_GAME_KEY, true);
			editor.commit();
			flag=true;
			return flag;
		}
		else
		{
			return false;
		}
	}
}
