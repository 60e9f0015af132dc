/*
 * Shows the same short HTML snippet, with bold, underlined and italic runs, in two EditText fields
 * by converting it with Html.fromHtml, so the styled spans appear as editable text. The title
 * bar's left button closes the screen.
 */
package com.nordaza.code.activity.homework;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.ktslib.R;

/**
 * 在 EditText 中显示 HTML 文本的测试界面
 */

public class EditTextActivity extends BaseActivity {


    private EditText firstEditText = null;
    private EditText secondEditText = null;

    @Override
    protected void initTitleBar() {
        // Only the left click handler is set here; no centre title text is given.
        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext_activity);

        firstEditText = (EditText) findViewById(R.id.edittext_test);
        secondEditText = (EditText) findViewById(R.id.edittext_test1);


        firstEditText.setText(Html.fromHtml("<p> <b> TE</b> <u> UU</u> <i> III </i></p>"));
        secondEditText.setText(Html.fromHtml("<p> <b> TE</b> <u> UU</u> <i> III </i></p>"));


    }

}
