/*
 * Final guide page, which inflates its layout and sends three buttons through one click handler.
 * The register and login buttons each open their screen and close the hosting activity.
 */
package com.nordaza.code.activity.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nordaza.code.activity.user.LoginActivity;
import com.nordaza.code.activity.user.NewRegisterActivity;
import com.nordaza.xbz1l.R;

public class GuideThreeFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private Button registerButton;
    private Button loginButton;
    private Intent intent;
    private Button directLoginButton;

    public GuideThreeFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindButtons reads rootView, so it must follow this assignment.
        rootView =  inflater.inflate(R.layout.guide_three_fragment,null);
        bindButtons();
        return rootView;
    }

    private void bindButtons() {

        // All three ids must exist in guide_three_fragment, or setting a listener below throws on
        // a null button.
        registerButton = (Button)rootView.findViewById(R.id.btn_guide_register);
        loginButton = (Button)rootView.findViewById(R.id.btn_guide_login);
        directLoginButton = (Button)rootView.findViewById(R.id.btn_guide_direct_login);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        directLoginButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the intent field is overwritten on each click.
        switch (v.getId()){
            case R.id.btn_guide_register:
                intent = new Intent(getActivity(),NewRegisterActivity.class);
                startActivity(intent);
                // Finishing the host takes the guide off the back stack, so Back from the register
                // screen does not reopen it.
                getActivity().finish();
                break;

            case R.id.btn_guide_login:
                intent = new Intent(getActivity(),LoginActivity.class);
                startActivity(intent);
                // Same as for registration: Back from the login screen does not return to the
                // guide.
                getActivity().finish();
                break;
            case R.id.btn_guide_direct_login:
                break;
        }
    }
}
