/*
 * Maps the grade table to a model keyed by its id column, and reads all of its rows in one query
 * through the library's shared database tools.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;

import java.util.List;

/**
 * A grade row of book.db: its id and display name, which NetBookModel.compareSetGradeName copies
 * into the books.
 */
@Table(name = "grade")
public class GradeModel extends BaseModel {
    @Column(name = "id", isId = true)
    public int id = 0;
    @Column(name = "name")
    public String name = "";

    public static List<GradeModel> getAllList() {
        // Stays null if findAll throws; the exception is only printed, so callers must handle null
        // as well as an empty list.
        List<GradeModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(GradeModel.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
