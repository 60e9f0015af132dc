/*
 * Base fragment for the reading screens that turns each setUserVisibleHint call into an onVisible
 * or onInvisible hook, and onVisible runs the subclass's loadData. It holds a reading activity and
 * a book-open callback, which come from the two-argument constructor or the setters. Once the
 * fragment is attached, setUserVisibleHint replaces the activity with getActivity().
 */
package com.nordaza.code.activity.newread.widget;

import android.support.v4.app.Fragment;

import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.activity.newread.base.LibraryNewReadFragmentActivity;

public abstract class BaseNewReadFragment extends Fragment {

    protected LibraryNewReadFragmentActivity.BookOpenCallback callback = null;
    protected BaseNewReadActivity readActivity = null;

    public BaseNewReadFragment() {

    }

    public BaseNewReadFragment(BaseNewReadActivity readActivity, LibraryNewReadFragmentActivity.BookOpenCallback callback) {
        this.readActivity = readActivity;
        this.callback = callback;
    }

    /**
     * Holds the last hint passed to setUserVisibleHint and stays false until the first call.
     */
    protected boolean visibleFlag;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshed on every hint change once attached because the field can be null after
        // recreation; getActivity() is null before attach.
        if (getActivity() != null) {
            readActivity = (BaseNewReadActivity) getActivity();
        }
        if (getUserVisibleHint()) {
            visibleFlag = true;
            onVisible();
        } else {
            visibleFlag = false;
            onInvisible();
        }
    }

    /**
     * By default this reloads data on every change to visible, so loadData can run many times
     * unless a subclass overrides this.
     */
    protected void onVisible(){
        loadData();
    }

    protected abstract void loadData();

    protected void onInvisible(){}

    public LibraryNewReadFragmentActivity.BookOpenCallback getCallback() {
        return callback;
    }

    public void setCallback(LibraryNewReadFragmentActivity.BookOpenCallback callback) {
        this.callback = callback;
    }

    public BaseNewReadActivity getReadActivity() {
        return readActivity;
    }

    public void setReadActivity(BaseNewReadActivity readActivity) {
        this.readActivity = readActivity;
    }
}
