/*
 * Stores one practice question per row of the practicequestion1 table, alongside unannotated
 * fields that hold answering state. getXMLSentenceData builds questions from an XML file on disk.
 * It keeps only certain types and swaps in the copy already stored for the current user when there
 * is one. The save helpers write rows through the shared dbTools of the KutingshuoLibrary
 * singleton and all return true. The queries filter by id, sentence or the needUpdate flag.
 * getQuestion and the sentence query read the current user's id from Token, so that user must be
 * set before they can find anything.
 */
package com.nordaza.code.model.XML;

import android.util.Xml;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 练习题信息
 */
@Table(name = "practicequestion1")
public class PracticeQuestionXML extends BaseModel {

    /**
     * Primary key taken from the XML id attribute; getQuestion looks rows up by it together with
     * studentId.
     */
    @Column(name = "id" ,isId = true)
    public String id="";   //题的id

    /**
     * Never filled by the XML parser, so a parsed question with no stored copy keeps the empty
     * default. The per-user queries compare this column with the current user's id.
     */
    @Column(name = "studentId")
    public String studentId=""; //用户id

    @Column(name = "type")
    public String type="";

    @Column(name = "name")
    public String name="";   //名字

    @Column(name = "sentenceId")
    public String sentenceId="";//句子id

    @Column(name = "courseId")
    public String courseId="";//所属课程id

    @Column(name = "unitId")
    public String unitId="";//所属单元id

    @Column(name = "bookId")
    public String bookId="";//书的id

    @Column(name = "mp3")
    public String mp3="";   //问题语音

    @Column(name = "record")
    public String record ="";  //问题录音地址

    @Column(name = "answer")
    public String answer="";   //答案

    @Column(name = "question")
    public String question=""; //问题

    /**
     * score defaults to -1 while bestScore defaults to 0, so the two differ on a new object.
     */
    @Column(name = "score")
    public int score=-1;     //得分

    @Column(name = "bestScore")
    public int bestScore=0; //最高得分

    @Column(name = "recordNum")
    public int recordNum=0;

    /**
     * getUploadAllList and getCouseUpdateNum select exactly the rows where this equals 1.
     */
    @Column(name = "needUpdate")
    public int needUpdate=0; //是否需要更新 0  1

    @Column(name = "createTime")
    public long createTime=0; //创建时间

    @Column(name = "syncTime")
    public long syncTime=0;  //同步时间

    @Column(name = "chooseAnswer")
    public String chooseAnswer="";

    @Column(name = "recordmp3")
    public String recordmp3="";

    @Column(name = "clorDisplay")
    public String clorDisplay="";

    @Column(name = "isDo")
    public int isDo=0;  //是否做过题

//    用到本地字段
    public int location=-1;

    public boolean isRoDoStatus=false;

    public boolean isMyAnswer=true;

    public SentenceScoreXML sentenceScoreXML=null;

    public String[]answerList=null;

    /**
     * Both line indices start at -1, which is no valid array position, and the array and score
     * fields above start null. Check them before use.
     */
    public int iLineRightItem=-1;
    public int iLineItem=-1;
    public boolean iChooseLeft=false;
    public boolean iChooseRight=false;

    public String[]chooseResultList=null;

    public String[] chooseAnswerList=null;

    @Override
    public String toString() {
        // Prints every annotated column with string values quoted, but none of the unannotated
        // fields.
        return "practicequestion1" +
                "[id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", courseId='" + courseId + '\'' +
                ", unitId='" + unitId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", mp3='" + mp3 + '\'' +
                ", recordmp3='" + recordmp3 + '\'' +
                ", sentenceId='" + sentenceId + '\'' +
                ", record='" + record + '\'' +
                ", answer='" + answer + '\'' +
                ", chooseAnswer='" + chooseAnswer + '\'' +
                ", question='" + question + '\'' +
                ", studentId='" + studentId + '\'' +
                ", clorDisplay='" + clorDisplay + '\'' +
                ", score=" + score +
                ", bestScore=" + bestScore +
                ", recordNum=" + recordNum +
                ", needUpdate=" + needUpdate +
                ", createTime=" + createTime +
                ", syncTime=" + syncTime +
                ", isDo=" + isDo +
                ']';
    }

    public static List<PracticeQuestionXML> getXMLSentenceData(String bookId, String answer){
        // Stays null if the file is missing or opening it fails. Otherwise the START_DOCUMENT
        // event replaces it with an empty list before any item is read.
        List<PracticeQuestionXML> selectionList=null;
        try {
            // The home dir, bookId and answer are joined with no separator added. For example,
            // home dir "h/", bookId "b1" and answer "q.xml" give "h/b1q.xml".
            File dataFile = new File(KutingshuoLibrary.getInstance().getHomeDir() + bookId+answer);
            if(dataFile.exists()){
                FileInputStream is = new FileInputStream(dataFile);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                // A freshly set-up pull parser reports START_DOCUMENT first, and that event is
                // what creates the list.
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            selectionList = new ArrayList<>();
                            break;

                        case XmlPullParser.START_TAG:
                            // Only "item" tags produce questions; "data" and any other tag name
                            // pass through untouched.
                            switch (parser.getName()){
                                case "data":
                                    break;
                                case "item":
                                    PracticeQuestionXML practiceQuestion = new PracticeQuestionXML();
                                    // A missing attribute comes back null and replaces the
                                    // empty-string default of that field.
                                    practiceQuestion.setMp3(parser.getAttributeValue(null, "mp3"));
                                    practiceQuestion.setRecord(parser.getAttributeValue(null, "record"));
                                    practiceQuestion.setAnswer(parser.getAttributeValue(null, "answer"));
                                    practiceQuestion.setQuestion(parser.getAttributeValue(null, "question"));
                                    practiceQuestion.setType(parser.getAttributeValue(null, "type"));
                                    practiceQuestion.setSentenceId(parser.getAttributeValue(null, "sentenceId"));
                                    practiceQuestion.setCourseId(parser.getAttributeValue(null, "courseId"));
                                    practiceQuestion.setUnitId(parser.getAttributeValue(null, "unitId"));
                                    practiceQuestion.setId(parser.getAttributeValue(null, "id"));

                                    // Keeps only types 1 to 7, 11, 14 and 15; for example, type
                                    // "8" is skipped while type "3" is added. A null type, from an
                                    // item without that attribute, makes this switch throw. That
                                    // ends parsing and returns the items gathered so far.
                                    switch (practiceQuestion.type){
                                        case "1":
                                        case "2":
                                        case "3":
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "7":
                                        case "11":
                                        case "14":
                                        case "15":
                                            // prefer the locally stored copy of the question if there is one
                                            PracticeQuestionXML dbPracticeQuestionXML=  getQuestion(practiceQuestion.id);
                                            // When getQuestion returned a stored row that passes
                                            // CheckUtil's non-empty test, that row replaces the
                                            // parsed object outright. Stored values such as score,
                                            // studentId and bookId then win over the file's
                                            // attributes.
                                            if(!CheckUtil.isEmpty(dbPracticeQuestionXML)){
                                                practiceQuestion=dbPracticeQuestionXML;
                                            }
                                            selectionList.add(practiceQuestion);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                            }
                            break;
                    }
                    // An exception anywhere in this loop is caught below, leaving the list with
                    // whatever it already holds.
                    eventType = parser.next();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return selectionList;
    }

    public static boolean save(PracticeQuestionXML selection){
        try {
            KutingshuoLibrary.getInstance().dbTools.save(selection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even if save threw, since the exception is only printed.
        return true;
    }

    public static boolean saveOrUpdate(PracticeQuestionXML selection){
        try {
            // Tries replace, keyed by id, and falls back to save if it throws. Both failures are
            // only printed, and the result is true either way.
            KutingshuoLibrary.getInstance().dbTools.replace(selection);
        } catch (Exception e) {
            save(selection);
            e.printStackTrace();
        }
        return true;
    }
    public static boolean saveOrUpdateAll(List<PracticeQuestionXML> selectionXML){
        try {
            // Passes the whole list in one replace call; this is also the fallback path used by
            // saveOrUpdateList.
            KutingshuoLibrary.getInstance().dbTools.replace(selectionXML);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    public static boolean saveOrUpdateList(List<PracticeQuestionXML> selectionXML){
        try {
            // Tries replaceAll first and, on any exception, retries the same list through
            // saveOrUpdateAll. A list that fails both times leaves only printed traces.
            KutingshuoLibrary.getInstance().dbTools.replaceAll(selectionXML);
        } catch (Exception e) {
            saveOrUpdateAll(selectionXML);
            e.printStackTrace();
        }
        return true;
    }


    public static PracticeQuestionXML getQuestion(String id){
        PracticeQuestionXML Selection =null;
        try {
            // Matches both the question id and the current user's id from Token, so a stored row
            // with this id that belongs to another user is not returned. If Token has no user
            // model, the resulting exception is caught and null comes back, as for any failing
            // query.
            Selection =  KutingshuoLibrary.getInstance().dbTools.findFirst(Selector.from(PracticeQuestionXML.class).
                    where(WhereBuilder.b("id","==",id).and("studentId","==", Token.getInstance().userMsgModel.id))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Selection;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public static List<PracticeQuestionXML> getAllList(String sentenceId){
        List<PracticeQuestionXML> list =null;
        try {
            // Applies the same user filter as getQuestion to every row of the given sentence;
            // returns null if the query throws.
            list =  KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PracticeQuestionXML.class).
                    where(WhereBuilder.b("sentenceId","==",sentenceId).and("studentId","==",Token.getInstance().userMsgModel.id))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static int getCouseUpdateNum(){
        int num=0;
        try {
            // Counts rows flagged needUpdate 1 for every user, with no studentId filter. Any
            // exception, including one from calling size on a null result, leaves 0.
            num = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PracticeQuestionXML.class).
                    where(WhereBuilder.b("needUpdate","==",1))).size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public static List<PracticeQuestionXML> getUploadAllList(){
        List<PracticeQuestionXML> list =null;
        try {
            // Uses the same needUpdate filter as getCouseUpdateNum, again across all users;
            // returns null if the query throws.
            list =  KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PracticeQuestionXML.class).
                    where(WhereBuilder.b("needUpdate","==",1))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getUnitId() {
        return unitId;
    }

    public SentenceScoreXML getSentenceScoreXML() {
        return sentenceScoreXML;
    }

    public String[] getAnswerList() {
        return answerList;
    }

    public String[] getChooseAnswerList() {
        return chooseAnswerList;
    }

    public String[] getChooseResultList() {
        return chooseResultList;
    }

    public void setiLineRightItem(int iLineRightItem) {
        this.iLineRightItem = iLineRightItem;
    }

    public void setSentenceScoreXML(SentenceScoreXML sentenceScoreXML) {
        this.sentenceScoreXML = sentenceScoreXML;
    }

    public boolean isiChooseLeft() {
        return iChooseLeft;
    }

    public boolean isiChooseRight() {
        return iChooseRight;
    }

    public String getMp3() {
        return mp3;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public void setRecordNum(int recordNum) {
        this.recordNum = recordNum;
    }

    public String getType() {
        return type;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getRecord() {
        return record;
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public String getClorDisplay() {
        return clorDisplay;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setClorDisplay(String clorDisplay) {
        this.clorDisplay = clorDisplay;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setAnswerList(String[] answerList) {
        this.answerList = answerList;
    }

    public void setChooseAnswerList(String[] chooseAnswerList) {
        this.chooseAnswerList = chooseAnswerList;
    }

    public int getiLineItem() {
        return iLineItem;
    }

    public void setChooseResultList(String[] chooseResultList) {
        this.chooseResultList = chooseResultList;
    }

    public int getiLineRightItem() {
        return iLineRightItem;
    }

    public void setiChooseLeft(boolean iChooseLeft) {
        this.iChooseLeft = iChooseLeft;
    }

    public void setiChooseRight(boolean iChooseRight) {
        this.iChooseRight = iChooseRight;
    }

    public void setiLineItem(int iLineItem) {
        this.iLineItem = iLineItem;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRecordmp3(String recordmp3) {
        this.recordmp3 = recordmp3;
    }

    public void setChooseAnswer(String chooseAnswer) {
        this.chooseAnswer = chooseAnswer;
    }

    public String getChooseAnswer() {
        return chooseAnswer;
    }

    public String getRecordmp3() {
        return recordmp3;
    }

    public int getBestScore() {
        return bestScore;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;

    }

    public int getIsDo() {
        return isDo;
    }

    public void setIsDo(int isDo) {
        this.isDo = isDo;
    }

}
