/*
 * Base activity for practice screens: it holds a PracticeModel of sentence groups, each with a
 * list of questions, and static indices select the current sentence and question. A
 * java.util.Timer fires every 100 ms and posts onProgressTick to the activity's thread. Subclasses
 * then call advanceProcess, which compares PracticeModel.currentProcess with maxDuration, stops
 * the recorder near and at the limit, and zero-scores a question that timed out. Lifecycle
 * callbacks persist the model: onStart and onStop stamp and save sentences and changed questions,
 * and onPause counts answered questions into a UserMessageModel. Helpers compare question mp3
 * names to decide which questions share one audio clip.
 */
package com.nordaza.code.activity.practice;

import android.os.Bundle;
import android.os.Handler;

import com.norvovio.libspeechane.Recorder;
import com.nordaza.code.activity.practice.widget.ViewPageGroup;
import com.nordaza.code.activity.practice.widget.ViewPageGroupAdapter;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.XML.PracticeSentenceXML;
import com.nordaza.code.model.XML.SentenceScoreXML;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.AudioPlayer;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;
import com.nordaza.code.util.Log;
import com.nordaza.code.util.PreferencesUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class PracticeBaseActivity extends BaseActivity {

	public PracticeModel practiceModel;

	/**
	 * These indices are static, so every practice activity instance shares them; they start at -1
	 * and advanceProcess reads sentenceIndex and questionIndex.
	 */
	public static int sentenceIndex = -1;
	
	public static int questionIndex = -1;
	
	public static int pageIndex = -1;
	
	public static int lastSentenceIndex = -1;

	protected ViewPageGroup viewPageGroup = null;
	protected ViewPageGroupAdapter viewPageGroupAdapter = null;

	protected boolean enabled = true;

	// 标记当前问题是否为超时录音
	protected boolean isTimeoutRecording = false;

	// 保存正在计时的计时器
	protected Timer timer = null;

	// 用于定时任务的计时器
	protected TimerTask timerTask = new TimerTask() {
		// Runs on the Timer's background thread, so the tick is handed to handler instead of
		// calling onProgressTick directly.
		public void run() {
			// handler is created with the no-argument Handler constructor during construction, so
			// it binds to the constructing thread's looper and onProgressTick runs there.
			handler.post(new Runnable() {
				public void run() { onProgressTick(1); }
			});
		}
	};

	// 计时回调通过此 Handler 投递执行
	protected final Handler handler = new Handler();

	//作答文本
	protected static String answerText = "";
	private boolean firstPass = true;
	private List<UserMessageModel> userMessages = null;
	
	public PracticeBaseActivity(){
		// Each activity gets its own model; the static indices above select into its
		// practiceSentenceXMLs.
		practiceModel = new PracticeModel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Base setup runs first, then HTTP tools are ensured before the recorder is initialised
		// with the library's home and models directories; an exception from the recorder init is
		// caught, so onCreate still completes.
		super.onCreate(savedInstanceState);
		KutingshuoLibrary.getInstance().ensureHttpTools();
		try {
			Recorder.getInstance().init(1.0F,
					KutingshuoLibrary.getInstance().getHomeDir(),
					KutingshuoLibrary.getInstance().getModelsDir());
		} catch (Exception e) {
		}
	}

	protected abstract void onPracticeReady();

	/**
	 * Averages the per-word scores in mArray and scales the result by 10; a word whose position in
	 * the space-separated answerText is "-" is forced to 10 and stored back into the entry.
	 * Example: numbers 6, 8 and a third word answered "-" give (6+8+10)*10/3 = 80 with integer
	 * division. answerText needs at least mArray.size() words. An empty mArray returns 0.
	 */
	protected static int computeScore(SentenceScoreXML sentenceScoreXml) {
		int totalScore = 0;

		if(!CheckUtil.isEmpty(sentenceScoreXml.mArray)) {
			String[] answerArray = answerText.split(" ");

			for(int i = 0; i<sentenceScoreXml.mArray.size(); i++){
				if(answerArray[i].compareTo("-") == 0){
					sentenceScoreXml.mArray.get(i).number = 10;
					totalScore += sentenceScoreXml.mArray.get(i).number;
				}else{
					totalScore += sentenceScoreXml.mArray.get(i).number;
				}
			}
			totalScore = totalScore * 10 / sentenceScoreXml.mArray.size();
		}
		return totalScore;
	}
	
	/**
	 * Resets the shared progress counter and sets the limit, both counted in advanceProcess steps.
	 */
	public static void setMaxDuration(int duration) {
		PracticeModel.currentProcess = 0;
		PracticeModel.maxDuration = duration;
	}

	/**
	 * A fresh Timer is created on each call, but the same timerTask instance is reused;
	 * java.util.Timer throws IllegalStateException if a task that was already scheduled is
	 * scheduled again.
	 */
	protected void startTimer() {
		timer = new Timer();
		setBookType(-1);
		scheduleTimer();
	}

	protected void scheduleTimer(){
		if(!CheckUtil.isEmpty(timer)){
			// First tick after 100 ms, then every 100 ms.
			timer.schedule(timerTask, 100, 100);
		}
	}

	/**
	 * Callback onProgressTick
	 * @param value
	 * This is called regularly by timer, at intervals of 100 milliseconds
	 */ 
	public abstract void onProgressTick(int value);


	/**
	 * 进度加一
	 */
	public static void incrementProcess() {
		// Static counter shared through PracticeModel, not per activity.
		PracticeModel.currentProcess++;
	}

	/**
	 * 检查超时并处理, 未超时时推进进度
	 * @return false为超时
	 * true为继续
	 */
	protected boolean advanceProcess() {
		// Limit reached. Returns false without incrementing, so every later call also returns
		// false until setMaxDuration resets the counter.
		if (PracticeModel.currentProcess >= PracticeModel.maxDuration) {			
			// A question whose recording was cut short by the branch below gets score 0 and an
			// all-zero word breakdown.
			if (isTimeoutRecording) {
				practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex).score = 0;
				practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex).setSentenceScoreXML(buildSentenceScore());
			}
			isTimeoutRecording = false;

			setBookType(41);
			KutingshuoLibrary.stopRecording();
			return false;
		} else if (PracticeModel.currentProcess + 20 >= PracticeModel.maxDuration && getBookType() == 2) {
			// Early stop 20 steps before the limit, but only while the book type is 2. Example:
			// with maxDuration 150, this fires at currentProcess 130. The type then becomes 4, so
			// the branch does not repeat on later ticks.
			KutingshuoLibrary.stopRecording();
			isTimeoutRecording = true;

			setBookType(4);
			// recordmp3 points at "<id>.wav", while the temp recording is copied below as
			// "<id>last.wav" in the same directory.
			practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex).recordmp3 = getRecordPath(practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex)) + getRecordFileName(practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex));
			copyTempRecording(
					getRecordPath(practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex)),
					getLastRecordFileName(practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex)));
		}
		incrementProcess();
		return true;
	}

	//录音路径
	protected String getRecordPath(PracticeQuestionXML practiceQuestionXML){
		// Builds "PATH_DIR + userId/unitId/courseId/". copyTempRecording treats this path as
		// relative to the library home directory.
		return new StringBuilder(PracticeModel.PATH_DIR)
				.append(Token.getInstance().userMsgModel.id)
				.append("/")
				.append(practiceQuestionXML.unitId)
				.append("/")
				.append(practiceQuestionXML.courseId)
				.append("/")
				.toString();
	}
	//录音文件名
	protected String getRecordFileName(PracticeQuestionXML practiceQuestionXML){
		return practiceQuestionXML.id + ".wav";
	}
	//录音文件名
	protected String getLastRecordFileName(PracticeQuestionXML practiceQuestionXML){
		return practiceQuestionXML.id + "last.wav";
	}
	protected SentenceScoreXML buildSentenceScore() {
		String []wordArray = practiceModel.practiceSentenceXMLs.get(sentenceIndex).getPracticeQuestionXMLs().get(questionIndex).getRecord().split(" ");
		int wordCount = wordArray.length;

		SentenceScoreXML sentenceScoreXml = new SentenceScoreXML(true);
		for (int i = 0; i < wordCount; i++) {
			sentenceScoreXml.mArray.add(new SentenceScoreXML.PropertyXML(i, 0));
		}

		return sentenceScoreXml;
	}

	protected void copyTempRecording(String recordPath, String recordFileName) {
		// Source is always homeDir + "temp/__tmp.wav"; the destination directory is homeDir +
		// recordPath.
		FileUtils.CopySdcardFileDir(KutingshuoLibrary.getInstance().getHomeDir() + "temp/" + "__tmp.wav", KutingshuoLibrary.getInstance().getHomeDir() + recordPath, recordFileName);
	}

	@Override
	public void onPause() {
		super.onPause();
		AudioPlayer.releasePlayer();

		// Counts answered questions across all sentences, using a rule that depends on the
		// sentence type.
		int count = 0;
		for(int i = 0; i < practiceModel.getPracticeSentenceXMLs().size(); i++){
			for(int j = 0; j < practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().size(); j++){
				// 类型 "3" 和 "9" 每个句组只计一次
				if(practiceModel.getPracticeSentenceXMLs().get(i).type.compareTo("3") == 0
						|| practiceModel.getPracticeSentenceXMLs().get(i).type.compareTo("9") == 0){
					// For types "3" and "9", firstPass becomes false after the first question
					// whatever its score, so only question 0 of such a sentence can add to the
					// count.
					if(firstPass) {
						if (practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j).score >= 0) {
							count++;
						}
						firstPass = false;
					}
				}else if(practiceModel.getPracticeSentenceXMLs().get(i).type.compareTo("4") == 0){
					// Type "4" counts a question by its isDo flag rather than by its score.
					if(practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j).isDo == 1){
						count++;
					}
				}else{
					if(practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j).score >= 0){
						count++;
					}
				}
			}
			// Reset per sentence, so the once-per-group rule applies to each sentence separately.
			firstPass = true;
		}

		saveDoneCount(count);
		KutingshuoLibrary.closeRecorder();
	}

	/**
	 * Gives every sentence whose createTime is 0 or 1 the current time in seconds, then saves each
	 * sentence.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		long currentTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
		for(int i = 0; i < practiceModel.getPracticeSentenceXMLs().size(); i++){
			if(practiceModel.getPracticeSentenceXMLs().get(i).createTime <= 1){
				practiceModel.getPracticeSentenceXMLs().get(i).createTime = currentTime;
			}
			PracticeSentenceXML.saveOrUpdate(practiceModel.getPracticeSentenceXMLs().get(i));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		long currentTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
		for(int i = 0; i < practiceModel.getPracticeSentenceXMLs().size(); i++){
			if(practiceModel.getPracticeSentenceXMLs().get(i).createTime <= 1){
				practiceModel.getPracticeSentenceXMLs().get(i).createTime = currentTime;
			}else{
				// Sentences that already have a createTime get syncTime updated instead.
				practiceModel.getPracticeSentenceXMLs().get(i).syncTime = currentTime;
			}		
			practiceModel.getPracticeSentenceXMLs().get(i).studentId = Token.getInstance().userMsgModel.id;
			PracticeSentenceXML.saveOrUpdate(practiceModel.getPracticeSentenceXMLs().get(i));
			Log.w("url==getPracticeSentenceXMLs=", "" + practiceModel.getPracticeSentenceXMLs().get(i));
			for(int j = 0; j < practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().size(); j++){
				// Every question gets the current book id as a string, but only those with
				// needUpdate == 1 are timestamped and saved.
				practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j).bookId = NetBookModel.getBookId()+"";
				if(practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j).needUpdate == 1) {
					practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j).createTime = currentTime;
					practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j).studentId = Token.getInstance().userMsgModel.id;
					PracticeQuestionXML.saveOrUpdate(practiceModel.getPracticeSentenceXMLs().get(i).getPracticeQuestionXMLs().get(j));
				}
			}		
		}
		startBackgroundService();
	}
	/**
	 * Looks up the "practice" message record keyed by the logged-in user, book id and starting
	 * sentence id stored in preferences, and stores the done count with the preference total.
	 */
	private void saveDoneCount(int doneCount) {
		String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
		int count = PreferencesUtil.getPreferences(AppConstants.PRACTICE_COUNT, 0);
		int bookId = PreferencesUtil.getPreferences(AppConstants.PRACTICE_ID, 0);
		int start = PreferencesUtil.getPreferences(AppConstants.PRACTICE_SENTENCE_ID, 0);
		userMessages = UserMessageModel.getAllList(userId, bookId, start, "practice");
		// Read before any save, so a new record below gets id size + 1; with 7 existing records
		// the new one is 8.
		int size = UserMessageModel.getAllListSize();
		if(!CheckUtil.isEmpty(userMessages) && userMessages.size()>0){
			// Only the first matching record is updated, and it is written only when either count
			// differs.
			if(!(userMessages.get(0).count == doneCount && userMessages.get(0).sumcount == count)) {
				userMessages.get(0).count = doneCount;
				userMessages.get(0).sumcount = count;
				UserMessageModel.saveOrUpdateList(userMessages);
			}
		}else{
			UserMessageModel userMessageModel = new UserMessageModel(++size, userId, bookId, start, doneCount, count, 0, 0, "practice");
			UserMessageModel.save(userMessageModel);
		}
	}

	/**
	 * Types "3" and "9" keep one answer flag for the whole sentence; other types keep one per
	 * question.
	 */
	public void toggleAnswer(int curSentenceIndex, int curQuestionIndex) {
		
		if (getSentence(curSentenceIndex).type.compareTo("3") == 0 ||
				getSentence(curSentenceIndex).type.compareTo("9") == 0) {
			getSentence(curSentenceIndex).isMyAnswer = !getSentence(curSentenceIndex).isMyAnswer;
		} else {
			getQuestion(curSentenceIndex, curQuestionIndex).isMyAnswer = !getQuestion(curSentenceIndex, curQuestionIndex).isMyAnswer;
		}
	}
	
	/**
	 * Returns null when either index is at or past its list size; negative indices are not
	 * checked.
	 */
	public PracticeQuestionXML getQuestion(int curSentenceIndex, int curQuestionIndex) {
		if (curSentenceIndex < practiceModel.practiceSentenceXMLs.size() &&		
				curQuestionIndex < practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().size()) {
			return practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(curQuestionIndex);
		}
		
		return null;
	}
	
	public PracticeSentenceXML getSentence(int curSentenceIndex) {
		return practiceModel.practiceSentenceXMLs.get(curSentenceIndex);
	}
	
	/**
	 * True when both questions share audio (isSharedAudio) and their mp3 names are both empty, or
	 * the lower-indexed one has an mp3 and the higher-indexed one has none. Example: mp3 ["a", ""]
	 * with indices 0 and 1 returns true.
	 */
	public boolean canMerge(int curSentenceIndex, int curQuestionIndex, int presentQuestionIndex) {
		if (curSentenceIndex < practiceModel.practiceSentenceXMLs.size() && 
				curSentenceIndex < practiceModel.practiceSentenceXMLs.size()) {
			
			String curQuestionFileName = practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(curQuestionIndex).getMp3();
			String presentQuestionFileName = practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(presentQuestionIndex).getMp3();
			
			if (CheckUtil.isEmpty(curQuestionFileName) && CheckUtil.isEmpty(presentQuestionFileName) && 
					isSharedAudio(curSentenceIndex, curQuestionIndex) && isSharedAudio(curSentenceIndex, presentQuestionIndex)) {
				return true;
			}
			
			// Whichever index is larger must be the one without its own mp3.
			if (curQuestionIndex > presentQuestionIndex) {
				if (CheckUtil.isEmpty(curQuestionFileName) && !CheckUtil.isEmpty(presentQuestionFileName) &&
						isSharedAudio(curSentenceIndex, curQuestionIndex) && isSharedAudio(curSentenceIndex, presentQuestionIndex)) {
					return true;
				}								
			} else {
				if (!CheckUtil.isEmpty(curQuestionFileName) && CheckUtil.isEmpty(presentQuestionFileName) && 
						isSharedAudio(curSentenceIndex, curQuestionIndex) && isSharedAudio(curSentenceIndex, presentQuestionIndex)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * An empty mp3 counts as shared when some earlier question in the sentence has one. A
	 * non-empty mp3 counts as shared when the next question has no mp3 or has the same one. The
	 * last question with its own mp3 returns false.
	 */
	public boolean isSharedAudio(int curSentenceIndex, int curQuestionIndex) {	
		if (curSentenceIndex >= practiceModel.practiceSentenceXMLs.size()) {
			return false;
		}
		
		String mp3 = practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(curQuestionIndex).getMp3();
		if (CheckUtil.isEmpty(mp3)) {			
			// Starts at curQuestionIndex itself, which is known to be empty, so in effect only
			// earlier questions are checked.
			for (int i = curQuestionIndex; i >= 0; i--) {
				if (!CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(i).getMp3())) {					
					return true;
				}
			}			
			return false;
		} else {
			if (curQuestionIndex + 1 < practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().size()) {			
				if (!CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(curQuestionIndex + 1).getMp3())) {
					return mp3.equals(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(curQuestionIndex + 1).getMp3());
				} else {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the index of the question that carries this question's audio. With an empty mp3,
	 * that is the nearest earlier question with any mp3: ["a", "b", ""] at index 2 gives 1. With
	 * its own mp3, it is the first question with the same name: ["a", "a", "b"] at index 1 gives
	 * 0.
	 */
	public int findAudioOwnerIndex(int curSentenceIndex, int curQuestionIndex) {	
		if (CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs) || curSentenceIndex >= practiceModel.practiceSentenceXMLs.size()) {
			// Failure is reported as the negated question index; for index 0 that is 0, the same
			// as a real owner at index 0.
			return -curQuestionIndex;
		}

		if (!CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs()) && curQuestionIndex < practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().size()) {			
			String mp3 = practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(curQuestionIndex).getMp3();
						
			if (CheckUtil.isEmpty(mp3)) {			
				for (int i = curQuestionIndex; i >= 0; i--) {				
					if (!CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(i).getMp3())) {					
						return i;
					}
				}
				
				return -curQuestionIndex;
			} else {		
				// The scan reaches curQuestionIndex at the latest, where the mp3 equals itself, so
				// a question with its own mp3 always finds an owner.
				for (int i = 0; i < practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().size(); i++) {
					if (mp3.equals(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(i).getMp3())) {
						return i;	
					} else {
						if (i == curQuestionIndex) {
							return i;
						}
					}
				}
			}
		} else {
			return -curQuestionIndex;
		}
		
		return -curQuestionIndex;			
	}
	
	/**
	 * True when some later question has a non-empty mp3 that differs from the first question's
	 * mp3; empty names are skipped. The sentence must have at least one question, since index 0 is
	 * read without a size check.
	 */
	public boolean hasDistinctAudio(int curSentenceIndex) {
		if (curSentenceIndex >= practiceModel.practiceSentenceXMLs.size()) {
			return false;
		}
		
		String mp3 = practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(0).getMp3();
		if (practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().size() > 1) {
			for (int i = 1; i < practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().size(); i++) {
				if (!(mp3.equals(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(i).getMp3()))) {
					if (CheckUtil.isEmpty(practiceModel.practiceSentenceXMLs.get(curSentenceIndex).getPracticeQuestionXMLs().get(i).getMp3())) {
						continue;
					}
					return i >= 1; 
				}
			}			
			
		} else {
			return false;
		}
			
		return false;
	}
	
}
