/*
 * Maps one practice section to the practice_sentence table and loads it either from an XML index
 * file under the library home directory or from the database. getXMLSentenceData parses item tags,
 * keeps only items of certain types, and fills each kept item's practiceQuestionXMLs by parsing
 * the question file its url points to. getAllList does the same from stored rows, limited to the
 * logged-in student. The static save helpers write rows through the shared dbTools instance and
 * return true whatever happens.
 */
package com.nordaza.code.model.XML;

import android.util.Xml;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

@Table(name = "practice_sentence")
public class PracticeSentenceXML extends BaseModel {

    @Column(name = "id", isId = true)
    public String id = "";

    @Column(name = "type")
    public String type = "";//小节的type

    @Column(name = "name")
    public String name = "";

    @Column(name = "courseId")
    public String courseId = "";//课程id

    @Column(name = "unitId")
    public String unitId = "";

    @Column(name = "url")
    public String url = "";

    @Column(name = "score")
    public int score = 0;

    @Column(name = "maxscore")
    public int maxscore = 0;

    @Column(name = "createTime")
    public long createTime=0;//创建时间

    @Column(name = "syncTime")
    public long syncTime=0;//同步时间

    @Column(name = "studentId")
    public String studentId = "";//学生id

    public boolean isRoDoStatus=false;
    public boolean isMyAnswer =true;

    /**
     * Both loaders append to this list with addAll; setPracticeQuestionXMLs replaces it outright.
     */
    public List<PracticeQuestionXML> practiceQuestionXMLs=new ArrayList<>();


    @Override
    public String toString() {
        // Covers the annotated columns only; the two flags and the question list are left out.
        return "practice_sentence["+
                "id='"+id+'\''+
                ", type='"+type+'\''+
                ", name='"+name+'\''+
                ", courseId='"+courseId+'\''+
                ", unitId='"+unitId+'\''+
                ", url='"+url+'\''+
                ", studentId='"+studentId+'\''+
                ", score="+score+
                ", maxscore="+maxscore+
                ", createTime="+createTime+
                ", syncTime="+syncTime+
                ']';
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public long getSyncTime() {
        return syncTime;
    }


    public String getStudentId() {
        return studentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    /**
     * Returns null when the file homeDir + groupPath + url does not exist, because the list is
     * created only on the parser's START_DOCUMENT event. groupPath is passed on unchanged, so each
     * item's own url is resolved against the same directory when its questions are parsed. Any
     * exception is printed and ends the parse, and the items collected so far are returned.
     */
    public static List<PracticeSentenceXML> getXMLSentenceData(String groupPath, String url){
        List<PracticeSentenceXML> sentenceXMLs=null;
        PracticeSentenceXML sentenceXML= null;
        try {
            File fileXML = new File(KutingshuoLibrary.getInstance().getHomeDir()+ groupPath+ url);

            if (fileXML.exists()) {
                InputStream in = new FileInputStream(fileXML);
                //创建XmlPullParser解析器
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                int eventType = parser.getEventType();
                while(eventType != XmlPullParser.END_DOCUMENT){
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            sentenceXMLs=new ArrayList<PracticeSentenceXML>();
                            break;
                        case XmlPullParser.START_TAG:
                            switch (parser.getName()) {
                                case "data":
                                    break;
                                case "item":
                                    // getAttributeValue gives null for a missing attribute; a null
                                    // type then makes the switch below throw, which ends the whole
                                    // parse.
                                    sentenceXML=new PracticeSentenceXML();
                                    sentenceXML.setId(parser.getAttributeValue(null,"id"));
                                    sentenceXML.setType(parser.getAttributeValue(null,"type"));
                                    sentenceXML.setName(parser.getAttributeValue(null,"name"));
                                    sentenceXML.setCourseId(parser.getAttributeValue(null,"courseId"));
                                    sentenceXML.setUnitId(parser.getAttributeValue(null,"unitId"));
                                    sentenceXML.setUrl(parser.getAttributeValue(null,"url"));
                                    // Only these ten type codes are kept: an item with type="8" is
                                    // skipped, while type="11" has its questions loaded from its
                                    // url and is then added. If loading the questions throws, this
                                    // item is not added and parsing stops.
                                    switch (sentenceXML.type){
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
                                            sentenceXML.practiceQuestionXMLs.addAll(PracticeQuestionXML.getXMLSentenceData(groupPath, sentenceXML.getUrl()));
                                            sentenceXMLs.add(sentenceXML);
                                            break;
                                        default:
                                            break;
                                    }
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
        }
        return sentenceXMLs;
    }


    /**
     * Tries dbTools.replace first and falls back to save, which calls dbTools.saveOrUpdate, only
     * when replace throws. Errors are only printed, so the result is true in every case.
     */
    public static boolean saveOrUpdate(PracticeSentenceXML unit) {
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(unit);
        } catch (Exception ex) {
            save(unit);
            ex.printStackTrace();
        }
        return true;
    }

    public static boolean save(PracticeSentenceXML unit) {
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(unit);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }


    /**
     * Loads every row whose needUpdate column equals 1 and returns the list size; returns 0 when
     * the query throws.
     */
    public static int getCouseUpdateNum() {
        int number = 0;
        try {
            number = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PracticeSentenceXML.class).where(WhereBuilder.b("needUpdate", "==", 1))).size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Saves each element in turn through saveOrUpdate, which catches its own errors, so one
     * failing row does not stop the rest.
     */
    public static boolean saveOrUpdateList(List<PracticeSentenceXML> list) {
        for (PracticeSentenceXML model:list){
            saveOrUpdate(model);
        }
        return true;
    }

    /**
     * Selects rows matching courseId and the id in Token.getInstance().userMsgModel, then attaches
     * to each row the questions PracticeQuestionXML.getAllList finds for that row's id. Returns
     * null when the query throws; if attaching questions throws, the list is still returned with
     * only the earlier rows filled.
     */
    public static List<PracticeSentenceXML> getAllList(String courseId) {
        List<PracticeSentenceXML> list=null;
        try {
            list= KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(PracticeSentenceXML.class)
                    .where(WhereBuilder.b("courseId", "==",courseId)
                            .and("studentId","==", Token.getInstance().userMsgModel.id)));
            if(!CheckUtil.isEmpty(list)){
                for (int i=0;i<list.size();i++) {
                    list.get(i).practiceQuestionXMLs.addAll( PracticeQuestionXML.getAllList(list.get(i).getId()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getMaxscore() {
        return maxscore;
    }

    public void setMaxscore(int maxscore) {
        this.maxscore = maxscore;
    }

    public List<PracticeQuestionXML> getPracticeQuestionXMLs() {
        return practiceQuestionXMLs;
    }

    public void setPracticeQuestionXMLs(List<PracticeQuestionXML> practiceQuestionXMLs) {
        this.practiceQuestionXMLs = practiceQuestionXMLs;
    }
}
