/*
 * Shows the score report for a practice passed in as a serialized intent extra, and returns the
 * learner's next choice to the calling screen. onCreate reads the model, initViews binds the
 * views, and showScore counts totals, fills the header and attaches a list adapter. Every exit
 * path goes through finishWithResult, which always sets RESULT_OK. Leaving normally passes redo
 * false and -1 indices, a question tap passes that question's indices, and redo passes true with
 * 0, 0. Before a non-redo exit, isMyAnswer is raised to at least 1; the redo path sets it to 0.
 */
package com.nordaza.code.activity.practice;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.practice.adapter.PracticeReportAdapter;
import com.nordaza.code.activity.report.listview.RListview;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.Constants;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.ktslib.R;

public class PracticeReportActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleText = null;// 标题
	private TextView currentNumText = null;// 已做的题
	private TextView sumNumText = null;// 总题目数
	private TextView wordText = null;
	private LinearLayout msgLayout = null;// 成绩布局
	private LinearLayout redoLayout = null;// 重做按钮布局
	private LinearLayout redoButton = null;// 重做
	private RListview listView = null;

	private PracticeReportAdapter reportAdapter = null;
	public PracticeBaseActivity baseActivity = null;
	public PracticeModel practiceModel = new PracticeModel();// 练习

	/**
	 * Number of items counted as done; a value of 0 is shown as "-".
	 */
	int correctCount = 0;// 已做的题数
	int totalCount = 0;// 总题数
	/**
	 * Counts every question in type "4" sentences and is never reset per sentence, so it is a
	 * running total across the whole practice.
	 */
	int objectiveCount = 0;// 主观题数
	/**
	 * Lets a type "9" or "3" sentence add only one item to the totals, however many questions it
	 * has; it is reset after each sentence.
	 */
	public boolean isFirstObjective = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_score_activity);
		practiceModel = (PracticeModel) getIntent().getSerializableExtra(
				Constants.PRACTICE_MO_READING_UNIT);
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.practice_report_title_tv);
		titleText.setText("");
		currentNumText = (TextView) findViewById(R.id.practice_report_currentnum_tv);
		currentNumText.setText("");
		sumNumText = (TextView) findViewById(R.id.practice_report_sumnum_tv);
		sumNumText.setText("");
		wordText = (TextView) findViewById(R.id.practice_report_word_tv);
		msgLayout = (LinearLayout) findViewById(R.id.practice_report_msg_layout);
		listView = (RListview) findViewById(R.id.practice_report_listview);
		redoLayout = (LinearLayout) findViewById(R.id.practice_report_redo_lay);
		redoButton = (LinearLayout) findViewById(R.id.practice_report_redo_layout);
		redoButton.setOnClickListener(this);
		showScore();// 显示成绩
	}

	/**
	 * 显示成绩
	 */
	private void showScore() {
		// If the model or its sentence list is empty, only a toast is shown and no adapter is
		// attached.
		if (!CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs)
				&& practiceModel.practiceSentenceXMLs.size() > 0) {
			totalCount = 0;
			correctCount = 0;
			objectiveCount = 0;
			for (int level1 = 0; level1 < practiceModel.practiceSentenceXMLs
					.size(); level1++) {
				if (practiceModel.practiceSentenceXMLs.get(level1).getType()
						.compareTo("4") == 0) {

					for (int k = 0; k < practiceModel.practiceSentenceXMLs
							.get(level1).getPracticeQuestionXMLs().size(); k++) {
						objectiveCount++;// 主观题数
					}
				}

				// This runs on every sentence pass, so the title ends up showing the count after
				// the last sentence.
				if (objectiveCount == 0) {
					titleText.setVisibility(View.GONE);
				} else {
					titleText.setVisibility(View.VISIBLE);
					titleText.setText("包含" + objectiveCount + "道主观题");
				}
				if (!CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs
						.get(level1).practiceQuestionXMLs)) {
					for (int level2 = 0; level2 < practiceModel.practiceSentenceXMLs
							.get(level1).practiceQuestionXMLs.size(); level2++) {

						// The type decides how an item counts. Type "4" counts each question and
						// is done when isDo == 1. Types "9" and "3" count the whole sentence as
						// one item, done if any question has a score >= 0. Every other type counts
						// each question, done when its score >= 0. For example, a type "4"
						// sentence with 2 questions and one isDo=1, a type "9" sentence with 3
						// questions and one score 0, and a type "1" sentence scoring 5 and -1 give
						// 3 done out of 5, displayed as "3" and "/5".
						if (practiceModel.practiceSentenceXMLs.get(level1)
								.type
								.compareTo("9") != 0
								&& practiceModel.practiceSentenceXMLs
										.get(level1).type
										.compareTo("3") != 0) {
							if (practiceModel.practiceSentenceXMLs.get(level1)
									.type
									.compareTo("4") == 0) {

								if (practiceModel.practiceSentenceXMLs
										.get(level1).practiceQuestionXMLs
										.get(level2).isDo == 1) {
									correctCount++;
								}
								totalCount++;
							} else {
								if (practiceModel.practiceSentenceXMLs
										.get(level1).practiceQuestionXMLs
										.get(level2).getScore() >= 0) {
									correctCount++;
								}
								totalCount++;
							}
						} else {
							if (isFirstObjective) {
								totalCount++;
								int countObj = 0;
								for (int k = 0; k < practiceModel.practiceSentenceXMLs
										.get(level1).practiceQuestionXMLs
										.size(); k++) {
									if (practiceModel.practiceSentenceXMLs
											.get(level1)
											.practiceQuestionXMLs.get(k)
											.getScore() >= 0) {
										countObj = 1;

									}
								}
								if (countObj != 0) {
									correctCount++;
								}
								isFirstObjective = false;
							}
						}
					}
					isFirstObjective = true;
				}
			}
			// Zero done is shown as "-" in black; any other count is shown in the score colour.
			if (correctCount == 0) {
				currentNumText.setText("-");
				currentNumText.setTextColor(getResources().getColor(
						R.color.black));
			} else {
				currentNumText.setTextColor(getResources().getColor(
						R.color.score_blue));
				currentNumText.setText("" + correctCount);
			}
			sumNumText.setText("/" + totalCount);

			reportAdapter = new PracticeReportAdapter(this,
					new PracticeReportAdapter.ReportListener() {

						@Override
						public boolean onSentenceClick(int sentenceIndex) {
							return false;
						}

						@Override
						public boolean onQuestionClick(int sentenceIndex,
								int questionIndex) {
							// Tapping a question closes the report and sends back that sentence
							// and question index so the caller can open that item.
							if (practiceModel.isMyAnswer <= 0) {
								practiceModel.isMyAnswer = 1;
							}
							finishWithResult(false, sentenceIndex, questionIndex);
							return false;
						}
					});
			listView.setAdapter(reportAdapter);
			reportAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.toast("没有成绩");
		}
	}

	@Override
	protected void initTitleBar() {
		setCenterText("成绩单");
		setLeftTextResAndClick(R.string.string_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title-bar back button, onBackPressed and onKeyDown all finish the same way:
				// isMyAnswer is at least 1, and the indices are -1, meaning no item was chosen.
				if (practiceModel.isMyAnswer <= 0) {
					practiceModel.isMyAnswer = 1;
				}
				finishWithResult(false, -1, -1);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (practiceModel.isMyAnswer <= 0) {
			practiceModel.isMyAnswer = 1;
		}
		finishWithResult(false, -1, -1);
	}

	/**
	 * 结束(带参数)
	 */
	private void finishWithResult(boolean redoStatus, int sentenceIndex,
			int questionIndex) {
		// The caller reads these three extras; the result code is RESULT_OK whichever path led
		// here.
		Intent result = new Intent();
		result.putExtra(Constants.PRACTICE_REDO_STATUS, redoStatus);
		result.putExtra(Constants.PRACTICE_LOAD_FROM_ITEM, sentenceIndex);
		result.putExtra(Constants.PRACTICE_LOAD_FROM_SUB_ITEM, questionIndex);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.practice_report_redo_layout) {
			// The redo action runs from clickCancel, not clickOk. It resets isMyAnswer to 0 and
			// returns redo true starting at item 0, 0.
			DialogManager.getInstance().showDefaultDialog(this, "重做练习",
					"确定要重做练习吗?", null, "取消", "确定",
					new DialogManager.OkCancelListener() {

						@Override
						public void clickOk(String text) {
						}

						@Override
						public void clickCancel() {
							practiceModel.isMyAnswer = 0;
							finishWithResult(true, 0, 0);
						}
					});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The model is dropped on stop and reloaded from the intent in onRestart.
		practiceModel = null;
		startBackgroundService();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		practiceModel = (PracticeModel) getIntent().getSerializableExtra(
				Constants.PRACTICE_MO_READING_UNIT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		// Only the first back key-down (repeat count 0) is handled here, and returning true
		// consumes it. Other keys and repeats go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {// 返回键处理
			if (practiceModel.isMyAnswer <= 0) {
				practiceModel.isMyAnswer = 1;
			}
			finishWithResult(false, -1, -1);
			finish();
		} else {
			return super.onKeyDown(keyCode, keyEvent);
		}
		return true;
	}
}
