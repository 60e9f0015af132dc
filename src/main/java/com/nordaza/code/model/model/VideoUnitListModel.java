/*
 * Caches unit entries of a book in the videounitlist table, each keyed by its string id and tagged
 * with a bookId. saveOrUpdateList writes a list supplied by the caller item by item, and getDbData
 * reads back all rows that share a bookId. Errors from dbTools are printed and swallowed rather
 * than passed to callers.
 */
package com.nordaza.code.model.model;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

@Table(name = "videounitlist")
public class VideoUnitListModel extends BaseModel {

    /**
     * String key set by callers; unlike the other stored models in this package, these fields have
     * no defaults and start as null.
     */
    @Column(name = "id", isId = true)
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "url")
    public String url;
    @Column(name = "is_free")
    public String is_free;
    @Column(name = "hasCartoon")
    public String hasCartoon;
    @Column(name = "swf_url")
    public String swf_url;
    @Column(name = "img_url")
    public String img_url;
    @Column(name = "version")
    public String version;
    /**
     * The only column getDbData filters on, so rows saved with this left null are never returned
     * by that method.
     */
    @Column(name = "bookId")
    public String bookId;
    /**
     * Not a column; holds a nested list of the same type, and only getData and setData touch it
     * here.
     */
    public List<VideoUnitListModel> data;

    /**
     * Prints every column field; data is left out.
     */
    @Override
    public String toString() {
        return "videounitlist{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", is_free='" + is_free + '\'' +
                ", hasCartoon='" + hasCartoon + '\'' +
                ", swf_url='" + swf_url + '\'' +
                ", img_url='" + img_url + '\'' +
                ", version='" + version + '\'' +
                ", bookId='" + bookId + '\'' +
                '}';
    }

    /**
     * Returns true in every case; an error from dbTools.save is only printed.
     */
    public static boolean save(VideoUnitListModel vo) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(vo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Saves each item, or updates the stored row when its id already exists. An error on an
     * item is logged and skipped. An empty or null list does nothing.
     */
    public static void saveOrUpdateList(List<VideoUnitListModel> list) {
        if (!CheckUtil.isEmpty(list)) {
            for (VideoUnitListModel vo : list) {
                try {
                    KutingshuoLibrary.getInstance().dbTools.saveOrUpdate(vo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * If CheckUtil.isEmpty reports bookId empty, the query is skipped and the new empty list is
     * returned; a DbException also leaves that empty list in place. Otherwise every row whose
     * bookId column equals bookId is returned, in the order dbTools gives them.
     */
    public static List<VideoUnitListModel> getDbData(String bookId) {
        List<VideoUnitListModel> list = new ArrayList<VideoUnitListModel>();
        if (!CheckUtil.isEmpty(bookId)) {
            try {
                list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(VideoUnitListModel.class).where(WhereBuilder.b("bookId", "==", bookId)));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public List<VideoUnitListModel> getData() {
        return data;
    }

    public void setData(List<VideoUnitListModel> data) {
        this.data = data;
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

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    public String getHasCartoon() {
        return hasCartoon;
    }

    public void setHasCartoon(String hasCartoon) {
        this.hasCartoon = hasCartoon;
    }

    public String getSwf_url() {
        return swf_url;
    }

    public void setSwf_url(String swf_url) {
        this.swf_url = swf_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
