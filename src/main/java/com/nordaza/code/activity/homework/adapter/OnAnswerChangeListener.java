/*
 * Single-method callback that reports an answer change by an int index.
 */
package com.nordaza.code.activity.homework.adapter;

public interface OnAnswerChangeListener {
    public void onAnswerChanged(int index);
}
