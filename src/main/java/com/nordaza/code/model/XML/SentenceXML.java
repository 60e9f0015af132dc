/*
 * Holds one sentence of a course unit, loaded from an XML file under the library home directory,
 * together with its score data and a linked NewCourseModel. Both loaders read item attributes into
 * a new SentenceXML and then call createNewCourseModel. That method reuses a stored NewCourseModel
 * for the sentence id or builds a fresh one from the item's ids. Static helpers map a score to one
 * of three color strings or resource ids, with the bands split at 59 and 79.
 */
package com.nordaza.code.model.XML;

import android.util.Xml;

import com.android.volley.db.annotation.Table;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.ktslib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 句子实体类
 *
 */
@Table(name = "sentence")
public class SentenceXML extends BaseModel {
    public int id=0;
    public int unitId=0;
    public int courseId=0;
    public String img="";
    public String img_url="";
    public String display="";
    public String record="";
    public String mp3="";

    public boolean isShowPlayTools=false;
    /**
     * Starts as an empty score object whose isEnd is false; setSentenceScoreXML replaces it.
     */
    public SentenceScoreXML sentenceScoreXML=new SentenceScoreXML(false);
    /**
     * Null until createNewCourseModel, setNewCourseModel or the int constructor sets it.
     */
    public NewCourseModel newCourseModel = null;

    /**
     * Returns at once when a model is already attached. Otherwise it looks one up by this
     * sentence's id and, if none is found, builds one from unitId, courseId, id and
     * NetBookModel.getBookId(). It must run after id, unitId and courseId are set, as both loaders
     * do, or the lookup and the new model use 0.
     */
    public void createNewCourseModel() {
        if (CheckUtil.isEmpty(newCourseModel)) {
            newCourseModel = NewCourseModel.getCouseModel(id);
        } else {
            return;
        }
        if (CheckUtil.isEmpty(newCourseModel)) {
            newCourseModel = new NewCourseModel();
            newCourseModel.unitId = unitId;
            newCourseModel.courseId = courseId;
            newCourseModel.curriculumId = id;
            newCourseModel.bookId = NetBookModel.getBookId();
        }
    }

    public void setSentenceScoreXML(SentenceScoreXML sentenceScoreXML) {
        this.sentenceScoreXML = sentenceScoreXML;
    }

    public SentenceScoreXML getSentenceScoreXML() {
        return sentenceScoreXML;
    }

    public void setShowPlayTools(boolean showPlayTools) {
        isShowPlayTools = showPlayTools;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public NewCourseModel getNewCourseModel() {
        return newCourseModel;
    }

    public void setNewCourseModel(NewCourseModel newCourseModel) {
        this.newCourseModel = newCourseModel;
    }

    public String getImg_url() {
        return img_url;
    }


    @Override
    public boolean CheckCodeMsg() {
        return super.CheckCodeMsg();
    }

    public boolean isShowPlayTools() {
        return isShowPlayTools;
    }

    public SentenceXML(){

    }

    /**
     * The given courseId goes only into the NewCourseModel, and this object's courseId field stays
     * 0. Because a model is already set, a later createNewCourseModel call returns early.
     */
    public SentenceXML(int courseId){
        this.display="read";
        newCourseModel =new NewCourseModel(courseId);
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    /**
     * Returns null when homeDir + mContent does not exist, since the list is created on
     * START_DOCUMENT. Every item attribute read here is required. A missing numeric one makes new
     * Integer(null) throw NumberFormatException, and a missing text one makes new String(null)
     * throw. Either ends the parse and returns the items already added.
     */
    public static List<SentenceXML> getXMLSentenceData(String mContent){
        List<SentenceXML> sentenceXMLs=null;
        SentenceXML sentenceXML= null;
        try {
            File fileXML = new File(KutingshuoLibrary.getInstance().getHomeDir()+mContent);

            if (fileXML.exists()) {
                InputStream in = new FileInputStream(fileXML);
                //创建XmlPullParser解析器
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT){
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            sentenceXMLs=new ArrayList<SentenceXML>();
                            break;
                        case XmlPullParser.START_TAG:
                            switch (parser.getName()) {
                                case "data":
                                    break;
                                case "item":
                                    sentenceXML=new SentenceXML();
                                    sentenceXML.setId(new Integer(parser.getAttributeValue(null,"id")));
                                    sentenceXML.setUnitId(new Integer(parser.getAttributeValue(null,"unitId")));
                                    sentenceXML.setCourseId(new Integer(parser.getAttributeValue(null,"courseId")));
                                    sentenceXML.setImg(new String(parser.getAttributeValue(null, "img")));
                                    sentenceXML.setDisplay(new String(parser.getAttributeValue(null, "display")));
                                    sentenceXML.setRecord(new String(parser.getAttributeValue(null, "record")));
                                    sentenceXML.setMp3(new String(parser.getAttributeValue(null, "mp3")));
                                    // Runs after the setters above, because both the lookup and
                                    // any new model take their ids from them.
                                    sentenceXML.createNewCourseModel();
                                    sentenceXMLs.add(sentenceXML);
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if("item".equals(parser.getName())){

                            }
                            if("data".equals(parser.getName())){

                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sentenceXMLs;
    }

    /**
     * Works like getXMLSentenceData but also reads img_url. If anything throws, the partial result
     * is discarded and the file is parsed again by getXMLSentenceData, which ignores img_url. A
     * file whose items lack img_url therefore still loads, with img_url left at its initial value.
     */
    public static List<SentenceXML> getReadPointXMLSentenceData(String mContent){
        List<SentenceXML> sentenceXMLs=null;
        SentenceXML sentenceXML= null;
        try {
            File fileXML = new File(KutingshuoLibrary.getInstance().getHomeDir()+mContent);

            if (fileXML.exists()) {
                InputStream in = new FileInputStream(fileXML);
                //创建XmlPullParser解析器
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();

                while(eventType != XmlPullParser.END_DOCUMENT){
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            sentenceXMLs=new ArrayList<SentenceXML>();
                            break;
                        case XmlPullParser.START_TAG:
                            switch (parser.getName()) {
                                case "data":
                                    break;
                                case "item":
                                    sentenceXML=new SentenceXML();
                                    sentenceXML.setId(new Integer(parser.getAttributeValue(null,"id")));
                                    sentenceXML.setUnitId(new Integer(parser.getAttributeValue(null,"unitId")));
                                    sentenceXML.setCourseId(new Integer(parser.getAttributeValue(null,"courseId")));
                                    sentenceXML.setImg(new String(parser.getAttributeValue(null,"img")));
                                    sentenceXML.setDisplay(new String(parser.getAttributeValue(null,"display")));
                                    sentenceXML.setRecord(new String(parser.getAttributeValue(null,"record")));
                                    sentenceXML.setMp3(new String(parser.getAttributeValue(null,"mp3")));
                                    sentenceXML.setImg_url(new String(parser.getAttributeValue(null,"img_url")));
                                    sentenceXML.createNewCourseModel();
                                    sentenceXMLs.add(sentenceXML);
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sentenceXMLs=getXMLSentenceData(mContent);
        }
        return sentenceXMLs;
    }

    /**
     * Three bands: 59 or below gives the first string, 60 to 79 the second, and 80 or above the
     * third. For example, 60 and 79 both land in the middle band, and a negative score falls in
     * the first.
     */
    public static String setWorldColor(int score){
        String result;
        if(score<=59) {
            result = "#EA5514";
        }else if(score>=60&&score<=79) {
            result = "#F39800";
        }else {
            result = "#8FC31F";
        }
        return result;
    }

    /**
     * Same bands as setWorldColor; for example 75 returns the _yellow mipmap.
     */
    public static int setReadPointScoreBg(int score){
        int result;
        if(score<=59) {
            result = R.mipmap.study_readpoint_sentence_score_bg_read;
        }else if(score>=60&&score<=79) {
            result = R.mipmap.study_readpoint_sentence_score_bg_yellow;
        }else {
            result = R.mipmap.study_readpoint_sentence_score_bg_blue;
        }
        return result;
    }

    /**
     * Same bands as setWorldColor; for example 80 returns the _blue mipmap.
     */
    public static int setReadPointScoeListBg(int score){
        int result;
        if(score<=59) {
            result =R.mipmap.study_unit_course_list_score_read;
        }else if(score>=60&&score<=79) {
            result = R.mipmap.study_unit_course_list_score_yellow;
        }else {
            result =R.mipmap.study_unit_course_list_score_blue;
        }
        return result;
    }

    /**
     * Same bands as setWorldColor; for example 59 returns the _red_bg drawable.
     */
    public static int setReadPointScoeLayoutBg(int score){
        int result;
        if(score<=59) {
            result = R.drawable.study_shap_unitcourse_red_bg;
        }else if(score>=60&&score<=79) {
            result = R.drawable.study_shap_unitcourse_yellow_bg;
        }else {
            result = R.drawable.study_shap_unitcourse_blue_bg;
        }
        return result;
    }
}
