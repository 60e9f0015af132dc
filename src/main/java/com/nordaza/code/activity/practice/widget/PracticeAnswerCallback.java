package com.nordaza.code.activity.practice.widget;

/**
 * Results from question views. pageIndex identifies the page, and the String carries a message or
 * response.
 */
public interface PracticeAnswerCallback {
	public void onPlayCompleted(boolean success, int pageIndex, String msg);

	public void onReadingScored(boolean success, int pageIndex, String response);

	public void onAnswerChecked(boolean success, int pageIndex, String response);

	public void onSentenceScored(boolean success, int pageIndex, String response);

	public void onSpeakingScored(boolean success, int pageIndex, String response);

	public void onRecordingScored(boolean success, int pageIndex, String response);

	public void clearAnswers();

	/**
	 * Height in pixels of the page's title bar, which views that draw lines use as an offset.
	 */
	public int getCurrentQuestionIndex();

	public void onAnswerSubmitted(boolean success, int pageIndex, String response);
}
