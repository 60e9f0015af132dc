/*
 * Shows the sentences of one point-reading section, read from the static studyData that a caller
 * sets with setStudyData before starting the page, together with summary figures: the lowest
 * listen and record counts across the sentences and a rounded average score. When every sentence
 * has a recorded, non-negative score, the average is shown, kept in totalScore for sharing and
 * stored per user, unit and section through UserMessageModel. Tapping a sentence closes the page
 * and returns its position as the result, and tapping its score plays back the recording. Share
 * data is requested on start and again from the share button while it is still missing.
 */
package com.nordaza.code.activity.study;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.code.activity.study.adapter.SentenceAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.XListView;
import com.nordaza.ktslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 指读课程页面的句子列表页面
 * 
 */
public class PointReadSentenceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Shared by every instance of the page; onCreate replaces a null value with empty data, and
	 * onDestroy clears it unless the page is only being recreated.
	 */
	public static BaseActivity.CourseData studyData = new BaseActivity.CourseData();
	/**
	 * Computed once, when the class is first loaded, so a book chosen later does not change it;
	 * the share action uses bookIdText instead.
	 */
	public static String bookId=String.valueOf(NetBookModel.getBookId());
	private XListView sentenceList = null;// 句子列表
	private SentenceAdapter sentenceAdapter = null;// 句子适配器
	private ImageView headImage = null;
	private ImageView centerImage = null;
	private ImageView scoreImage = null;
	private TextView scoreText = null;
	private TextView playNumText = null;// 播放句子的数目
	private TextView sayNumText = null;// 说句子的数目

	private LinearLayout bottomLayout = null;
	
	/**
	 * Replaced in onCreate by the path extra, and rebuilt from the application, book and unit ids
	 * when that extra is missing.
	 */
	private String unitFolder = "curriculum_8_book_149_unit_1619/";
	private String bookIdText = "0";
	private int unitPosition = 0;// 当前单元的位置
	/**
	 * Both counts start at 100 and only move down, so counts that are all above 100, or all
	 * negative, show as 100.
	 */
	private int minListenCount = 100;
	private int minRecordCount = 100;
	/**
	 * After onCreate this holds the rounded average when one is shown; the share button sends it
	 * only when hasScore is true.
	 */
	private int totalScore = -1;

	private boolean hasScore=false;

	private TextView currentScoreTab = null;
	private TextView historyScoreTab = null;	
	
	/**
	 * Section id read from preferences; -1 means none is saved, and no share data is requested
	 * then.
	 */
	int userUnitId=-1;
	private List<UserMessageModel> userMessages =new ArrayList<>();
	private int pageIndex=0;
	
	public static void setStudyData(BaseActivity.CourseData studyData) {
		PointReadSentenceActivity.studyData = studyData;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_pointread_sentence_activity);
		
		reportUnitProgress();

		findViewById(R.id.pointread_titlebar_rightshare_img).setOnClickListener(this);// 设置右侧为分享按钮
		sentenceList = (XListView) findViewById(R.id.study_pointread_sentence_list);
		// 顶部头像背景布置
		headImage = (ImageView) findViewById(R.id.pointread_unit_course_back_head_img);
		// 中间课程布置
		centerImage = (ImageView) findViewById(R.id.pointread_unit_course_back_center_img);
		// 分数图片显示
		scoreImage = (ImageView) findViewById(R.id.pointread_unit_course_score_img);
		bottomLayout = (LinearLayout) findViewById(R.id.pointread_unit_course_layout);

		scoreText = (TextView) findViewById(R.id.pointread_unit_course_score);// 得分显示
		playNumText = (TextView) findViewById(R.id.pointread_unit_course_playnum);// 播放的数目
		sayNumText = (TextView) findViewById(R.id.pointread_unit_course_saynum);// 说的数目

		// bookIdText and unitFolder come back null when their extras are missing; both are
		// replaced below.
		unitPosition = getIntent().getIntExtra(AppConstants.LOOKANDSAY_READING_UNIT_ITEM, 0);
		bookIdText = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNIT_BOOKID);
		unitFolder = getIntent().getStringExtra(AppConstants.LOOKANDSAY_READING_UNIT_PATH);
		// Data cleared by an earlier page's onDestroy is replaced with empty data; its unitModel
		// is then empty, so no list or figures are set up below.
		if (CheckUtil.isEmpty(studyData)) {
			studyData = new CourseData();
		}
		if (CheckUtil.isEmpty(bookIdText)) {
			bookIdText = NetBookModel.getBookId() + "";
		}
		if (null != getBackgroundDrawable()) {
			headImage.setBackgroundDrawable(getBackgroundDrawable());
		}
		if (!CheckUtil.isEmpty(studyData.unitModel)) {
			// Example: application id 8, book 149 and unit 1619 give
			// curriculum_8_book_149_unit_1619/, the same form as the default value.
			if (CheckUtil.isEmpty(unitFolder)) {
				unitFolder = "curriculum_"
						+ ServerConfig.getInstance().applicationId
						+ "_book_"
						+ bookIdText
						+ "_unit_"
						+ studyData.unitModel.getId() + "/";
			}
			// Loads cover-unit.jpg from that folder under the library home directory; when nothing
			// loads, the layout's own background stays.
			Drawable centerDrawable = loadDrawable(KutingshuoLibrary
					.getInstance().getHomeDir() + unitFolder + "cover-unit.jpg");
			if(!CheckUtil.isEmpty(centerDrawable)) {				
				centerImage.setBackgroundDrawable(centerDrawable);
			}
			
			//计算总分数
			totalScore = 0;			
			// With course records, each sentence takes the record whose id matches its own (the
			// last one if several match) before its counts and score are read; sentences without a
			// match keep the newCourseModel they already had.
			if (!CheckUtil.isEmpty(studyData.courseModels)) {
				int hasTest=0;
				for (int i = 0; i < studyData.sentences.size(); i++) {
					for (int j = 0; j < studyData.courseModels.size(); j++) {
						if (studyData.sentences.get(i).getId() == studyData.courseModels.get(j).getId()) {
							studyData.sentences.get(i).newCourseModel = studyData.courseModels.get(j);
						}
					}
	
					if (studyData.sentences.get(i).newCourseModel.listen >= 0
							&& studyData.sentences.get(i).newCourseModel.listen <= minListenCount) {
						minListenCount = studyData.sentences.get(i).newCourseModel.listen;
					}
	
					if (studyData.sentences.get(i).newCourseModel.record >= 0
							&& studyData.sentences.get(i).newCourseModel.record <= minRecordCount) {
						minRecordCount = studyData.sentences.get(i).newCourseModel.record;
					}
					// A sentence counts as tested when it has at least one recording and a
					// non-negative score, and only those scores enter the total.
					if(studyData.sentences.get(i).newCourseModel.record>0&&studyData.sentences.get(i).newCourseModel.score>=0) {
						hasTest++;
						if(studyData.sentences.get(i).newCourseModel.score<0) {
							totalScore+=0;
						}else {
							totalScore+=(studyData.sentences.get(i).newCourseModel.score);
						}					
					}			
				}
				// The average is shown only when every sentence is tested. Example: scores 80, 85
				// and 86 give 251 over 3, that is 83.67; integer division gives 83, the remainder
				// 0.67 is at least 0.5, so 84 is shown and saved.
				if(hasTest==studyData.sentences.size()&&hasTest>0) {
					hasScore=true;
					double averageScore=(totalScore*1.0/hasTest);
					int avescore=totalScore / hasTest;
					if(averageScore-avescore>=0.5) {
	      				avescore++;
	      			}					
					scoreText.setText(avescore + "");
					totalScore=avescore;
					saveAverageScore(avescore);
				}else {
					hasScore=false;
					scoreText.setText("-");
				}
			
				sayNumText.setText(minRecordCount + "");
				playNumText.setText(minListenCount + "");
				scoreImage.setImageResource(SentenceXML.setReadPointScoeListBg(100));
				bottomLayout.setBackgroundResource(SentenceXML.setReadPointScoeLayoutBg(100));
			} else if (!CheckUtil.isEmpty(studyData.sentences)) {
				int hasTest = 0;
				for (int i = 0; i < studyData.sentences.size(); i++) {
					if (studyData.sentences.get(i).newCourseModel.listen >= 0&& studyData.sentences.get(i).newCourseModel.listen <= minListenCount) {
						minListenCount = studyData.sentences.get(i).newCourseModel.listen;
					}
					if (studyData.sentences.get(i).newCourseModel.record >= 0&& studyData.sentences.get(i).newCourseModel.record <= minRecordCount) {
						minRecordCount = studyData.sentences.get(i).newCourseModel.record;
					}
					if (studyData.sentences.get(i).newCourseModel.score < 0) {
						totalScore+=0;
					} else {
						totalScore+=(studyData.sentences.get(i).newCourseModel.score);
					}
					if(studyData.sentences.get(i).newCourseModel.record>0&&studyData.sentences.get(i).newCourseModel.score>=0) {
						hasTest++;
					}			
				}
				if (hasTest == studyData.sentences.size()&&hasTest>0) {
					double averageScore=(totalScore*1.0 / hasTest);
					hasScore=true;
					int avescore=totalScore / hasTest;
					if(averageScore-avescore>=0.5) {
	      				avescore++;
	      			}						
					scoreText.setText(avescore+"");// 设置得分
					totalScore=avescore;
					saveAverageScore(avescore);
				} else {
					hasScore=false;
					scoreText.setText("-");
				}
				sayNumText.setText(minRecordCount + "");
				playNumText.setText(minListenCount + "");
				scoreImage.setImageResource(SentenceXML.setReadPointScoeListBg(100));
				bottomLayout.setBackgroundResource(SentenceXML.setReadPointScoeLayoutBg(100));
			}else {
				hasScore=false;
				sayNumText.setText(0 + "");
				playNumText.setText(0 + "");
				scoreText.setText("-");
				scoreImage.setImageResource(SentenceXML.setReadPointScoeListBg(100));
				bottomLayout.setBackgroundResource(SentenceXML.setReadPointScoeLayoutBg(100));
			}
			
			// Each callback gets an adapter position that is used directly as an index into
			// studyData.sentences, the list handed to the adapter below.
			sentenceAdapter = new SentenceAdapter(this,new SentenceAdapter.SentenceActionListener() {

				@Override
				public void onScoreClick(int position) {
					// Stops any current playback first so a new clip does not overlap the previous
					// one.
					AudioPlayer.releasePlayer();
					// A stored recording path is resolved under the library home directory;
					// without one, the temporary WAV recording is played.
					if(!CheckUtil.isEmpty(studyData.sentences.get(position).newCourseModel.recordmp3)){
						AudioPlayer.playTmpFile(KutingshuoLibrary.getInstance().getHomeDir()+studyData.sentences.get(position).newCourseModel.recordmp3, PointReadSentenceActivity.this);
					}else{
						AudioPlayer.playTmpWav(PointReadSentenceActivity.this);
					}	
				}
				
				@Override
				public void onItemClick(int position) {
					finishWithResult(position);
				}

				@Override
				public void onRecordClick(int position) {
				
				}
				
				@Override
				public void onRecordSaved(int position,String clorDisplay) {
					// Stores the colour value on the sentence's model in studyData.
					studyData.sentences.get(position).newCourseModel.clorDisplay=clorDisplay;
				}

				@Override
				public void onPlayClick(int position) {

				}
			});//自定义一个适配器
			sentenceList.setAdapter(sentenceAdapter);
			sentenceList.setPullRefreshEnable(false);
			sentenceAdapter.setSentences(studyData.sentences);

		}
	}
	
	/**
	 * Calls the inherited fetchShareData only when online and with a saved section id; the share
	 * button checks listenShareData and calls this again while it is empty.
	 */
	private void reportUnitProgress() {
		userUnitId = PreferencesUtil.getPreferences(AppConstants.SECTION_ID, -1);
		if (isNetworkAvailable(this) && userUnitId != -1) {
			fetchShareData(0, "0", String.valueOf(userUnitId));
		}
	}	

	/**
	 * Stores the average under the user id, unit id and section id read from preferences, with the
	 * type pointread. An existing record is written back only when its score differs; otherwise a
	 * new record gets id count + 1, for example 5 when 4 records exist, and the table is
	 * initialised first when it holds none.
	 */
	private void saveAverageScore(int avescore) {

		String userId =  PreferencesUtil.getPreferences("USER_ID_LOGIN","");	
		int sectionId =  PreferencesUtil.getPreferences(AppConstants.SECTION_ID, 0);
		int unitId= PreferencesUtil.getPreferences(AppConstants.UNIT_ID,0);
		
		int count=UserMessageModel.getAllListSize();
		userMessages=UserMessageModel.getAllList(userId, unitId, sectionId, "pointread");				
		if(!CheckUtil.isEmpty(userMessages)&&userMessages.size()>0){
			if(userMessages.get(0).avescore!=avescore){
				userMessages.get(0).avescore=avescore;
				UserMessageModel.saveOrUpdateList(userMessages);
			}			
		}else{
			if(count<=0){
				UserMessageModel.initTable();
			}
			UserMessageModel usermodel = new UserMessageModel(++count, userId, unitId, sectionId, 0,0, 0,avescore,"pointread");
			UserMessageModel.saveOrUpdate(usermodel);
		}

	}	
	
	/**
	 * 切换当前分数/历史分数tab
	 * @param tabIndex 1为当前分数，其它为历史分数
	 * 
	 */
	private void switchScoreTab(int tabIndex) {
		// Selecting the current tab hands the sentence list to the adapter again, while the other
		// tab only changes the tab styling.
		if (1 == tabIndex) {
			currentScoreTab.setBackgroundResource(R.mipmap.icon_pointread_current_score_select);
			currentScoreTab.getPaint().setFakeBoldText(true);
			
			historyScoreTab.setBackgroundResource(R.mipmap.icon_pointread_history_score_noselect);
			historyScoreTab.getPaint().setFakeBoldText(false);
			
			sentenceAdapter.setSentences(studyData.sentences);
			
			
		} else {
			currentScoreTab.setBackgroundResource(R.mipmap.icon_pointread_current_score_noselect);
			currentScoreTab.getPaint().setFakeBoldText(false);
			
			historyScoreTab.setBackgroundResource(R.mipmap.icon_pointread_history_score_select);
			historyScoreTab.getPaint().setFakeBoldText(true);
			
		}
	}
	
	/**无网络时提示查看历史最高分需联网*/
	private void showHistoryNetworkToast(){		
		if(!isNetworkAvailable(this)){
			ToastUtil.toast("查看历史最高需打开网络哦");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pointread_titlebar_left_img) {//返回
			finishWithResult(-1);
		} else if (id == R.id.pointread_titlebar_rightshare_img) {
			// Share data comes from reportUnitProgress; when it has not arrived yet, a tap
			// requests it instead of sharing.
			if (!CheckUtil.isEmpty(listenShareData)) {
				if (!isNetworkAvailable(this)) {
					ToastUtil.toast("没有联网哦");
				}else {
					// Without a full set of scores a dash is shared in place of the score.
					if (!hasScore) {
						shareListenEntity(0, listenShareData, bookIdText,String.valueOf(userUnitId), 0, "-");
					}else {
						shareListenEntity(0, listenShareData, bookIdText,String.valueOf(userUnitId), 0, String.valueOf(totalScore));
					}
				}
			}else {
				reportUnitProgress();
			}
		}
	}
	
	/**
	 * Returns the chosen sentence position to the caller, or -1 when leaving through back or the
	 * title bar button.
	 */
	private void finishWithResult(int position) {
		Intent intent = new Intent();
		intent.putExtra(AppConstants.PRACTICE_LOAD_FROM_ITEM, position);
		setResult(RESULT_OK, intent);
		finish();
	}

	// 恢复数据
	@Override
	public void onResume() {
		super.onResume();
	}

	// 停止显示
	@Override
	protected void onStop() {
		super.onStop();
	}

	// 暂停
	@Override
	public void onPause() {
		super.onPause();
		// Stops playback when the page leaves the foreground.
		AudioPlayer.releasePlayer();
	}

	// 销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static data so the sentence lists are not kept alive after the page is gone;
		// a configuration change keeps it for the page that replaces this one.
		if (!isChangingConfigurations()) {
			studyData = null;
		}
		System.gc();
	}

	// 按钮监听事件
	@Override
	protected void initTitleBar() {
		findViewById(R.id.pointread_titlebar_left_img).setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithResult(-1);
	}
	


}
