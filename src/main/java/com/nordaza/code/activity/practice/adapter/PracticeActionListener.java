/*
 * Declares callbacks for a practice screen. onRefresh and onReset take no arguments, and isLocked
 * is the only one that returns a value. onStatusChanged and onRecordSaved add a boolean result,
 * and the other eight take a count and a question index.
 */
package com.nordaza.code.activity.practice.adapter;

/**
 * 练习页面监听器
 */
public interface PracticeActionListener {

    void onRefresh();

    void onStatusChanged(boolean result, int count, int questionIndex);

    boolean isLocked(int count);

    void onItemSelected(int count, int questionIndex);

    void onReset();

    void onRecordSaved(boolean result, int count, int questionIndex);

    void onChildClicked(int count, int questionIndex);

    void onAnswerChanged(int count, int questionIndex);

    void onScoreChanged(int count, int questionIndex);

    void onProgressChanged(int count, int questionIndex);

    void onCountChanged(int count, int questionIndex);

    void onStateChanged(int count, int questionIndex);

    void onSelectionChanged(int count, int questionIndex);
}
