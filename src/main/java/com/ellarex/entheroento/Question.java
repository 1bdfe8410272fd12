/*
 * Holds one quiz row as plain mutable fields: question text, an image as raw bytes or a path, the
 * hint, four choice texts and the answer. No field is checked or required, and unset ones stay
 * null. In CopyAdapterTest the answer holds the same text as the right choice ("Blue", set also as
 * choice1). The setters and getters only store and return; none converts or copies.
 */
package com.ellarex.entheroento;

public class Question {

	private int id;
	private String question;
	/**
	 * Raw image bytes as stored in the database row. The getter returns this same array, so a
	 * caller that changes it changes the question's copy too.
	 */
	private byte[] questionImage;
	/**
	 * An alternative to questionImage for locating the image; nothing here keeps the two
	 * consistent.
	 */
	private String questionImagePath;
	private String hint;
	private String choice1;
	private String choice2;
	private String choice3;
	private String choice4;
	/**
	 * Holds the right choice's text rather than a choice number, e.g. "Square" for question 2 in
	 * CopyAdapterTest.
	 */
	private String answer;

	public void setId(int id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public byte[] getQuestionImage() {
		return questionImage;
	}

	public void setQuestionImage(byte[] questionImage) {
		this.questionImage = questionImage;
	}

	public String getQuestionImagePath() {
		return questionImagePath;
	}

	public void setQuestionImagePath(String questionImagePath) {
		this.questionImagePath = questionImagePath;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getChoice1() {
		return choice1;
	}

	public void setChoice1(String choice1) {
		this.choice1 = choice1;
	}

	public String getChoice2() {
		return choice2;
	}

	public void setChoice2(String choice2) {
		this.choice2 = choice2;
	}

	public String getChoice3() {
		return choice3;
	}

	public void setChoice3(String choice3) {
		this.choice3 = choice3;
	}

	public String getChoice4() {
		return choice4;
	}

	public void setChoice4(String choice4) {
		this.choice4 = choice4;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
