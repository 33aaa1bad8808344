/*
 * Collects the results of one play: each Score gets a fixed point value from its rank when it is
 * built, and each MiniScore adds a constant 9. getMainScore sums the Score points,
 * getMiniGameScore sums the mini entries up to a cap, and getTotalRank maps their total onto the S
 * to D grade thresholds. clearScores empties both lists for a new play.
 */
package jp.co.obleza.PokeTap;

import java.util.ArrayList;

public class ScoreManager {
	/**
	 * Rank codes shared by per-tap Score entries (A to D) and the overall grade from
	 * calcRankFromScore (S to D).
	 */
	public static final int RANK_A=4096;
	public static final int RANK_B=4097;
	public static final int RANK_C=4098;
	public static final int RANK_D=4099;
	public static final int RANK_S=4100;
	
	/**
	 * Points per tap rank; a RANK_D entry adds nothing to the main score.
	 */
	public static final int POINT_A=100;
	public static final int POINT_B=50;
	public static final int POINT_C=10;
	public static final int POINT_D=0;
	
	public static class Score {
		private int mRank=0;
		private int mPoint=0;
		private String mText=null;
		private String mPokemon=null;
		
		public Score(int rank,String text,String pokemon) {
			mRank=rank;
			mText=text;
			mPokemon=pokemon;
			
			// The point value is fixed here from the rank given at construction; setRank does not
			// change it, and a rank outside A to D, such as RANK_S, leaves it at 0.
			switch(mRank) {
			case ScoreManager.RANK_A:
				mPoint=POINT_A;
				break;
			case ScoreManager.RANK_B:
				mPoint=POINT_B;
				break;
			case ScoreManager.RANK_C:
				mPoint=POINT_C;
				break;
			case ScoreManager.RANK_D:
				mPoint=POINT_D;
				break;
			}
		}
		
		public String getText() {
			return mText;
		}
		
		public int getRank() {
			return mRank;
		}
		
		public void setRank(int rank) {
			mRank=rank;
		}
		
		public void setText(String text) {
			mText=text;
		}
		
		public int getPoint() {
			return mPoint;
		}
		
		public String getPokemon() {
			return mPokemon;
		}
	}
	
	public static class MiniScore {
		public int getPoint() {
			// Every mini-game entry is worth a constant 9 points.
			return 9;
		}
	}
	
	private ArrayList<Score> mScores=new ArrayList<Score>();
	private ArrayList<MiniScore> mMiniGameScores=new ArrayList<MiniScore>();
	
	public void addScore(Score score) {
		mScores.add(score);
	}
	
	public void addMiniScore(MiniScore score) {
		mMiniGameScores.add(score);
	}
	
	public void clearScores() {
		mScores.clear();
		mMiniGameScores.clear();
	}
	
	public int getMainScore() {
		int pt=0;
		for(Score score : mScores) {
			pt+=score.getPoint();
		}
		return pt;
	}
	
	public Score getLastScore() {
		// Throws IndexOutOfBoundsException when no Score has been added.
		return mScores.get(mScores.size()-1);
	}
	
	public int getTotalScore() {
		return getMainScore()+getMiniGameScore();
	}
	
	public int getMiniGameScore() {
		// Below 91 entries the result is 9 per entry, e.g. 10 entries give 90; from 91 entries on
		// it is a fixed 9*100 = 900.
		if (mMiniGameScores.size()<91) {
			int pt=0;
			for(MiniScore score : mMiniGameScores) {
				pt+=score.getPoint();
			}
			return pt;
		}
		else
		{
			return 	9*100;
		}
	}
	
	public int getScoreSize() {
		return mScores.size();
	}
	
	public int getMiniGameSize() {
		return mMiniGameScores.size();
	}
	
	/**
	 * Counts entries ranked A, B or C; RANK_D entries are left out.
	 */
	public int getTappedCount() {
		int count=0;
		
		for(Score score : mScores) {
			if (score.getRank()==ScoreManager.RANK_A) {
				count++;
			}
			if (score.getRank()==ScoreManager.RANK_B) {
				count++;
			}
			if (score.getRank()==ScoreManager.RANK_C) {
				count++;
			}
		}
		
		return count;
	}
	
	public int getCountGood() {
		int count=0;
		
		for(Score score : mScores) {
			if (score.getRank()==ScoreManager.RANK_A) {
				count++;
			}
		}
		
		return count;
	}
	
	public int getCountUsually() {
		int count=0;
		
		for(Score score : mScores) {
			if (score.getRank()==ScoreManager.RANK_B) {
				count++;
			}
		}
		
		return count;
	}
	
	public int getCountBad() {
		int count=0;
		
		for(Score score : mScores) {
			if (score.getRank()==ScoreManager.RANK_C) {
				count++;
			}
		}
		
		return count;
	}
	
	public ArrayList<Score> getScores() {
		// Returns the live list, so a caller's changes affect later sums and counts.
		return mScores;
	}
	
	public int getTotalRank() {
		return calcRankFromScore(getTotalScore());
	}
	
	/**
	 * Thresholds are inclusive lower bounds: 9500 gives RANK_S, 9200 gives RANK_A and 3999 gives
	 * RANK_D.
	 */
	public int calcRankFromScore(int score) {
		if (score>=9500) {
			return RANK_S;
		} else if (score>=9000) {
			return RANK_A;
		} else if (score>=7000) {
			return RANK_B;
		} else if (score>=4000) {
			return RANK_C;
		} else {
			return RANK_D;
		}
	}
	
}
