/*
 * Maps a picture-book record to the table newread_book2 through the column annotations, and offers
 * static helpers that read, write and delete these rows through KutingshuoLibrary's dbTools. Most
 * queries are scoped to the logged-in student from Token, and many also to an app id and to
 * NetBookModel.getBookId(), so one device can hold separate copies of a book per student, app and
 * current book. saveOrUpdate first copies stored progress into the incoming object with
 * loadHistoryBookMsg (which reads through getReadBook), then deletes the old rows and writes the
 * merged object. Database exceptions are printed and swallowed, and the save methods return true
 * on every path, so callers cannot tell whether a write failed.
 */
package com.nordaza.code.model.model;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.activity.newread.BaseNewReadActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.BookDB.UserMessageModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Table(name = "newread_book2")
public class NewReadBook extends BaseModel {
    @Column(name = "id", isId = true, autoGen = true)
    private int id = 0;

    @Column(name = "bookId")
    public String bookId = "";// 绘本id
    @Column(name = "name")
    public String name = "";// 绘本名称
    @Column(name = "photo")
    public String photo = "";// 封面
    @Column(name = "introduction")
    public String introduction = "";// 绘本简介
    @Column(name = "product_id")
    public String product_id = "";
    @Column(name = "difficulty")
    public String difficulty = "";// 难度系数
    @Column(name = "is_recommend")
    public String is_recommend = "";
    @Column(name = "level")
    public String level = "";
    @Column(name = "status")
    public String status = "0";

    @Column(name = "studentId")
    public String studentId = "";// 学生id
    @Column(name = "unitId")
    public String unitId = "";

    @Column(name = "courseId")
    public int courseId = 0;// 课程号
    @Column(name = "has_buy")
    public String has_buy = "";// 是否购买
    @Column(name = "is_free")
    public String is_free = "0";// 是否免费
    @Column(name = "price")
    public String price = "";// 当前价格
    @Column(name = "read_count")
    public String read_count = "-1";// 阅读次数
    @Column(name = "buy_number")
    public String buy_number = "";// 购买人数
    /**
     * The list and delete helpers filter on this value. getSelfBookList queries 3,
     * getStoreBookList queries 0, and deleteBookList treats any type up to 3 as a per-student
     * category.
     */
    @Column(name = "iIsMyBook")
    public int iIsMyBook = -1;// -1:未知,0:书城绘本;1:我的绘本;

    /**
     * getCartBookList selects rows where this is 1, and delCartBookList clears it back to 0.
     */
    @Column(name = "isShoppingCar")
    public int isShoppingCar = 0;// 1：加入购物车，0：未加入购物车

    @Column(name = "unitnum")
    public int unitnum = 0;// 单元总数
    @Column(name = "readnum")
    public int readnum = 0;// 阅读单元数
    @Column(name = "readbookpercent")
    public float readbookpercent = 0;// 阅读进度
    @Column(name = "aveScore")
    public int aveScore = -1;// 平均成绩
    @Column(name = "cost_price")
    public String cost_price = "";// 原价
    @Column(name = "isMoveToEndPage")
    public int isMoveToEndPage = 0;
    @Column(name = "appid")
    public int appid = -1;
    /**
     * Holds NetBookModel.getBookId() as a string, stamped by saveOrUpdateHotReadList. Most queries
     * match on it, so rows written under another current book are not returned.
     */
    @Column(name = "current_bookid")
    public String current_bookid = "";
    @Column(name = "picType")
    public String picType = "";// 绘本图片类型
    public String tradeNo = "";
    public boolean isDownLoad = false;// 是否已经下载
    public boolean isSelect = false;// 是否被选中
    /**
     * Used as an extra filter by getGradeBookList and by the three-argument delHotRead.
     */
    @Column(name = "curriculumId")
    public String curriculumId = "";
    /**
     * Nested book lists, kept on the object for callers. None of the static helpers here read or
     * write them.
     */
    public List<NewReadBook> data = new ArrayList<NewReadBook>();
    public List<NewReadBook> list = new ArrayList<NewReadBook>();
    public String grade = "";
    public String season = "";
    public String file_url = "";

    @Override
    public String toString() {
        return "newread_book2{" +
                "id=" + id +
                ", bookId='" + bookId + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                ", introduction='" + introduction + '\'' +
                ", product_id='" + product_id + '\'' +
                ", studentId='" + studentId + '\'' +
                ", unitId='" + unitId + '\'' +
                ", has_buy='" + has_buy + '\'' +
                ", is_free='" + is_free + '\'' +
                ", price='" + price + '\'' +
                ", read_count='" + read_count + '\'' +
                ", buy_number='" + buy_number + '\'' +
                ", difficulty='" + difficulty + '\'' +
                ", is_recommend='" + is_recommend + '\'' +
                ", level='" + level + '\'' +
                ", status='" + status + '\'' +
                ", courseId=" + courseId +
                ", iIsMyBook=" + iIsMyBook +
                ", isShoppingCar=" + isShoppingCar +
                ", readnum=" + readnum +
                ", unitnum=" + unitnum +
                ", picType=" + picType +
                ", readbookpercent=" + readbookpercent +
                ", isMoveToEndPage=" + isMoveToEndPage +
                ", aveScore=" + aveScore +
                ", curriculumId='" + curriculumId + '\'' +
                ", cost_price='" + cost_price + '\'' +
                ", appid=" + appid +
                ", current_bookid='" + current_bookid + '\'' +
                '}';
    }

    /**
     * Plain insert, used as the fallback when an update or replace throws. Failures are only
     * printed, and the method returns true regardless.
     */
    public static boolean save(NewReadBook book) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(book);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Looks up a stored row for the same app id, student, current book and bookId. If one exists,
     * its id is copied into book, so saveOrUpdate overwrites that row instead of adding a
     * duplicate. The appId argument only filters the lookup and is not written into book.
     */
    public static boolean saveOrUpdateMsg(NewReadBook book, int appId) {
        try {
            List<NewReadBook> books = KutingshuoLibrary.getInstance().dbTools.findAll
                    (Selector.from(NewReadBook.class).where(WhereBuilder.b("appid", "==", appId)
                            .and("studentId", "==", Token.getInstance().userMsgModel.id)
                            .and("current_bookid", "==", NetBookModel.getBookId() + "").and("bookId", "==", book.getBookId())));
            if (!CheckUtil.isEmpty(books)) {
                book.setId(books.get(0).getId());
            }
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(book);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                NewReadBook.save(book);
                e2.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Runs in three steps: merge stored progress into book, delete every row with the same bookId
     * and studentId, then replace. The delete is not limited by app id. It uses book.studentId
     * after loadHistoryBookMsg may have overwritten it with the stored row's value. If the lookup
     * or delete throws, control still reaches replace. If replace throws, a plain insert is tried.
     */
    public static boolean saveOrUpdate(NewReadBook book) {
        try {
            NewReadBook.loadHistoryBookMsg(book);
            KutingshuoLibrary.getInstance().dbTools.delete(NewReadBook.class, WhereBuilder.b("bookId", "==", book.getBookId()).and("studentId", "==", book.studentId));
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                NewReadBook.save(book);
                e2.printStackTrace();
                return true;
            }
        }
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(book);
        } catch (Exception e) {
            NewReadBook.save(book);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Checks for a map.xml file in a per-book, per-unit directory under the home dir. The path
     * uses the local row id from getId(), not bookId. When picType is "0" the directory starts
     * with "curriculum_". Otherwise picType and the digit 1 are prepended: picType "2" gives home
     * dir + "21curriculum_<applicationId>_book_<id>_unit_<unitId>/map.xml". A null picType throws.
     */
    public static boolean isDownload(NewReadBook book) {
        String dirPath = "";
        if (book.getPicType().compareTo("0") == 0) {
            dirPath = KutingshuoLibrary.getInstance().getHomeDir() + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getId() + "_unit_" + book.getUnitId() + "/map.xml";
        } else {
            dirPath = KutingshuoLibrary.getInstance().getHomeDir() + book.getPicType() + "" + 1 + "curriculum_" + ServerConfig.getInstance().applicationId + "_book_" + book.getId() + "_unit_" + book.getUnitId() + "/map.xml";
        }
        File file = new File(dirPath);
        return file.exists();
    }

    /**
     * Averages the course scores returned for courseId and curriculumId, dividing by unitCount
     * rather than by the list size. It returns -1 when the list is empty or any score is below -1;
     * a score of exactly -1 is still added to the total. A unitCount of 0 throws
     * ArithmeticException at the integer division.
     */
    protected static int getScoreFromDB(String bookId, int unitCount, int courseId, String curriculumId) {
        List<NewCourseModel> courseList = NewCourseModel.getCouseList(courseId, curriculumId);
        if (CheckUtil.isEmpty(courseList) || courseList.size() < 1) {
            return -1;
        }
        int totalScore = 0;
        float aveScore, resultScore;
        for (NewCourseModel courseModel : courseList) {
            if (courseModel.getScore() < -1) {
                return -1;
            }
            totalScore += courseModel.getScore();
        }
        // This is integer division, truncated before it is widened to float. With total 18 and 4
        // units, aveScore is 4.0 and resultScore is 4.5, so the result rounds up to 5. With total
        // 17, resultScore is 4.25 and the result stays 4.
        aveScore = totalScore / unitCount;
        // exact average, used to round the truncated one
        resultScore = (float) ((totalScore * 1.0) / (unitCount));
        totalScore = (int) aveScore;
        if (resultScore - aveScore >= 0.5) {
            totalScore = (int) (aveScore + 1);
        }
        return totalScore;
    }

    /**
     * When getReadBook finds a stored row for this bookId under the static
     * BaseNewReadActivity.appId, progress fields, student id, type and row id are copied from it
     * into book. Fields not copied, such as name or price, keep the incoming values. When nothing
     * is found, book is left unchanged.
     */
    public static void loadHistoryBookMsg(NewReadBook book) {
        NewReadBook temp = getReadBook(book.getBookId(), BaseNewReadActivity.appId);
        if (!CheckUtil.isEmpty(temp)) {
            book.setReadnum(temp.getReadnum());
            book.setUnitnum(temp.getUnitnum());
            book.setReadbookpercent(temp.getReadbookpercent());
            book.setAveScore(temp.getAveScore());
            // A stored courseId of 0 (the default) or below does not replace the incoming value.
            if (temp.getCourseId() >= 1) {
                book.setCourseId(temp.getCourseId());
            }
            book.setStudentId(temp.getStudentId());
            book.setIsMoveToEndPage(temp.getIsMoveToEndPage());
            book.setAppid(BaseNewReadActivity.appId);
            book.setiIsMyBook(temp.getiIsMyBook());
            book.setId(temp.getId());
        }
    }

    /**
     * Reads the average score from the first UserMessageModel for the current student and this
     * book, passing bookid for both id arguments along with the "new_read_type" tag. Returns -1
     * when no message exists.
     */
    public static int getScoreFromDB(int bookid) {
        List<UserMessageModel> myMessageList = UserMessageModel.getAllList(Token.getInstance().userMsgModel.id, bookid, bookid, "new_read_type");
        if (CheckUtil.isEmpty(myMessageList) || myMessageList.size() <= 0) {
            return -1;
        }
        return myMessageList.get(0).avescore;
    }

    /**
     * Calls saveOrUpdate for each element in order, so every element gets its own history merge,
     * delete and replace. Always returns true.
     */
    public static boolean saveOrUpdateList(List<NewReadBook> list) {
        Iterator<NewReadBook> iterator = list.iterator();
        while (iterator.hasNext()) {
            NewReadBook next = iterator.next();
            saveOrUpdate(next);
        }
        return true;
    }

    /**
     * An empty list deletes this type's rows for the current student, app and current book, then
     * returns. Otherwise each book is stamped with the type, student, app id and current book id,
     * then saved. Existing rows that are not in the list are left in place.
     */
    public static void saveOrUpdateHotReadList(List<NewReadBook> list, int type, int appId) {
        if (CheckUtil.isEmpty(list)) {
            NewReadBook.delHotRead(type, appId);
            return;
        }
        int size = list.size();
        String studentId = Token.getInstance().userMsgModel.id;
        for (int i = 0; i < size; i++) {
            NewReadBook book = list.get(i);
            book.setiIsMyBook(type);
            book.setStudentId(studentId);
            book.setAppid(appId);
            book.setCurrent_bookid(NetBookModel.getBookId() + "");
            saveOrUpdateHotRead(book, type, appId);
        }
    }

    /**
     * Writes through dbTools.saveOrUpdate, falling back to a plain insert on DbException. type and
     * appId are not read here, because the caller has already set them on book.
     */
    public static void saveOrUpdateHotRead(NewReadBook book, int type, int appId) {
        try {
            KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(book);
        } catch (DbException e) {
            NewReadBook.save(book);
            e.printStackTrace();
        }
    }

    /**
     * Same scope as the two-argument overload below, narrowed further to one curriculumId.
     */
    public static void delHotRead(int type, int appId, String curriculumId) {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(NewReadBook.class, WhereBuilder.b("iIsMyBook", "==", type).and("appid", "==", appId)
                    .and("current_bookid", "==", NetBookModel.getBookId() + "").and("curriculumId", "==", curriculumId)
                    .and("studentId", "==", Token.getInstance().userMsgModel.id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes rows matching type, appId, the current book id and the current student.
     */
    public static void delHotRead(int type, int appId) {
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(NewReadBook.class, WhereBuilder.b("iIsMyBook", "==", type).and("appid", "==", appId).and("current_bookid", "==", NetBookModel.getBookId() + "").and("studentId", "==", Token.getInstance().userMsgModel.id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the query throws, so callers must handle both null and an empty result.
     */
    public static List<NewReadBook> getHotReadList(int type, int appId) {
        List<NewReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools
                    .findAll(Selector.from(NewReadBook.class).where(WhereBuilder.b("iIsMyBook", "==", type).and("appid", "==", appId)
                            .and("current_bookid", "==", NetBookModel.getBookId() + "").and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 为列表中的绘本设置学生id和类型，列表为空时删除该类型的绘本
     *
     * @param type 0：书城绘本;1:我的绘本
     */
    public static void saveOrUpateBstoreOrBself(List<NewReadBook> list, int type) {
        // An empty list deletes every row of this type for the current student through
        // deleteBookList. A non-empty list is only stamped in memory with the student id and type;
        // nothing is written to the database in this branch.
        if (CheckUtil.isEmpty(list)) {
            NewReadBook.deleteBookList(type);
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            NewReadBook book = list.get(i);
            book.setStudentId(Token.getInstance().userMsgModel.id);
            book.setiIsMyBook(type);
        }
    }

    /**
     * Reads every row for all students and apps. Returns null when the query throws.
     */
    public static List<NewReadBook> getAllList() {
        List<NewReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(NewReadBook.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 得到某一年级绘本列表
     */
    public static List<NewReadBook> getGradeBookList(String level, String curriculumId, int type, int appId) {
        List<NewReadBook> list = null;
        try {
            // where() closes after the student and level conditions, and the remaining and() calls
            // are chained on the Selector. The result is filtered by student, level, curriculumId,
            // current book, app id and type.
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(NewReadBook.class)
                    .where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id).and("level", "==", level)).and("curriculumId", "==", curriculumId)
                    .and("current_bookid", "==", NetBookModel.getBookId() + "").and("appid", "==", appId).and("iIsMyBook", "==", type));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static NewReadBook getReadBook(String bookId, int appId) {
        List<NewReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools
                    .findAll
                            (Selector.from(NewReadBook.class).where(WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.id)
                                    .and("appid", "==", appId)
                                    .and("current_bookid", "==", NetBookModel.getBookId() + "")
                                    .and("bookId", "==", bookId)));
            // When several rows match, only the first one returned is used.
            if (!CheckUtil.isEmpty(list)) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when no row matches and when the query throws.
        return null;
    }

    /**
     * Self books are stored with type 3 and are filtered further by student, app id, current book
     * and level.
     */
    public static List<NewReadBook> getSelfBookList(String level, int appId) {
        List<NewReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools
                    .findAll
                            (Selector.from(NewReadBook.class).where(WhereBuilder.b("iIsMyBook", "==", 3)
                                    .and("studentId", "==", Token.getInstance().userMsgModel.id)
                                    .and("appid", "==", appId)
                                    .and("current_bookid", "==", NetBookModel.getBookId() + "")
                                    .and("level", "==", level)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 得到书城绘本列表
     */
    public static List<NewReadBook> getStoreBookList() {
        // Unlike the other list queries, this one filters only by type 0 and student, so it
        // returns store books from every app and current book.
        List<NewReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools
                    .findAll
                            (Selector.from(NewReadBook.class).where(WhereBuilder.b("iIsMyBook", "==", 0).
                                    and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 得到购物车列表
     */
    public static List<NewReadBook> getCartBookList() {
        // Selects the current student's cart rows regardless of app id or current book.
        List<NewReadBook> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools
                    .findAll
                            (Selector.from(NewReadBook.class).where(WhereBuilder.b("isShoppingCar", "==", 1).
                                    and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 从购物车删除
     *
     * @param id 绘本记录id
     */
    public static void delCartBookList(String id) {
        try {
            KutingshuoLibrary.getInstance().dbTools.update(NewReadBook.class, (WhereBuilder.b("isShoppingCar", "==", 1).
                            and("studentId", "==", Token.getInstance().userMsgModel.id).
                            and("id", "==", id)),
                    "isShoppingCar=0"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteBookList(int type) {
        try {
            // Types up to 3 delete only the current student's rows of that type. Any larger type
            // deletes the whole table, for every student.
            if (type <= 3) {
                KutingshuoLibrary.getInstance().dbTools.delete(NewReadBook.class, WhereBuilder.b("iIsMyBook", "==", type)
                        .and("studentId", "==", Token.getInstance().userMsgModel.id));
            } else {
                KutingshuoLibrary.getInstance().dbTools.delete(NewReadBook.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrent_bookid() {
        return current_bookid;
    }

    public void setCurrent_bookid(String current_bookid) {
        this.current_bookid = current_bookid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getGrade() {
        return grade;
    }

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(String is_recommend) {
        this.is_recommend = is_recommend;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSeason() {
        return season;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public int getUnitnum() {
        return unitnum;
    }

    public void setUnitnum(int unitnum) {
        this.unitnum = unitnum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getReadnum() {
        return readnum;
    }

    public void setReadnum(int readnum) {
        this.readnum = readnum;
    }

    /**
     * This is the local row key, which isDownload also uses to build the download path.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(String has_buy) {
        this.has_buy = has_buy;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRead_count() {
        return read_count;
    }

    public void setRead_count(String read_count) {
        this.read_count = read_count;
    }

    public String getBuy_number() {
        return buy_number;
    }

    public void setBuy_number(String buy_number) {
        this.buy_number = buy_number;
    }

    public int getiIsMyBook() {
        return iIsMyBook;
    }

    public int getIsShoppingCar() {
        return isShoppingCar;
    }

    public void setIsShoppingCar(int isShoppingCar) {
        this.isShoppingCar = isShoppingCar;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setAveScore(int aveScore) {
        this.aveScore = aveScore;
    }

    public int getAveScore() {
        return aveScore;
    }

    public void setiIsMyBook(int iIsMyBook) {
        this.iIsMyBook = iIsMyBook;
    }

    /**
     * Returns the in-memory flag. The static isDownload checks the file system and does not set
     * this field.
     */
    public boolean isDownLoad() {
        return isDownLoad;
    }

    public void setDownLoad(boolean downLoad) {
        isDownLoad = downLoad;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public List<NewReadBook> getData() {
        return data;
    }

    public void setData(List<NewReadBook> data) {
        this.data = data;
    }

    public List<NewReadBook> getList() {
        return list;
    }

    public void setList(List<NewReadBook> list) {
        this.list = list;
    }

    public float getReadbookpercent() {
        return readbookpercent;
    }

    public void setReadbookpercent(float readbookpercent) {
        this.readbookpercent = readbookpercent;
    }

    public int getCourseId() {
        return courseId;
    }

    /**
     * loadHistoryBookMsg calls this only when the stored courseId is at least 1.
     */
    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getIsMoveToEndPage() {
        return isMoveToEndPage;
    }

    public void setIsMoveToEndPage(int isMoveToEndPage) {
        this.isMoveToEndPage = isMoveToEndPage;
    }

}
