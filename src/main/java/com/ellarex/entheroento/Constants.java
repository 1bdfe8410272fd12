/*
 * Shared preference keys, point amounts for each outcome, and fixed messages used across the game.
 * SHARED_PREF_TAG is also the name of the SharedPreferences file that DatabaseCreator reads and
 * writes.
 */
package com.ellarex.entheroento;

public class Constants {
	
	public final static String SHARED_PREF_TAG = "EntheroEnto";
	public final static String SHARED_PREF_LAST_QUESTION_TAG = "LastQuestion";
	public final static String SHARED_PREF_SOUND_DISABLED = "isSoundDisabled";
	public final static String SHARED_PREF_POINT_TAG = "Points";
	public final static String SHARED_PREF_PUZZLE_POINT_TAG = "PuzzlePoints";
	public final static String SHARED_PREF_PUZZLE_LAST_QUESTION_TAG = "PuzzleLastQuestion";
	
	/**
	 * Point amounts for a wrong answer, a correct answer, a hint and a timeout, with separate
	 * values for puzzles.
	 */
	public final static int POINT_WRONG_ANSWER = 1;
	public final static int POINT_CORRECT_ANSWER = 2;
	public final static int POINT_HINT_TAKEN = 5;
	public final static int POINT_TIMEOUT = 3;
	public final static int POINT_PUZZLE_CORRECT_ANSWER = 5;
	public final static int POINT_PUZZLE_TIMEOUT = 3;
	
	public final static String MSG_YOU_WON = "You have successfully completed the game";
	
	public final static String DEBUG_TAG = "Enthero Ento";

}
