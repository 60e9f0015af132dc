/*
 * Callbacks telling a listener that the answer at a position was set or cleared.
 */
package com.nordaza.code.activity.homework.adapter;

/**
 * 类功能描述：答案操作监听
 */
public interface AnswerActionListener {
    public void onAnswerSet(int position);
    public void onAnswerCleared(int position);
}
