package com.nordaza.code.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base Fragment whose subclasses build their view in createView and look up its children in
 * initView.
 */
public abstract class LibraryBaseFrament extends Fragment {

    public abstract View createView();

    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView();
        // initView runs before the view is returned, so children can be looked up before
        // onViewCreated.
        initView(view);
        return view;
    }
}
