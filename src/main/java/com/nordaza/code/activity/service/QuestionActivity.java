/*
 * List of frequently asked questions in which four rows each open QuestionDetailActivity. The
 * row's current label text is passed under the "title" extra. onCreate looks up the labels and
 * makes this activity the click listener of each row. onClick matches the view id, builds a new
 * Intent and starts it; clicks on any other view do nothing.
 */
package com.nordaza.code.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.ktslib.R;

/**
 * 常见问题
 *
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout noScoreLayout;
	private TextView noScoreTextView;
	private RelativeLayout scoreLayout;
	private TextView scoreTextView;
	private RelativeLayout commitScoreLayout;
	private RelativeLayout moreQuestionLayout;
	private TextView commitScoreTextView;
	private TextView moreQuestionTextView;

	/**
	 * Reused by every branch of onClick and holds only the most recently launched intent.
	 */
	private Intent detailIntent=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The four label views are looked up before any row can be clicked, because onClick reads
		// their text.
		setContentView(R.layout.service_question_activity);
		noScoreTextView=(TextView)findViewById(R.id.tv_service_question_no_score);
		scoreTextView=(TextView)findViewById(R.id.tv_service_question_score);
		commitScoreTextView=(TextView)findViewById(R.id.tv_service_question_commit_score);
		moreQuestionTextView=(TextView)findViewById(R.id.tv_service_question_more_question);
		noScoreLayout=(RelativeLayout)findViewById(R.id.rl_service_question_no_scorce);
		noScoreLayout.setOnClickListener(this);
		scoreLayout=(RelativeLayout)findViewById(R.id.rl_service_question_score);
		scoreLayout.setOnClickListener(this);
		commitScoreLayout=(RelativeLayout) findViewById(R.id.rl_service_qusetion_commit_score);
		commitScoreLayout.setOnClickListener(this);
		moreQuestionLayout=(RelativeLayout) findViewById(R.id.rl_service_question_more_question);
		moreQuestionLayout.setOnClickListener(this);
	}

	/** 初始化导航 */
	@Override
	protected void initTitleBar() {
		setCenterText("常见问题");
		setLeftText("帮助");
		setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	

	@Override
	public void onClick(View v) {
		int id=v.getId();
		// The ids are compared in an if-chain, and each branch differs only in which label
		// supplies the title.
		if(id==R.id.rl_service_question_no_scorce){
			detailIntent=new Intent(QuestionActivity.this,QuestionDetailActivity.class);
			// QuestionDetailActivity reads this same "title" key for its heading, so the key must
			// match in both classes.
			detailIntent.putExtra("title", noScoreTextView.getText().toString());
			startActivity(detailIntent);
		}else if(R.id.rl_service_question_score==id){
			detailIntent=new Intent(QuestionActivity.this,QuestionDetailActivity.class);
			detailIntent.putExtra("title", scoreTextView.getText().toString());
			startActivity(detailIntent);
		}else if(R.id.rl_service_qusetion_commit_score==id){
			detailIntent=new Intent(QuestionActivity.this,QuestionDetailActivity.class);
			detailIntent.putExtra("title", commitScoreTextView.getText().toString());
			startActivity(detailIntent);
		}else if(R.id.rl_service_question_more_question==id){
			detailIntent=new Intent(QuestionActivity.this,QuestionDetailActivity.class);
			detailIntent.putExtra("title", moreQuestionTextView.getText().toString());
			startActivity(detailIntent);
		}		
	}
}
