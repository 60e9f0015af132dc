/*
 * Stores the units of a book's homework in the local bookunitwork table and loads them back with
 * their HomeWorkListEntity children attached. Each write stores the unit row first. It then stamps
 * every child with the Token user's id and the unit's munit_id and bookId (and, in all but save,
 * its appid) before passing it to a HomeWorkListEntity save method. The list saveOrUpdate and
 * getPracticeList scope rows by appid from HomeWorkBookModel and bookId from NetBookModel, while
 * the Ikb methods use NetBookModel's id as the appid. Bulk writers delete the matching rows before
 * writing, and most failures are printed and swallowed rather than thrown.
 */
package com.nordaza.code.model.homework;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.model.BookDB.HomeWorkBookModel;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "bookunitwork")
public class BookWorkModel extends BaseModel {
    @Column(name = "id", isId = true, autoGen = true)
    public int id = 0;
    @Column(name = "bookId")
    private String bookId = "";
    @Column(name = "name")
    private String name = "";
    @Column(name = "munit_id")
    private String munit_id = "";
    @Column(name = "studentId")
    public String studentId = "";
    @Column(name = "appid")
    public String appid = "";
    /**
     * Because checkIsFree counts only empty or "1" as free, this default of "0" reads as not free.
     */
    @Column(name = "is_free")
    public String is_free="0";

    /**
     * Neither field is annotated as a column; list is what the writers walk and what the readers
     * fill per unit.
     */
    private List<BookWorkModel> data = new ArrayList<BookWorkModel>();
    private List<HomeWorkListEntity> list = new ArrayList<HomeWorkListEntity>();

    /**
     * Not a column; it is read and written only through setOpen and isOpen.
     */
    private boolean isOpen = false;

    @Override
    public String toString() {
        return "bookunitwork{" +
                "id=" + id +
                ",bookId='" + bookId + '\'' +
                ",name='" + name + '\'' +
                ",munit_id='" + munit_id + '\'' +
                ",studentId='" + studentId + '\'' +
                ",appid='" + appid + '\'' +
                ",is_free='" + is_free + '\'' +
                '}';
    }

    /**
     * Saves the unit with dbTools.save, then sends each child to HomeWorkListEntity.saveOrUpdate.
     * Unlike the other writers, it copies neither appid nor type to the children. The
     * replace-based writers call it as their fallback.
     */
    public static void save(BookWorkModel Model) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(Model);
            if (!CheckUtil.isEmpty(Model.getList())) {
                //大题
                for (HomeWorkListEntity HomeWorkListEntity : Model.getList()) {
                    HomeWorkListEntity.setStudentId(Token.getInstance().userMsgModel.id);
                    HomeWorkListEntity.setMunit_id(Model.getMunit_id());
                    HomeWorkListEntity.setBookID(Model.getBookId());
                    HomeWorkListEntity.saveOrUpdate(HomeWorkListEntity);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean saveOrUpdate(List<BookWorkModel> data) {
        // An empty input returns false and touches nothing; any non-empty input returns true, even
        // if a step below threw.
        if (!CheckUtil.isEmpty(data)) {
            // The delete inside filters on the first element's studentId as received, before the
            // loop overwrites it with the Token user. It also filters on NetBookModel's bookId and
            // HomeWorkBookModel's appid, which are the keys getPracticeList later reads by.
            try {
                //先清除本地数据
                KutingshuoLibrary.getInstance().dbTools.delete(BookWorkModel.class, WhereBuilder.b("studentId", "==", data.get(0).getStudentId()).and("bookId", "==", NetBookModel.getBookId() + "").and("appid", "==", HomeWorkBookModel.getBookId() + ""));
                //小单元
                for (BookWorkModel Model : data) {
                    // Each unit gets the current user and HomeWorkBookModel's id as appid,
                    // matching the appid and studentId that getPracticeList filters on.
                    Model.setStudentId(Token.getInstance().userMsgModel.id);
                    Model.setAppid(HomeWorkBookModel.getBookId() + "");
                    // Going through saveOrUpdatePracticeData forces every child's type to 0.
                    saveOrUpdatePracticeData(Model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces the unit row, then stamps each child with the user id, munit_id, bookId and appid
     * before HomeWorkListEntity.saveOrUpdatePracticeData. The child's own type is left as it is.
     * Returns true in every case.
     */
    public static boolean saveOrUpdate(BookWorkModel Model) {
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(Model);
            if (!CheckUtil.isEmpty(Model.getList())) {
                //大题
                for (HomeWorkListEntity HomeWorkListEntity : Model.getList()) {
                    HomeWorkListEntity.setStudentId(Token.getInstance().userMsgModel.id);
                    HomeWorkListEntity.setMunit_id(Model.getMunit_id());
                    HomeWorkListEntity.setBookID(Model.getBookId());
                    HomeWorkListEntity.setAppid(Model.getAppid());
                    HomeWorkListEntity.saveOrUpdatePracticeData(HomeWorkListEntity);
                }
            }
        } catch (Exception e) {
            // If replace or a child save throws, the unit goes through save(), which saves the
            // children again via HomeWorkListEntity.saveOrUpdate.
            save(Model);
            e.printStackTrace();
        }
        return true;
    }

    public static List<BookWorkModel> getAllList() {
        List<BookWorkModel> data = new ArrayList<>();
        try {
            // Filters only on NetBookModel's book id and the current user, not on appid, so units
            // stored under any appid for that book come back.
            data = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(BookWorkModel.class).where(WhereBuilder.b("bookId", "==", NetBookModel.getBookId() + "").and("studentId", "==", Token.getInstance().userMsgModel.id)));
            if (!CheckUtil.isEmpty(data)) {
                for (int i = 0; i < data.size(); i++) {
                    // The arguments here go in the order bookId, studentId, munit_id, which
                    // differs from the order getPracticeList passes.
                    List<HomeWorkListEntity> list = HomeWorkListEntity.getunitAllList(data.get(i).getBookId(), data.get(i).getStudentId(), data.get(i).getMunit_id());
                    data.get(i).setList(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the query throws, the empty list created at the start is returned.
        return data;
    }


    /**
     * Same steps as saveOrUpdate for one unit, except each child's type is set to 0 before saving.
     */
    public static boolean saveOrUpdatePracticeData(BookWorkModel Model) {
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(Model);
            if (!CheckUtil.isEmpty(Model.getList())) {
                //大题
                for (HomeWorkListEntity HomeWorkListEntity : Model.getList()) {
                    HomeWorkListEntity.setStudentId(Token.getInstance().userMsgModel.id);
                    HomeWorkListEntity.setMunit_id(Model.getMunit_id());
                    HomeWorkListEntity.setBookID(Model.getBookId());
                    HomeWorkListEntity.setAppid(Model.getAppid());
                    HomeWorkListEntity.setType(0);
                    HomeWorkListEntity.saveOrUpdatePracticeData(HomeWorkListEntity);
                }
            }
        } catch (Exception e) {
            save(Model);
            e.printStackTrace();
        }
        return true;
    }

    public static List<BookWorkModel> getPracticeList() {
        List<BookWorkModel> data = new ArrayList<>();
        //1取数据
        HomeWorkBookModel.getBookId();
        try {
            // All three keys must match: appid from HomeWorkBookModel, the current user, and
            // bookId from NetBookModel.
            data = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(BookWorkModel.class).where(WhereBuilder.b("appid", "==", HomeWorkBookModel.getBookId() + "").and("studentId", "==", Token.getInstance().userMsgModel.id)).and("bookId", "==", "" + NetBookModel.getBookId()));
            //2取子集
            if (!CheckUtil.isEmpty(data)) {
                for (int i = 0; i < data.size(); i++) {
                    // The child lookup here takes bookId, munit_id, studentId in that order.
                    List<HomeWorkListEntity> list = HomeWorkListEntity.getPracticeList(data.get(i).getBookId(), data.get(i).getMunit_id(), data.get(i).getStudentId());
                    data.get(i).setList(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 是否是免费课
     */
    public boolean checkIsFree(){
        // Free when is_free is empty or exactly "1": "1" gives true, while "0" and "2" give false.
        // A compareTo result of 0 is the same test as equals.
        return CheckUtil.isEmpty(is_free) || is_free.compareTo("1")==0;
    }

    public static void saveOrUpdateListIkb(List<BookWorkModel> data,int type) {
        try{
            // The delete runs before the emptiness check, so an empty data list still leaves this
            // user's units for the book deleted.
            delAllDataIkb();
            if(!CheckUtil.isEmpty(data)){
                for(BookWorkModel Model:data){
                    Model.setStudentId(Token.getInstance().userMsgModel.id);
                    // Ikb units take NetBookModel's id as appid, while saveOrUpdate(List) takes
                    // HomeWorkBookModel's, so the two families read and clear by different appid
                    // sources.
                    Model.setAppid(NetBookModel.getBookId()+"");
                    saveOrUpdateIkb(Model,type);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 删除当前用户本书的所有作业数据
     */
    public static void delAllDataIkb(){
        try {
            // Deletes by studentId (via getId()) and appid, then deletes the children through
            // HomeWorkListEntity. Only DbException is caught, so if the first delete fails, the
            // child delete is skipped.
            KutingshuoLibrary.getInstance().dbTools.delete(BookWorkModel.class, WhereBuilder.b("studentId", "==", Token.getInstance().userMsgModel.getId()).and("appid", "==", NetBookModel.getBookId()+""));
            HomeWorkListEntity.delUsersPracticeHomeworkIkb();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Like saveOrUpdatePracticeData, but each child takes the caller's type and goes through
     * saveOrUpdatePracticeDataIkb. On failure it still falls back to save().
     */
    public static boolean saveOrUpdateIkb(BookWorkModel Model,int type) {
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(Model);
            if (!CheckUtil.isEmpty(Model.getList())) {
                //大题
                for (HomeWorkListEntity HomeWorkListEntity : Model.getList()) {
                    HomeWorkListEntity.setStudentId(Token.getInstance().userMsgModel.id);
                    HomeWorkListEntity.setMunit_id(Model.getMunit_id());
                    HomeWorkListEntity.setBookID(Model.getBookId());
                    HomeWorkListEntity.setAppid(Model.getAppid());
                    HomeWorkListEntity.setType(type);
                    HomeWorkListEntity.saveOrUpdatePracticeDataIkb(HomeWorkListEntity);
                }
            }
        } catch (Exception e) {
            save(Model);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 取当前用户本书的作业数据
     */
    public static List<BookWorkModel> getPracticeListIkb() {
        List<BookWorkModel> data = new ArrayList<>();
        //1取数据
        try {
            // Reads by appid equal to NetBookModel's id and the current user, the same keys
            // saveOrUpdateListIkb writes.
            data = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(BookWorkModel.class).where(WhereBuilder.b("appid", "==", NetBookModel.getBookId() + "").and("studentId", "==", Token.getInstance().userMsgModel.id)));
            //2取子集
            if (!CheckUtil.isEmpty(data)) {
                for (int i = 0; i < data.size(); i++) {
                    // Children come from the Ikb lookup in the order bookId, munit_id, studentId.
                    List<HomeWorkListEntity> list = HomeWorkListEntity.getPracticeListIkb(data.get(i).getBookId(), data.get(i).getMunit_id(), data.get(i).getStudentId());
                    data.get(i).setList(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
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

    public String getMunit_id() {
        return munit_id;
    }

    public void setMunit_id(String munit_id) {
        this.munit_id = munit_id;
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

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public List<HomeWorkListEntity> getList() {
        return list;
    }

    public void setList(List<HomeWorkListEntity> list) {
        this.list = list;
    }

    public List<BookWorkModel> getData() {
        return data;
    }

    public void setData(List<BookWorkModel> data) {
        this.data = data;
    }
}
