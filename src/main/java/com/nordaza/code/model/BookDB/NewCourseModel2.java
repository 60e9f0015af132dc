/*
 * Maps one row of the course_score_log2 table, a per-student score record for a course item, and
 * wraps the shared database handle in static helpers that query, insert, replace and delete such
 * rows. Reads are filtered either by courseId plus the student id of the current Token login, or
 * by the needUpdate and isread flags. Data arriving as strings in the inner ScoreList is parsed
 * into a row by the ScoreList constructor. Each helper catches and prints its own exceptions, so
 * failures show up only as a null list, a count of 0, or a true return that says nothing about
 * success.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "course_score_log2")
public class NewCourseModel2 extends BaseModel {
	/**
	 * Primary key column; the ScoreList constructor fills it from sentenceId, not from courseId.
	 */
	@Column(isId = true, name = "id")
	public int id=0;
	@Column(name = "curriculumId")
	public int curriculumId=0;
	@Column(name = "bookId")
	public int bookId=0;
	@Column(name = "unitId")
	public int unitId=0;
	@Column(name = "courseId")
	public int courseId=0;
	/**
	 * Defaults to -1, matching the ScoreList default, so a row built without a score holds -1
	 * rather than 0.
	 */
	@Column(name = "score")
	public int score=-1;

	@Column(name = "bestScore")
	public int bestScore=0;
	@Column(name = "listen")
	public int listen=0;
	@Column(name = "progress")
	public int progress=0;
	@Column(name = "record")
	public int record=0;
	/**
	 * Compared against the current Token user id in getCouseModel and getCouseList, so rows stored
	 * under any other id never appear in those results.
	 */
	@Column(name = "studentId")
	public String studentId="";
	@Column(name = "createTime")
	public long createTime=0;
	@Column(name = "syncTime")
	public long syncTime=0;
	@Column(name = "clorDisplay")
	public String clorDisplay="";
	@Column(name = "topimage")
	public String topimage="";
	@Column(name = "centerimg")
	public String centerimg="";
	@Column(name = "recordmp3")
	public String recordmp3="";
	@Column(name = "bestrecordmp3")
	public String bestrecordmp3="";
	/**
	 * Only the value 1 is matched by getAllCouseUpdateList and getCouseUpdateNum; any other value
	 * keeps a row out of both.
	 */
	@Column(name = "needUpdate")
	public int needUpdate=0;
	@Column(name = "isread")
	public int isread=0;

	public NewCourseModel2() {

	}

	/**
	 * The argument is ignored; every field keeps its declared default, exactly as with the no-arg
	 * constructor.
	 */
	public NewCourseModel2(int unused) {

	}

	/**
	 * Parses the string fields of a ScoreList into this row and stamps it with the current Token
	 * user id. An empty courseId or sentenceId is first rewritten to "0" on the passed object
	 * itself, so the caller sees that change; e.g. sentenceId "" becomes "0" and id ends up 0.
	 * score, listen, record and created get no such check, so an empty or non-numeric value in any
	 * of them throws NumberFormatException out of this constructor.
	 */
	public NewCourseModel2(ScoreList scoreList) {
		if(CheckUtil.isEmpty(scoreList.courseId)){
			scoreList.courseId="0";
		}
		if(CheckUtil.isEmpty(scoreList.sentenceId)){
			scoreList.sentenceId="0";
		}
		id=new Integer(scoreList.sentenceId);
		score=new Integer(scoreList.score);
		listen=new Integer(scoreList.listen);
		record=new Integer(scoreList.record);
		studentId = Token.getInstance().userMsgModel.id;
		createTime = new Long(scoreList.created);
		courseId=new Integer(scoreList.courseId);
	}

	/**
	 * Inner, non-static class, so creating one needs an enclosing NewCourseModel2 instance; every
	 * value is a string, and data holds nested records of the same shape.
	 */
	public class ScoreList extends BaseModel {

		public String sentenceId = "";
		public String score = "-1";
		public String created = "-1";
		public String listen = "-1";
		public String record = "-1";
        public String courseId="-1";
		public List<ScoreList> data = new ArrayList<ScoreList>();

		public ScoreList() {

		}

	}

	@Override
	public String toString() {
		return "course_score_log2 [" +
				"id=" + id +
				", curriculumId=" + curriculumId +
				", bookId=" + bookId +
				", unitId=" + unitId +
				", courseId=" + courseId +
				", listen=" + listen +
				", record=" + record +
				", score= " + score +
				", bestScore=" + bestScore +
				", createTime=" + createTime +
				", progress=" + progress +
				", syncTime=" + syncTime +
				", studentId='" + studentId + '\'' +
				", clorDisplay='" + clorDisplay + '\'' +
				", topimage='" + topimage + '\'' +
				", centerimg='" + centerimg + '\'' +
				", bestrecordmp3='" + bestrecordmp3 + '\'' +
				", recordmp3='" + recordmp3 + '\'' +
				", needUpdate=" + needUpdate +
				", isread=" + isread +
				']';
	}

	/**
	 * Returns the first row for this course and the logged-in student, or null when none matches
	 * or the query throws; which row comes first when several match is left to the database.
	 */
	public static NewCourseModel2 getCouseModel(int courseId) {
		NewCourseModel2 model = null;
		try {
			model = KutingshuoLibrary.getInstance().dbTools.findFirst(Selector.from(NewCourseModel2.class).where(WhereBuilder.b("courseId", "==", courseId).and("studentId", "==",Token.getInstance().userMsgModel.id)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	/**
	 * Reads every row of every student through the shared handle; null comes back if the query
	 * throws.
	 */
	public static List<NewCourseModel2> getAllList() {
		List<NewCourseModel2> list = null;
		try {
			list = KutingshuoLibrary.getInstance().dbTools.findAll(NewCourseModel2.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same as getAllList() but runs against the given handle instead of the one held by
	 * KutingshuoLibrary.
	 */
	public static List<NewCourseModel2> getAllList(DbTools dbTools) {
		List<NewCourseModel2> list = null;
		try {
			list = dbTools.findAll(NewCourseModel2.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Records flagged for update with the given read state. */
	public static List<NewCourseModel2> getAllCouseUpdateList(int isread) {
		List<NewCourseModel2> list = null;
		try {
			list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel2.class).where(WhereBuilder.b("needUpdate", "==", 1).and("isread", "==", isread)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Counts rows with needUpdate equal to 1 across all students and read states; any exception
	 * inside the try, including from calling size() on the result, leaves the count at 0.
	 */
	public static int getCouseUpdateNum() {
		List<NewCourseModel2> list = null;
		int size=0;
		try {
			list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel2.class).where(WhereBuilder.b("needUpdate", "==", 1)));
			size=list.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	/**
	 * List form of getCouseModel: all rows for this course and the logged-in student, or null if
	 * the query throws.
	 */
	public static List<NewCourseModel2> getCouseList(int couseid) {
		List<NewCourseModel2> list = null;
		try {
			list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewCourseModel2.class).where(WhereBuilder.b("courseId", "==", couseid).and("studentId", "==",Token.getInstance().userMsgModel.id)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Plain insert with no fallback; it returns true even when the insert throws, so callers
	 * cannot detect failure from the result.
	 */
	public static boolean save1(NewCourseModel2 course_score_log) {
		try {
			KutingshuoLibrary.getInstance().dbTools.save(course_score_log);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	/**
	 * Tries saveOrUpdate first and falls back to the plain insert in save1 only when that throws;
	 * the exception is printed after the fallback has run.
	 */
	public static boolean save(NewCourseModel2 course_score_log) {
		try {
			KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(course_score_log);
		} catch (Exception e) {
			save1(course_score_log);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Deletes every row sharing this record's curriculumId and studentId, then writes it with
	 * replace, falling back to save (and from there to save1) if replace throws. A failed delete
	 * is printed and ignored, so the write still runs. With curriculumId left at its default 0,
	 * this first removes all of that student's rows whose curriculumId is 0.
	 */
	public static boolean saveOrUpdate(NewCourseModel2 course_score_log) {
		try {
			KutingshuoLibrary.getInstance().dbTools.delete(NewCourseModel2.class,WhereBuilder.b("curriculumId", "==", course_score_log.curriculumId).and("studentId", "==",course_score_log.studentId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			KutingshuoLibrary.getInstance().dbTools.replace(course_score_log);
		} catch (Exception e) {
			save(course_score_log);
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Empties the whole table on the given handle, for all students, and returns true even if that
	 * throws.
	 */
	public static boolean deleteAll(DbTools dbTools) {
		try {
			dbTools.deleteAll(NewCourseModel2.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void setIsread(int isread) {
		this.isread = isread;
	}
	public int getIsread() {
		return isread;
	}
	public void setRecordmp3(String recordmp3) {
		this.recordmp3 = recordmp3;
	}
	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}
	
	public String getRecordmp3() {
		return recordmp3;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	/**
	 * @param progress the progress to set
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}
	/**
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}
	public String getClorDisplay() {
		return clorDisplay;
	}

	public void setClorDisplay(String clorDisplay) {
		this.clorDisplay = clorDisplay;
	}

	public void setBestrecordmp3(String bestrecordmp3) {
		this.bestrecordmp3 = bestrecordmp3;
	}
	public String getBestrecordmp3() {
		return bestrecordmp3;
	}
	public void setUnitId(int unitId) {
		this.unitId = unitId;
	}
	public void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setCurriculumId(int curriculumId) {
		this.curriculumId = curriculumId;
	}
	public void setListen(int listen) {
		this.listen = listen;
	}
	public void setRecord(int record) {
		this.record = record;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(int score) {
		this.score = score;
	}

	public int getCourseId() {
		return courseId;
	}

	public int getCurriculumId() {
		return curriculumId;
	}

	public int getBestScore() {
		return bestScore;
	}

	public int getBookId() {
		return bookId;
	}

	public int getListen() {
		return listen;
	}

	public int getRecord() {
		return record;
	}

	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	public int getUnitId() {
		return unitId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public String getCenterimg() {
		return centerimg;
	}

	public String getTopimage() {
		return topimage;
	}

	public void setCenterimg(String centerimg) {
		this.centerimg = centerimg;
	}

	public void setTopimage(String topimage) {
		this.topimage = topimage;
	}
}
