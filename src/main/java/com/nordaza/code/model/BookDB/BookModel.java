/*
 * Maps one row of the book table and also serves as a holder for a list of books through its data
 * field. Fields marked @Column map to columns of the same name, and id is the key column. photo
 * and data carry no @Column. The static getAllList reads the stored rows back through the shared
 * dbTools.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;

import java.util.List;

@Table(name = "book")
public class BookModel extends BaseModel{

    /**
     * Starts as an empty string, so getPhoto returns "" rather than null until setPhoto is called.
     */
    public String photo = "";
    @Column(name = "name")
    public String name;
    @Column(name = "booktype")
    public int booktype=0;
    @Column(name = "gradeName")
    public String gradeName="";
    /**
     * Key column: each row is identified by this book id.
     */
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "img")
    public String img;

    @Column(name = "gradeId")
    public int gradeId;
    @Column(name = "curriculumId")
    public int curriculumId;

    /**
     * Null until setData assigns it, so callers of getData must handle null.
     */
    public List<BookModel> data=null;
    @Column(name = "sequence")
    public int sequence;
    public BookModel() {
    }


    /**
     * Output starts with the table name book. It leaves out photo, sequence and data.
     */
    @Override
    public String toString() {
        return "book{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", curriculumId=" + curriculumId +
                ", booktype=" + booktype +
                ", gradeId=" + gradeId +
                '}';
    }

    public String getName() {
        return name;
    }
    public int getBooktype() {
        return booktype;
    }


    public String getGradeName() {
        return gradeName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setBooktype(int booktype) {
        this.booktype = booktype;
    }

    public void setData(List<BookModel> data) {
        this.data = data;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<BookModel> getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns all stored books ordered on the id column, with the direction given by the true
     * flag. If the query throws, the stack trace is printed and null is returned, so callers must
     * check for null as well as for an empty list.
     */
    public static List<BookModel> getAllList() {
        List<BookModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(BookModel.class).orderBy("id", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }



}
