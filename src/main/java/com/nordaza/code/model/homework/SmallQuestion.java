/*
 * Stores one sub-question per student and homework as a row of the smallquestion table, with
 * static helpers that query, count, save and delete rows by student, homework, parent question and
 * the iswrong flag, printing and swallowing database errors. Instance methods first parse the JSON
 * held in question, answer and choose into per-type helper objects through getQuestionJson,
 * getAnserJson and getChooseJson, keyed by a type code from "1" to "6". The remaining readers then
 * work on those parsed objects to grade the user answer, count and label options A to G, choose a
 * layout, and list question and option images not yet on disk. The parse calls must come first;
 * until then the readers only see the helpers' initial null values.
 */
package com.nordaza.code.model.homework;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.activity.homework.HomeWorkActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.FileListModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小题数据
 */
@Table(name = "smallquestion")
public class SmallQuestion extends BaseModel {
    /**
     * Raw option JSON; getChooseJson turns it into smallQChoose for type codes "1" and "3" only.
     */
    @Column(name = "choose")
    private String choose;  //出题
    @Column(name = "horder")
    private String horder;
    @Column(name = "status")
    private String status;  //0:正常 1:删除
    @Column(name = "audio")
    private String audio;
    @Column(name = "score")
    private String score; //分数
    /**
     * Values used in this class are 0 for normal rows, 1 for wrong-question rows and 2, queried by
     * getWrongAllListTypeTwo. A normal row and a wrong-question row can coexist for the same
     * smallid, because saveOrUpdate includes this flag in its delete filter.
     */
    @Column(name = "iswrong")
    private int iswrong = 0;  //0:正常 1:错题
    public List<String> chooseItem = new ArrayList<String>();
    @Column(name = "studentId")
    public String studentId = "";  //学生id
    @Column(name = "workid")
    public String workid = "";  //作业id
    /**
     * Generated on insert and separate from the server id in smallid; no lookup in this class
     * filters by this key.
     */
    @Column(name = "id", autoGen = true, isId = true)
    private int id = 0;  //主键自增
    @Column(name = "smallid")
    private String smallid = ""; //服务器id
    @Column(name = "question_id")
    private String question_id = ""; //父类id
    @Column(name = "question")
    private String question = ""; //题目
    @Column(name = "answer")
    private String answer = ""; //答案
    @Column(name = "useranswer")
    private String useranswer = ""; //用户答案
    @Column(name = "image")
    private String image = "";
    /**
     * getIsDo reads any nonzero value as done, while getDoWorkNum counts only rows where isdo
     * equals exactly 1.
     */
    @Column(name = "isdo")
    private int isdo = 0; //0:未做 1:做了
    @Column(name = "istrue")
    private String istrue = "0"; //是否正确 ：1-正确，0-不正确
    /**
     * Set to 1 by getQuestionJson for codes "1" and "3" when the parsed content contains a slash;
     * nothing in this class sets it back to 0.
     */
    @Column(name = "isarrange")
    private int isarrange = 0; // 0:正常 1:题干中含有"/"

    private int parentPosition = 0;
    private int smallIndex = 0;//每个小题序号

    /**
     * Cache for getSmallQChooseNum: once it holds 1 or more, that value is returned without
     * recounting, so a changed option set needs setiSmallQNum(0) to be counted again.
     */
    public int iSmallQNum = 0;//小题中选项数量 0-7

    //4分段排序
    private SmallQuestionType4 smallQuestionType4 = null;//小题题干
    //1256
    private SmallQuestionType1256 smallQuestionType1256 = null;//小题题干

    /**
     * Filled by getAnserJson for code "1" by splitting the answer on ",,".
     */
    private String[] answerListType1 = null;

    /**
     * Filled by getAnserJson for code "4" from the answer JSON.
     */
    private SmallAnswerType4 smallAnswerType4 = null;

    /**
     * Parsed options A to G; every getSmallQChoose* reader, getIsImgLayout and
     * getChooseImgSourceList depend on it.
     */
    private SmallChoose13 smallQChoose = null;

    @Override
    public String toString() {
        // Lists the stored columns except isarrange; parsed helpers, chooseItem and the runtime
        // indexes are left out.
        return "smallquestion{" +
                "id=" + id +
                ",isdo=" + isdo +
                ",iswrong=" + iswrong +
                ",smallid='" + smallid + '\'' +
                ",studentId='" + studentId + '\'' +
                ",workid='" + workid + '\'' +
                ",question_id='" + question_id + '\'' +
                ",choose='" + choose + '\'' +
                ",answer='" + answer + '\'' +
                ",score='" + score + '\'' +
                ",horder='" + horder + '\'' +
                ",status='" + status + '\'' +
                ",audio='" + audio + '\'' +
                ",image='" + image + '\'' +
                ",useranswer='" + useranswer + '\'' +
                ",istrue='" + istrue + '\'' +
                ",question='" + question + '\'' +
                '}';
    }

    public boolean getIsDo() {
        return isdo != 0;
    }

    public static List<SmallQuestion> getWrongAllList(String workId, String questionid, String userId) {
        // Stays null when the query throws, so callers must handle null as well as an empty list.
        List<SmallQuestion> smallQuestionList = null;
        try {
            // Selects the given student's rows for one parent question in one homework whose
            // iswrong flag is 1.
            smallQuestionList = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(SmallQuestion.class).where(WhereBuilder.b("studentId", "==", userId).and("question_id", "==", questionid).and("workid", "==", workId).and("iswrong", "==", 1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smallQuestionList;
    }

    /**iswrong为2的小题*/
    public static List<SmallQuestion> getWrongAllListTypeTwo(String workId, String questionid, String userId) {
        List<SmallQuestion> smallQuestionList = null;
        try {
            // Same filter as the three-argument getWrongAllList, but matching iswrong 2 instead of
            // 1.
            smallQuestionList = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(SmallQuestion.class).where(WhereBuilder.b("studentId", "==", userId).and("question_id", "==", questionid).and("workid", "==", workId).and("iswrong", "==", 2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smallQuestionList;
    }

    /**做了的作业的题数*/
    public static int getDoWorkNum(String workId) {
        int num = 0;
        try {
            // Counts rows of the logged-in user from Token for this homework with isdo 1 and
            // iswrong 0, so wrong-question copies are excluded; the handler also covers a failing
            // size() call, and every failure yields 0.
            num = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(SmallQuestion.class).where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id).and("workid", "==", workId).and("isdo", "==", 1).and("iswrong", "==", 0))).size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    public static SmallQuestion getSmallQuestion(String studentId, String smallQuestionId) {
        SmallQuestion smallQuestion = null;

        try {
            // Searches normal rows only, so a wrong-question copy with the same smallid is never
            // returned; null when the lookup throws.
            smallQuestion = KutingshuoLibrary.getInstance().dbTools.findFirst(Selector.from(SmallQuestion.class).where(WhereBuilder.b("studentId", "==", studentId).and("smallid", "==", smallQuestionId).and("iswrong", "==", 0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smallQuestion;
    }


    public static List<SmallQuestion> getAllList(String workId, String questionid, String userId) {
        List<SmallQuestion> smallQuestionList = null;
        try {

            // Normal-row counterpart of getWrongAllList: same student, parent question and
            // homework filters with iswrong 0.
            smallQuestionList = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(SmallQuestion.class).where(WhereBuilder.b("studentId", "==", userId).and("question_id", "==", questionid).and("workid", "==", workId).and("iswrong", "==", 0)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return smallQuestionList;
    }

    public static List<SmallQuestion> getAllList() {
        List<SmallQuestion> smallQuestionList = null;
        try {

            // No student or homework filter: every normal row in the table, across all users.
            smallQuestionList = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(SmallQuestion.class).where(WhereBuilder.b("iswrong", "==", 0)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return smallQuestionList;
    }

    public static List<SmallQuestion> getWrongAllList() {
        List<SmallQuestion> smallQuestionList = null;
        try {

            // Every row with iswrong 1, for all users and all homework.
            smallQuestionList = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(SmallQuestion.class).where(WhereBuilder.b("iswrong", "==", 1)));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return smallQuestionList;
    }


    public static int getAllListCount() {
        // Builds on the unfiltered getAllList, so the count spans all students; a null or empty
        // result gives 0.
        List<SmallQuestion> smallQuestionList = getAllList();
        int smallNum = 0;
        if (!CheckUtil.isEmpty(smallQuestionList)) {
            smallNum = smallQuestionList.size();
        }
        return smallNum;
    }

    public static boolean save1(SmallQuestion smallQuestion) {

        try {

            // Plain insert with no update path; errors are printed and swallowed.
            KutingshuoLibrary.getInstance().dbTools.save(smallQuestion);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true whether or not the save succeeded, so the result cannot signal failure.
        return true;
    }

    public static boolean save(SmallQuestion smallQuestion) {

        try {

            // If saveOrUpdate throws, save1 is tried as a fallback; true is returned either way.
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(smallQuestion);

        } catch (Exception e) {
            save1(smallQuestion);
            e.printStackTrace();

        }
        return true;
    }

    public static boolean saveOrUpdate(SmallQuestion smallQuestion) {
        try {
            try {
                // Removes earlier rows with the same smallid, student, homework and iswrong, so a
                // fresh object whose generated id is still 0 does not end up stored beside an
                // older copy of the same sub-question; a failing delete is only printed and the
                // replace still runs.
                KutingshuoLibrary.getInstance().dbTools.delete(SmallQuestion.class, WhereBuilder.b("smallid", "==", smallQuestion.getSmallid()).and("studentId", "==", smallQuestion.getStudentId()).and("workid", "==", smallQuestion.getWorkid()).and("iswrong", "==", smallQuestion.getIswrong()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The delete has to come first: run afterwards, its filter would match and remove the
            // row just written.
            KutingshuoLibrary.getInstance().dbTools.replace(smallQuestion);

        } catch (Exception e) {
            // If replace throws, the chain falls back to save, which in turn falls back to save1.
            save(smallQuestion);
            e.printStackTrace();
        }
        return true;
    }

    public static void delErrorSmallQuestion(int isWrong) {
        try {
            // Deletes every row of the logged-in user with the given flag across all homework;
            // only DbException is caught here.
            KutingshuoLibrary.getInstance().dbTools.delete(SmallQuestion.class, WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.getId()).and("iswrong", "==", isWrong));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 错题(1)/正常题(0)
     */
    public int getIswrong() {
        return iswrong;
    }

    public void setIswrong(int iswrong) {
        this.iswrong = iswrong;
    }

    public int getSmallIndex() {
        return smallIndex;
    }

    public void setSmallIndex(int smallIndex) {
        this.smallIndex = smallIndex;
    }

    public List<String> getChooseItem() {
        return chooseItem;
    }

    public void setChooseItem(List<String> chooseItem) {
        this.chooseItem = chooseItem;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSmallid() {
        return smallid;
    }

    public void setSmallid(String smallid) {
        this.smallid = smallid;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * 选择题选择:json格式
     */
    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean getIsDemo() {
        // True when no answer is stored; getIsChooseRight and getIsTFRight treat such a question
        // as answered correctly.
        return CheckUtil.isEmpty(answer);
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getHorder() {
        return horder;
    }

    public void setHorder(String horder) {
        this.horder = horder;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SmallChoose13 getSmallQChoose() {
        return smallQChoose;
    }

    /**答案结果*/
    public boolean getisRight() {
        // Exact, case-sensitive comparison; an empty user answer is always wrong here, even when
        // the stored answer is empty too, unlike getIsChooseRight.
        if (CheckUtil.isEmpty(useranswer)||useranswer.compareTo(answer)!=0){
            return false;
        }else {
            return true;
        }
    }
    /**答案结果*/
    public boolean getIsChooseRight() {
        // Example: useranswer "B" with answer "B" gives true; "" with answer "" gives true through
        // the second branch; "C" with answer "B" gives false.
        if (!CheckUtil.isEmpty(useranswer) && useranswer.compareTo(answer) == 0) {
            return true;
        }else if (CheckUtil.isEmpty(answer))//空题是对的
            return  true;
        else {
            return false;
        }
    }

    public int getIsTFRight() {
        // Three-way result: 1 for a match or an empty stored answer, 0 when nothing was answered,
        // -1 for a wrong answer. Example: answer "true" with useranswer "false" returns -1, with
        // useranswer "" returns 0.
        if (!CheckUtil.isEmpty(useranswer) && useranswer.compareTo(answer) == 0) {
            return 1;
        }else if (CheckUtil.isEmpty(answer))//空题是对的
            return  1;
        else {
            if (CheckUtil.isEmpty(useranswer)) {
                return 0;
            }
            else
                return -1;
        }
    }

    public int getAnswerItemNum(String Item) {
        // Maps an option letter to its zero-based slot, the same number getSmallQChooseLable,
        // getSmallQChooseStr and getSmallQChooseSrc take; only uppercase "A" to "G" match, so "a",
        // "H" or an empty string give -1.
        int index = -1;
        if (!CheckUtil.isEmpty(Item)) {
            switch (Item) {
                case "A":
                    index = 0;
                    break;
                case "B":
                    index = 1;
                    break;
                case "C":
                    index = 2;
                    break;
                case "D":
                    index = 3;
                    break;
                case "E":
                    index = 4;
                    break;
                case "F":
                    index = 5;
                    break;
                case "G":
                    index = 6;
                    break;
            }
        }
        return index;

    }

    public int getChooseItemNum(String Item) {
        // Same mapping as getAnswerItemNum: "C" gives 2, anything outside "A" to "G" gives -1.
        int index = -1;
        if (!CheckUtil.isEmpty(Item)) {
            switch (Item) {
                case "A":
                    index = 0;
                    break;
                case "B":
                    index = 1;
                    break;
                case "C":
                    index = 2;
                    break;
                case "D":
                    index = 3;
                    break;
                case "E":
                    index = 4;
                    break;
                case "F":
                    index = 5;
                    break;
                case "G":
                    index = 6;
                    break;
            }
        }
        return index;

    }

    public boolean getIsImgLayout() {
        // By operator precedence this reads as (option A exists with empty text) or (option A has
        // an image source); only option A is inspected, and it decides the layout for the whole
        // question.
        if (!CheckUtil.isEmpty(smallQChoose) && !CheckUtil.isEmpty(smallQChoose.getA()) && CheckUtil.isEmpty(getSmallQChooseStr(0))
                || !CheckUtil.isEmpty(getSmallQChooseSrc(0))) {

            return true;
        }
        return false;
    }

    public synchronized int getSmallQChooseNum() {

        // A cached count of 1 or more is returned at once; 0 is never treated as cached, so a
        // question without usable options is recounted on every call.
        if (iSmallQNum >= 1) {
            return iSmallQNum;
        } else {
            iSmallQNum = 0;
        }
        if (CheckUtil.isEmpty(smallQChoose)) {
            return iSmallQNum;
        }
        // An option counts when its slot exists and has an image source or text; each of the seven
        // slots is checked on its own, so a gap does not stop the count. Example: A with text, B
        // with only an image, C with neither gives 2.
        if (!CheckUtil.isEmpty(smallQChoose.getA()) && (!CheckUtil.isEmpty(getSmallQChooseSrc(0)) || !CheckUtil.isEmpty(getSmallQChooseStr(0)))) {
            iSmallQNum++;
        }
        if (!CheckUtil.isEmpty(smallQChoose.getB()) && (!CheckUtil.isEmpty(getSmallQChooseSrc(1)) || !CheckUtil.isEmpty(getSmallQChooseStr(1)))) {
            iSmallQNum++;
        }

        if (!CheckUtil.isEmpty(smallQChoose.getC()) && (!CheckUtil.isEmpty(getSmallQChooseSrc(2)) || !CheckUtil.isEmpty(getSmallQChooseStr(2)))) {
            iSmallQNum++;
        }

        if (!CheckUtil.isEmpty(smallQChoose.getD()) && (!CheckUtil.isEmpty(getSmallQChooseSrc(3)) || !CheckUtil.isEmpty(getSmallQChooseStr(3)))) {
            iSmallQNum++;
        }
        if (!CheckUtil.isEmpty(smallQChoose.getE()) && (!CheckUtil.isEmpty(getSmallQChooseSrc(4)) || !CheckUtil.isEmpty(getSmallQChooseStr(4)))) {
            iSmallQNum++;
        }
        if (!CheckUtil.isEmpty(smallQChoose.getF()) && (!CheckUtil.isEmpty(getSmallQChooseSrc(5)) || !CheckUtil.isEmpty(getSmallQChooseStr(5)))) {
            iSmallQNum++;
        }
        if (!CheckUtil.isEmpty(smallQChoose.getG()) && (!CheckUtil.isEmpty(getSmallQChooseSrc(6)) || !CheckUtil.isEmpty(getSmallQChooseStr(6)))) {
            iSmallQNum++;
        }


        return iSmallQNum;
    }

    public String getSmallQChooseLable(int num) {
        // Returns "" when there is no option set, the slot is empty, or num is outside 0 to 6;
        // unlike the text and source readers, the label is not passed through stripNbsp.
        String source = "";
        if (!CheckUtil.isEmpty(smallQChoose)) {
            switch (num) {
                case 0:
                    if (!CheckUtil.isEmpty(smallQChoose.getA()))
                        source = smallQChoose.getA().getLable();
                    break;
                case 1:
                    if (!CheckUtil.isEmpty(smallQChoose.getB()))
                        source = smallQChoose.getB().getLable();
                    break;
                case 2:
                    if (!CheckUtil.isEmpty(smallQChoose.getC()))
                        source = smallQChoose.getC().getLable();
                    break;
                case 3:
                    if (!CheckUtil.isEmpty(smallQChoose.getD()))
                        source = smallQChoose.getD().getLable();
                    break;
                case 4:
                    if (!CheckUtil.isEmpty(smallQChoose.getE()))
                        source = smallQChoose.getE().getLable();
                    break;
                case 5:
                    if (!CheckUtil.isEmpty(smallQChoose.getF()))
                        source = smallQChoose.getF().getLable();
                    break;
                case 6:
                    if (!CheckUtil.isEmpty(smallQChoose.getG()))
                        source = smallQChoose.getG().getLable();
                    break;
            }
        }
        return source;

    }

    public String getSmallQChooseStr(int num) {
        // Same slot lookup as getSmallQChooseLable, but returns the option text.
        String source = "";
        if (!CheckUtil.isEmpty(smallQChoose)) {
            switch (num) {
                case 0:
                    if (!CheckUtil.isEmpty(smallQChoose.getA()))
                        source = smallQChoose.getA().getContent();
                    break;
                case 1:
                    if (!CheckUtil.isEmpty(smallQChoose.getB()))
                        source = smallQChoose.getB().getContent();
                    break;
                case 2:
                    if (!CheckUtil.isEmpty(smallQChoose.getC()))
                        source = smallQChoose.getC().getContent();
                    break;
                case 3:
                    if (!CheckUtil.isEmpty(smallQChoose.getD()))
                        source = smallQChoose.getD().getContent();
                    break;
                case 4:
                    if (!CheckUtil.isEmpty(smallQChoose.getE()))
                        source = smallQChoose.getE().getContent();
                    break;
                case 5:
                    if (!CheckUtil.isEmpty(smallQChoose.getF()))
                        source = smallQChoose.getF().getContent();
                    break;
                case 6:
                    if (!CheckUtil.isEmpty(smallQChoose.getG()))
                        source = smallQChoose.getG().getContent();
                    break;
            }
            // Runs whenever an option set exists, including on the "" default for an out-of-range
            // num.
            source = BaseActivity.stripNbsp(source);
        }
        return source;
    }

    public String getSmallQTF(int num) {
        String source = "";
        // A question without a stored answer gets ""; otherwise slot 0 is "true", slot 1 is
        // "false", and any other slot goes through stripNbsp with an empty string.
        if (!CheckUtil.isEmpty(answer)){

            switch (num) {
                case 0:
                    source = "true";
                    break;
                case 1:
                    source = "false";
                    break;
                default:
                    source= BaseActivity.stripNbsp("");
                    break;
            }
        }
        return source;
    }

    public String getSmallQChooseSrc(int num) {
        // Returns the image source path for slot num, or "" when absent; the result feeds the
        // layout check, the option count and the download list.
        String source = "";
        if (!CheckUtil.isEmpty(smallQChoose)) {
            switch (num) {
                case 0:
                    if (!CheckUtil.isEmpty(smallQChoose.getA()))
                        source = smallQChoose.getA().getSrc();
                    break;
                case 1:
                    if (!CheckUtil.isEmpty(smallQChoose.getB()))
                        source = smallQChoose.getB().getSrc();
                    break;
                case 2:
                    if (!CheckUtil.isEmpty(smallQChoose.getC()))
                        source = smallQChoose.getC().getSrc();
                    break;
                case 3:
                    if (!CheckUtil.isEmpty(smallQChoose.getD()))
                        source = smallQChoose.getD().getSrc();
                    break;
                case 4:
                    if (!CheckUtil.isEmpty(smallQChoose.getE()))
                        source = smallQChoose.getE().getSrc();
                    break;
                case 5:
                    if (!CheckUtil.isEmpty(smallQChoose.getF()))
                        source = smallQChoose.getF().getSrc();
                    break;
                case 6:
                    if (!CheckUtil.isEmpty(smallQChoose.getG()))
                        source = smallQChoose.getG().getSrc();
                    break;
            }
            source = BaseActivity.stripNbsp(source);
        }

        return source;
    }


    private static String removeType1(String str) {
        // replaceAll takes a regex, but "/" has no special meaning in one, so every slash is
        // removed; a string without a slash is returned unchanged, and str must not be null.
        if (str.contains("/")) {
            return str.replaceAll("/", "");
        }

        return str;
    }

    public String getSmallAudio(String type) {
        // Only the shared 1256 helper carries audio here, so "4" and unknown codes return ""; that
        // helper is set only by getQuestionJson, and a null type makes the switch throw
        // NullPointerException.
        String audio = "";
        switch (type) {
            case "1":
            case "2":
            case "3":
            case "5":
            case "6":
                if (!CheckUtil.isEmpty(smallQuestionType1256))
                    audio = smallQuestionType1256.getAudio();
                break;
            case "4":
                break;
        }

        return audio;
    }

    /**题目*/
    public void getQuestionJson(String qtype,String smallid) {
        // An empty question leaves all parsed helpers, image and isarrange unchanged.
        if (CheckUtil.isEmpty(question)) {
            return;
        }

        // Codes "1", "2", "3", "5" and "6" share one parsed form, "4" has its own, and any other
        // code parses nothing; a null qtype throws NullPointerException from the switch.
        switch (qtype) {
            case "1":
                smallQuestionType1256 = SmallQuestionType1256.getGsonData(question);
                if (!CheckUtil.isEmpty(smallQuestionType1256)) {
                    if (!CheckUtil.isEmpty(smallQuestionType1256.getContent())) {
                        // Only codes "1" and "3" run this slash check on the parsed content.
                        if (smallQuestionType1256.getContent().indexOf("/") >= 0) {
                            isarrange = 1;
                        }
                    }
                    // Copies the parsed source into the stored image column, overwriting any
                    // earlier value even when the parsed source is empty.
                    setImage(smallQuestionType1256.getSrc());
                }
                break;
            case "2":
                smallQuestionType1256 = SmallQuestionType1256.getGsonData(question);
                if (!CheckUtil.isEmpty(smallQuestionType1256)) {
                    setImage(smallQuestionType1256.getSrc());
                }
                break;
            case "3":
                smallQuestionType1256 = SmallQuestionType1256.getGsonData(question);
                if (!CheckUtil.isEmpty(smallQuestionType1256)) {
                    if (!CheckUtil.isEmpty(smallQuestionType1256.getContent())) {
                        if (smallQuestionType1256.getContent().indexOf("/") >= 0) {
                            isarrange = 1;
                        }
                    }
                    setImage(smallQuestionType1256.getSrc());
                }
                break;
            case "4":
                // Code "4" touches neither image nor isarrange.
                smallQuestionType4 = SmallQuestionType4.getGsonData(question);
                break;
            case "5":
                smallQuestionType1256 = SmallQuestionType1256.getGsonData(question);
                if (!CheckUtil.isEmpty(smallQuestionType1256)) {
                    setImage(smallQuestionType1256.getSrc());
                }
                break;
            case "6":
                smallQuestionType1256 = SmallQuestionType1256.getGsonData(question);
                if (!CheckUtil.isEmpty(smallQuestionType1256)) {
                    setImage(smallQuestionType1256.getSrc());
                }
                break;
            default:
                break;
        }

    }

    /**题目图片*/
    public List<FileListModel> getQuestionImgSourceList(HomeWorkActivity homeWorkActivity,String qtype,String smallId) {
        // A fresh list on every call; an empty question gives an empty list without looking at the
        // parsed helpers.
        List<FileListModel> fileListModels = new ArrayList<FileListModel>();
        if (CheckUtil.isEmpty(question)) {
            return fileListModels;
        }
        // With the inclusive loops below this gives seven slots, 0 to 6, for both the parent and
        // the son sources of code "4".
        int iFileNum = 6;
        switch (qtype) {
            case "1":
                if (!CheckUtil.isEmpty(smallQuestionType1256) && !CheckUtil.isEmpty(smallQuestionType1256.getSrc())) {
                    // Each entry pairs the remote address, built by appending the relative source
                    // to the activity's base URL, with the local path derived from the same
                    // source; files already on disk are left out.
                    if (!FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(smallQuestionType1256.getSrc()))) {
                        fileListModels.add(new FileListModel(homeWorkActivity.getBaseUrl() + smallQuestionType1256.getSrc(), HomeWorkActivity.getLocalPath(smallQuestionType1256.getSrc())));
                    }
                }
                break;
            case "2":
                if (!CheckUtil.isEmpty(smallQuestionType1256) && !CheckUtil.isEmpty(smallQuestionType1256.getSrc())) {
                    if (!FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(smallQuestionType1256.getSrc()))) {
                        fileListModels.add(new FileListModel(homeWorkActivity.getBaseUrl() + smallQuestionType1256.getSrc(), HomeWorkActivity.getLocalPath(smallQuestionType1256.getSrc())));
                    }
                }
                break;
            case "3":
                // Codes "3" and "6" add no question images here, even though getQuestionJson
                // copies their source into image.
                break;
            case "4":
                if (!CheckUtil.isEmpty(smallQuestionType4)) {
                    if (!CheckUtil.isEmpty(smallQuestionType4.getParent())) {
                        // Every slot from 0 to 6 is checked and empty ones are skipped, so a gap
                        // does not end the scan, unlike in getChooseImgSourceList.
                        for (int i = 0; i <= iFileNum; i++) {
                            if (!CheckUtil.isEmpty(smallQuestionType4.getParentBeanSrc(i))) {
                                if (!FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(smallQuestionType4.getParentBeanSrc(i)))) {
                                    fileListModels.add(new FileListModel(homeWorkActivity.getBaseUrl() + smallQuestionType4.getParentBeanSrc(i), HomeWorkActivity.getLocalPath(smallQuestionType4.getParentBeanSrc(i))));
                                }
                            }
                        }
                    }
                    if (!CheckUtil.isEmpty(smallQuestionType4.getSon())) {
                        // Same scan over the son sources.
                        for (int i = 0; i <= iFileNum; i++) {
                            if (!CheckUtil.isEmpty(smallQuestionType4.getSonBenSrc(i))) {
                                if (!FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(smallQuestionType4.getSonBenSrc(i)))) {
                                    fileListModels.add(new FileListModel(homeWorkActivity.getBaseUrl() + smallQuestionType4.getSonBenSrc(i), HomeWorkActivity.getLocalPath(smallQuestionType4.getSonBenSrc(i))));

                                }
                            }
                        }
                    }
                }
                break;
            case "5":
                if (!CheckUtil.isEmpty(smallQuestionType1256) && !CheckUtil.isEmpty(smallQuestionType1256.getSrc())) {
                    if (!FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(smallQuestionType1256.getSrc()))) {
                        fileListModels.add(new FileListModel(homeWorkActivity.getBaseUrl() + smallQuestionType1256.getSrc(), HomeWorkActivity.getLocalPath(smallQuestionType1256.getSrc())));

                    }
                }
                break;
            case "6":

                break;
            default:
                break;
        }

        return fileListModels;
    }

    /**答案*/
    public void getAnserJson(String qtype,String smallid) {
        // An empty answer leaves answerListType1 and smallAnswerType4 untouched, so values from an
        // earlier parse remain.
        if (CheckUtil.isEmpty(answer)) {
            return;
        }
        switch (qtype) {
            case "1":
                // Example: "A,,B" splits into ["A", "B"]; an answer without ",," gives a
                // one-element array.
                answerListType1 = answer.split(",,");
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                smallAnswerType4 = SmallAnswerType4.getGsonData(answer);
                break;
            case "5":
                break;
            case "6":
                break;
            default:
                break;
        }

    }

    /**选项*/
    public void getChooseJson(String qtype,String smallid) {
        // An empty choose leaves smallQChoose as it was; only codes "1" and "3" produce an option
        // set, all other codes leave it unchanged.
        if (CheckUtil.isEmpty(choose)) {
            return;
        }
        switch (qtype) {
            case "1":
                smallQChoose = SmallChoose13.getGsonData(choose);
                break;
            case "2":
                break;
            case "3":
                smallQChoose = SmallChoose13.getGsonData(choose);
                break;
            case "4":
                break;
            case "5":
                break;
            case "6":
                break;
            default:
                break;
        }

    }

    /**选项图片*/
    public List<FileListModel> getChooseImgSourceList(HomeWorkActivity homeWorkActivity) {
        // Seven slots, 0 to 6, match options A to G.
        int iFileNum = 6;
        List<FileListModel> fileListModels = new ArrayList<FileListModel>();

        if (CheckUtil.isEmpty(smallQChoose)) {
            return fileListModels;
        }
        for (int i = 0; i <= iFileNum; i++) {
            if (CheckUtil.isEmpty(i))
                break;
            // The scan stops at the first option without an image source, so images on later
            // options after such a gap are not listed.
            if (CheckUtil.isEmpty(getSmallQChooseSrc(i)))
                break;
            // 已下载的图片跳过，继续检查后面的选项
            if (!FileUtils.checkFileLExists(HomeWorkActivity.getLocalPath(getSmallQChooseSrc(i)))) {
                // Same pairing of base URL plus source with the local path as in
                // getQuestionImgSourceList.
                fileListModels.add(new FileListModel(homeWorkActivity.getBaseUrl() + getSmallQChooseSrc(i), HomeWorkActivity.getLocalPath(getSmallQChooseSrc(i))));

            }
        }
        return fileListModels;
    }




    /**
     * Replacing the option set does not reset the cached iSmallQNum.
     */
    public void setSmallQChoose(SmallChoose13 smallQChoose) {
        this.smallQChoose = smallQChoose;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getUseranswer() {
        return useranswer;
    }

    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    public String getIstrue() {
        return istrue;
    }

    public void setIstrue(String istrue) {
        this.istrue = istrue;
    }

    public int getIsdo() {
        return isdo;
    }

    public void setIsdo(int isdo) {
        this.isdo = isdo;
    }

    public int getiSmallQNum() {
        return iSmallQNum;
    }

    public void setiSmallQNum(int iSmallQNum) {
        // Setting 0 makes getSmallQChooseNum recount on its next call; a value of 1 or more is
        // returned by it as is.
        this.iSmallQNum = iSmallQNum;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        // Also written by getQuestionJson from the parsed question source.
        this.image = image;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public SmallQuestionType4 getSmallQuestionType4() {
        return smallQuestionType4;
    }

    public void setSmallQuestionType4(SmallQuestionType4 smallQuestionType4) {
        this.smallQuestionType4 = smallQuestionType4;
    }

    public SmallQuestionType1256 getSmallQuestionType1256() {
        return smallQuestionType1256;
    }

    public void setSmallQuestionType1256(SmallQuestionType1256 smallQuestionType1256) {
        this.smallQuestionType1256 = smallQuestionType1256;
    }

    public SmallAnswerType4 getSmallAnswerType4() {
        return smallAnswerType4;
    }

    public void setSmallAnswerType4(SmallAnswerType4 smallAnswerType4) {
        this.smallAnswerType4 = smallAnswerType4;
    }

    public String[] getAnswerListType1() {
        return answerListType1;
    }

    public void setAnswerListType1(String[] answerListType1) {
        this.answerListType1 = answerListType1;
    }

    public int getIsarrange() {
        return isarrange;
    }

    public void setIsarrange(int isarrange) {
        // Overwrites the value getQuestionJson derives from a slash in the content.
        this.isarrange = isarrange;
    }



}
