/*
 * Callbacks for list edits: reset, select, remove, move, swap.
 */
package com.nordaza.code.activity.study.adapter;

public interface ListActionCallback {

    void reset();
    void select(int pos);
    void remove(int pos);
    void move(int form,int to);
    void swap(int pos1,int pos2);
}
