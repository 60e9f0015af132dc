/*
 * Shows a report for one homework task or, when the task id is "-1", for the stored wrong-question
 * list. It loads big questions with their small questions, stamps them with the student and task,
 * lists them in a RecyclerView and shows an accuracy percentage. A normal task is read from local
 * storage first and is fetched from the network only when that copy is empty; fetched questions
 * are then saved on a background thread and shown. Tapping an item stores the chosen big and small
 * question positions on the task record and opens HomeWorkActivity at that point.
 */
package com.nordaza.code.activity.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.homework.adapter.ReportAdapter;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkReportActivity extends BaseHomeWorkActivity {

	private TextView titleView = null;
	private TextView rateView = null;
	private RecyclerView recyclerView = null;
	private String taskId = "";
	private String taskIsUnitId = null;

	private ReportAdapter adapter = null;
	private List<BigQuestion> bigQuestions = null;

	private boolean isBookPractice = false;

	private HomeWorkListEntity homeWorkEntity = null;

	/**
	 * Writes the downloaded list to local storage off the UI thread. It reads bigQuestions when it
	 * runs, and it is started only after the network callback has filled that field.
	 */
	private Thread saveThread = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				BigQuestion.saveAllList(true, bigQuestions);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.homework_report_activity);
		taskId = getIntent().getStringExtra("homework_task_id");
		taskIsUnitId = getIntent().getStringExtra("homework_task_isunit_id");
		isBookPractice = getIntent().getBooleanExtra(
				"HOMEWORK_IS_BOOK_PRACTICE", false);
		// For the "-1" list, this entity is passed on to HomeWorkActivity when an item is opened.
		homeWorkEntity = (HomeWorkListEntity) getIntent().getSerializableExtra(
				"HomeWorkActivity_put");
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.homework_report_title_tv);
		titleView.setVisibility(View.GONE);
		rateView = (TextView) findViewById(R.id.homework_report_rate_tv);
		titleView.setText("0%");
		recyclerView = (RecyclerView) findViewById(R.id.homework_report_recyclerview);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		loadData();
	}

	private BigQuestion response = null;
	/**
	 * Read from the token when the activity object is constructed, before onCreate, and stamped on
	 * each loaded question.
	 */
	String studentId = Token.getInstance().userMsgModel.id;

	private void loadData() {
		// With no task id nothing is loaded and the list stays empty.
		if (CheckUtil.isEmpty(taskId)) {
			return;
		}
		// The "-1" id selects the locally stored wrong questions. Each small question gets the
		// student, the "-1" work id and the index of its big question, which the click handler
		// later reads back as the chosen big question.
		if ("-1".compareTo(taskId) == 0) {
			bigQuestions = BigQuestion.getWrongAllList();
			if (!CheckUtil.isEmpty(bigQuestions)) {
				for (int i = 0; i < bigQuestions.size(); i++) {
					List<SmallQuestion> questions = bigQuestions.get(i)
							.getInfo();
					if (!CheckUtil.isEmpty(questions)) {
						for (int j = 0; j < questions.size(); j++) {
							questions.get(j).setStudentId(studentId);
							questions.get(j).setWorkid(taskId);
							questions.get(j).setParentPosition(i);
						}
						bigQuestions.get(i).setInfo(questions);
					}
					bigQuestions.get(i).setStudentId(studentId);
				}
				showList();
			}
		} else {
			// Normal tasks try the local copy for this task and student first.
			bigQuestions = BigQuestion.getAllList(taskId,
					Token.getInstance().userMsgModel.id);
			if (!CheckUtil.isEmpty(bigQuestions)) {
				showList();
			} else {
				NetLoading.getInstance().getHomeWorkQuestionList(this, true,
						true, taskId, studentId, new RequestInfo.NetRequestCallback() {

							@Override
							public void requestSuccess(Exception error,
									int statusCode, String responseString,
									boolean rspFromCache) {
								// Non-200 statuses, and responses that fail CheckCode or have no
								// list, are ignored and leave the screen empty.
								if (statusCode == 200) {
									response = ModelParser.parseModel(
											responseString, BigQuestion.class);
									if (CheckUtil.isEmpty(response) == false
											&& response.CheckCode()
											&& !CheckUtil.isEmpty(response.data)
											&& !CheckUtil
													.isEmpty(response.data.list)) {
										bigQuestions = new ArrayList<>();
										BaseWorkActivity.buildBaseUrl(
												response.data.getBase_url(),
												taskId);
										for (int i = 0; i < response.data
												.getList().size(); i++) {
											List<SmallQuestion> questions = response.data
													.getList().get(i).getInfo();
											if (!CheckUtil.isEmpty(questions)) {
												for (int j = 0; j < questions
														.size(); j++) {
													questions.get(j)
															.setStudentId(
																	studentId);
													questions.get(j).setWorkid(
															taskId);
													questions
															.get(j)
															.setParentPosition(
																	i);
												}
												response.data.getList().get(i)
														.setInfo(questions);
											}
											response.data.getList().get(i)
													.setStudentId(studentId);
											bigQuestions
													.add(response.data
															.getList().get(i));
										}

										// Saving runs alongside showing, and both read the same
										// bigQuestions list.
										saveThread.start();
										showList();
									}
									// Cleared so the parsed response is not kept once its items
									// have been added to bigQuestions.
									response = null;
								}
							}
						});
			}
		}
	}

	private List<HomeWorkListEntity> getTaskList() {
		return HomeWorkListEntity.selectOne(taskId);
	}

	private void showList() {
		// Stats are computed before the adapter is built, so the header matches the list being
		// shown.
		updateStats();
		if (!CheckUtil.isEmpty(bigQuestions)) {
			adapter = new ReportAdapter(this, new ReportAdapter.SmallQuestionClickListener() {

				@Override
				public void onItemClick(SmallQuestion question, int position) {
					// The "-1" list uses the record from getErrorData("0"); other tasks use the
					// first stored record of this task, so get(0) needs at least one record to
					// exist.
					HomeWorkListEntity entity = ("-1".compareTo(taskId) == 0) ? HomeWorkListEntity
							.getErrorData("0")
							: HomeWorkListEntity.selectOne(taskId).get(0);
					if (!CheckUtil.isEmpty(entity)) {
						// getParentPosition is the big-question index set when the list was
						// stamped; position is the small question within it.
						entity.setChooseItem(question.getParentPosition()); 
						entity.setChooseSubItem(position);
						// The error-list record is also marked as done and saved through its own
						// store.
						if ("-1".compareTo(taskId) == 0) {
							entity.setHas_done("1");
							HomeWorkListEntity.saveOrUpdateErrorListData(entity);
						} else {
							HomeWorkListEntity.saveOrUpdate(entity);
						}

						Intent intent = new Intent(HomeWorkReportActivity.this,
								HomeWorkActivity.class);
						intent.putExtra("homework_task_id", taskId);
						if ("-1".compareTo(taskId) == 0) {
							intent.putExtra("HomeWorkActivity_put",
									homeWorkEntity);
							intent.putExtra("type", 1);
						}
						startActivity(intent);
					}
				}
			});
			adapter.setQuestions(bigQuestions);
			recyclerView.setAdapter(adapter);
		}
	}

	private int subjectiveCount;
	private int correctCount;
	private int answeredCount;

	/**
	 * Big questions of type "6" count all their small questions as subjective. In other types, a
	 * small question with no reference answer counts as subjective, and one with an answer counts
	 * as answered, and as correct when it equals the user's answer exactly. For example, 7 correct
	 * out of 9 answered gives 77.7, shown as 77% because the cast truncates.
	 */
	private void updateStats() {
		if (!CheckUtil.isEmpty(bigQuestions)) {
			answeredCount = 0;
			correctCount = 0;
			subjectiveCount = 0;
			for (int i = 0; i < bigQuestions.size(); i++) {
				if (bigQuestions.get(i).getType().compareTo("6") == 0) {
					if (!CheckUtil.isEmpty(bigQuestions.get(i).getInfo())) {
						subjectiveCount += bigQuestions.get(i).getInfo()
								.size();
					}
				} else {
					if (!CheckUtil.isEmpty(bigQuestions.get(i).getInfo())) {
						for (int j = 0; j < bigQuestions.get(i).getInfo()
								.size(); j++) {
							if (CheckUtil.isEmpty(bigQuestions.get(i).getInfo()
									.get(j).getAnswer())) {
								subjectiveCount++;
							} else {
								if (bigQuestions.get(i).getInfo().get(j)
										.getAnswer()
										.compareTo(
												bigQuestions.get(i).getInfo()
														.get(j).getUseranswer()) == 0) {
									correctCount++;
								}
								answeredCount++;
							}
						}
					}
				}
			}
		}
		if (subjectiveCount <= 0) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText("包含" + subjectiveCount + "道主观题");
			// Reset after display; the counts are also zeroed at the start of each pass over a
			// non-empty list.
			subjectiveCount = 0;
		}
		// The zero guard avoids dividing by zero when no question has an answer.
		if (answeredCount > 0) {
			double temp = (double) correctCount * 1.0 / (double) answeredCount
					* 100.0;
			rateView.setText(((int) temp) + "%");
		} else {
			rateView.setText("0%");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!CheckUtil.isEmpty(bigQuestions)) {
			bigQuestions.clear();
		}
		adapter = null;
		bigQuestions = null;
		System.gc();
	}

	@Override
	protected void initTitleBar() {
		setCenterText(getString(R.string.homework_school_report_title));
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title back button and the back key both return result 3001 before finishing.
				setBackResult(3001, true);
				finish();
			}
		});
		super.initTitleBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press, not the auto-repeats of a held key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setBackResult(3001, true);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
