/*
 * Holds the sentence data for a practice unit and stamps timing on the current question. Static
 * fields are shared by every instance, so changing PATH_DIR through setPathDir affects all later
 * loads. loadPracticeData fills the sentence list from PATH_DIR and a unit id, and
 * setPracticeItemTime then reads PracticeBaseActivity's static sentence and question indices to
 * find the question to stamp.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.activity.practice.PracticeBaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.BookDB.PracticeUnitModel;
import com.nordaza.code.model.XML.PracticeSentenceXML;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class PracticeModel extends BaseModel {
	
	/**
	 * Static, so this value and the two below are shared across all instances rather than kept per
	 * model.
	 */
	public static int isMyAnswer = 0;
	
	public static int currentProcess = 0;	//当前进度
	
	public static int maxDuration = 0;
	
	/**
	 * Static and changed by setPathDir, so every instance reads from whatever folder was set last.
	 */
	public static String PATH_DIR = "curriculum_8_book_69_exercise_unit_267/";
	public List<PracticeUnitModel> practiceUnitModels = new ArrayList<PracticeUnitModel>();
	public List<PracticeSentenceXML> practiceSentenceXMLs = new ArrayList<PracticeSentenceXML>();
	public String bookId = "";
	
	/**
	 * 加载文件数据
	 */
	public void loadPracticeData(String bookId,String unitId){
		// After this clear the next check always sees an empty list, so the data is reloaded on
		// every call that passes a non-empty unitId.
		if(!CheckUtil.isEmpty(practiceSentenceXMLs)){
			practiceSentenceXMLs.clear();
		}
		if( CheckUtil.isEmpty(practiceSentenceXMLs) && !CheckUtil.isEmpty(unitId)){//---句子
			// Replaces the list object instead of filling it, so references to the old list keep
			// the cleared contents.
			practiceSentenceXMLs = PracticeSentenceXML.getXMLSentenceData(PATH_DIR,unitId);
		}
		
	}
	/**
	 * 获取音频、文本XML
	 * @return
     */
	public List<PracticeSentenceXML> getPracticeSentenceXMLs() {
		return practiceSentenceXMLs;
	}
	/**
	 * 设置音频、文本XML
	 */
	public void setPracticeSentenceXMLs(List<PracticeSentenceXML> practiceSentenceXMLs) {
		this.practiceSentenceXMLs = practiceSentenceXMLs;
	}

	public List<PracticeUnitModel> getPracticeUnitModels() {
		return practiceUnitModels;
	}

	public void setPracticeUnitModels(List<PracticeUnitModel> practiceUnitModels) {
		this.practiceUnitModels = practiceUnitModels;
	}
	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getPathDir() {
		return PATH_DIR;
	}

	/**
	 * 设置本地路径
	 * @param path
     */
	public void setPathDir(String path) {
		PATH_DIR = path;
	}

	/**
	 * Both indices must be non-negative and within the list sizes; out-of-range values make get
	 * throw, and nothing here catches it. The first call on a question with createTime 0 stores
	 * the current seconds in createTime. A later call sees a value above 1 and writes syncTime
	 * instead. The result is false in every case.
	 */
	public boolean setPracticeItemTime() {
		
		if(PracticeBaseActivity.sentenceIndex >= 0 && PracticeBaseActivity.questionIndex >= 0 && !CheckUtil.isEmpty(practiceSentenceXMLs)
				&& !CheckUtil.isEmpty(practiceSentenceXMLs.get(PracticeBaseActivity.sentenceIndex).getPracticeQuestionXMLs().get(PracticeBaseActivity.questionIndex))){
			float startTime = practiceSentenceXMLs.get(PracticeBaseActivity.sentenceIndex).getPracticeQuestionXMLs().get(PracticeBaseActivity.questionIndex).createTime;
			if(startTime>1){
				practiceSentenceXMLs.get(PracticeBaseActivity.sentenceIndex).getPracticeQuestionXMLs().get(PracticeBaseActivity.questionIndex).syncTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
			}else{
				practiceSentenceXMLs.get(PracticeBaseActivity.sentenceIndex).getPracticeQuestionXMLs().get(PracticeBaseActivity.questionIndex).createTime = KutingshuoLibrary.getInstance().currentTimeSeconds();
			}
		}
		return false;
	}
}
