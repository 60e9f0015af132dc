package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/**
 * Reply of book/bookbindinfo: data is the book (or book set) offered for sale. has_buy is "1"
 * once bought; price is in yuan; photo is relative to file_url; list[0].booklist names the books
 * a set contains.
 */
public class NewPayEntity extends BaseModel {
    private String id = "";
    private String name = "";
    /**
     * photo alone is not a full address; it must be joined to file_url.
     */
    private String photo = "";
    private String file_url = "";
    private String grade = "";
    private String season = "";
    /**
     * price is a string in yuan and must be parsed before any arithmetic.
     */
    private String price = "";
    private String introduction = "";
    private String difficulty = "";
    private String read_count = "";
    /**
     * Test has_buy against "1"; an empty value is the default when the key is absent.
     */
    private String has_buy = "";
    /**
     * list is null when the reply lacks it. Check it and its size before reading list[0].
     */
    private List<ListBean> list = null;

    /**
     * data is private and is read through getData.
     */
    private NewPayEntity data = null;

    public NewPayEntity getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getFile_url() {
        return file_url;
    }

    public String getGrade() {
        return grade;
    }

    public String getSeason() {
        return season;
    }

    public String getPrice() {
        return price;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getRead_count() {
        return read_count;
    }

    public String getHas_buy() {
        return has_buy;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private List<BooklistBean> booklist = null;

        public List<BooklistBean> getBooklist() {
            return booklist;
        }
    }

    /**
     * One book of a set: its name and cover (relative to ServerConfig.fileUrl).
     */
    public static class BooklistBean {
        private String name = "";
        private String photo = "";

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
