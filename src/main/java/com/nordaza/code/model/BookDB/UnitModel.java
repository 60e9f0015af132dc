/*
 * Models a unit row in the unit table and offers static helpers that read all units sorted by id
 * and write single units or lists through KutingshuoLibrary's dbTools. The download state is
 * stored as an int and read back as a boolean through getDownLoadStatus. Write errors are printed,
 * and the write helpers still return true.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;

import java.util.List;

/**
 * 单元
 *
 */
@Table(name = "unit")
public class UnitModel extends BaseModel {

    /**
     * The int primary key, which getAllList also uses for ordering.
     */
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "name")
    public String name = "";
    @Column(name = "isFree")
    public boolean isFree;
    @Column(name = "bookId")
    public int bookId;
    @Column(name = "level")
    public int level;
    @Column(name = "page")
    public String page = "";

    /**
     * Stored as an int flag. Callers that want a boolean use getDownLoadStatus.
     */
    @Column(name = "isDownload")
    public int isDownload = 0;
    public boolean isOpen = false;

    public boolean getDownLoadStatus(){
        // Any nonzero value counts as downloaded. For example, 2 gives true, and only 0 gives
        // false.
        if (isDownload == 0){
            return false;
        }else{
            return true;
        }
    }
    @Override
    public String toString() {
        return "unit[" +
                "id=" + this.id +
                ", name='" + this.name +
                "', isFree='" + this.isFree +
                ", bookId=" + this.bookId +
                ", level=" + this.level +
                ", page=" + this.page +
                ", isDownload=" + this.isDownload +
                "]";
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }
    public String getName() {
        return name;
    }

    public int getBookId() {
        return bookId;
    }

    public String getPage() {
        return page;
    }

    public boolean isFree() {
        return isFree;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public int getIsDownload() {
        return isDownload;
    }

    /**
     * Only passes through to BaseModel's check.
     */
    @Override
    public boolean CheckCodeMsg() {
        return super.CheckCodeMsg();
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPage(String page) {
        this.page = page;
    }


    //=================   数据库相关操作 +++++++++++++++++++++

    /**
     * 获取全部数据
     */
    public static List<UnitModel> getAllList() {
        List<UnitModel> list = null;
        try {
            // Rows come back in ascending id order. The result is null if the query throws.
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(UnitModel.class).orderBy("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存数据
     */
    public static boolean save(UnitModel sessionModel) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(sessionModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 保存或者更新
     */
    public static boolean saveOrUpdate(UnitModel sessionModel) {
        try {
            // Tries replace first. If that throws, it falls back to a plain save before printing
            // the error.
            KutingshuoLibrary.getInstance().dbTools.replace(sessionModel);
        } catch (Exception e) {
            save(sessionModel);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 保存或者更新 列表
     */
    public static boolean saveOrUpdateList(List<UnitModel> list) {
        // Each item is written independently. A null list throws NullPointerException, because
        // there is no try here.
        for (UnitModel item : list) {
            saveOrUpdate(item);
        }
        return true;
    }
}
