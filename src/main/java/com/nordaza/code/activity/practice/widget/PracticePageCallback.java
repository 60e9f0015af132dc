/*
 * Callback from a practice page to its host, with one method per step of a sentence's playback,
 * recording, evaluation and result, each given the page and question index; the host also answers
 * whether a sentence is locked and is told when all sentences are done or the pages need
 * refreshing.
 */
package com.nordaza.code.activity.practice.widget;

public interface PracticePageCallback {
	public void onSentenceSubmitted(int pageIndex, int questionIndex);

	public void onSentenceSkipped(int pageIndex, int questionIndex);

	public void onSentenceStarted(int pageIndex, int questionIndex);

	public void onSentencePaused(int pageIndex, int questionIndex);

	public void onSentenceResumed(int pageIndex, int questionIndex);

	public void onSentenceStopped(int pageIndex, int questionIndex);

	public void onSentenceReplayed(int pageIndex, int questionIndex);

	public void onSentenceRecorded(int pageIndex, int questionIndex);

	public void onSentenceEvaluated(int pageIndex, int questionIndex);

	public boolean isSentenceLocked(int questionIndex);

	public void onSentenceResult(boolean isChecked, int pageIndex, int questionIndex);

	public void onAnswerResult(boolean isChecked, int pageIndex, int questionIndex);

	public void onAllSentencesDone();

	public void refreshPages();
}
