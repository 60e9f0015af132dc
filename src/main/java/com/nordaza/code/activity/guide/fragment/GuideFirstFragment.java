/*
 * Guide page that only inflates guide_first_fragment and returns it as its view.
 */
package com.nordaza.code.activity.guide.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.xbz1l.R;

public class GuideFirstFragment extends Fragment {

    private View rootView;

    public GuideFirstFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout_ attributes are dropped; the pager
        // sizes the page when it attaches the view.
        rootView =  inflater.inflate(R.layout.guide_first_fragment,null);
        return rootView;
    }
}
