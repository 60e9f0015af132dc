package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;

import java.util.List;

/**
 * A school grade; NetBookModel.compareSetGradeName names books after it.
 */
@Table(name = "grade")
public class GradeModel extends BaseModel {
    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "name")
    public String name = "";

    public static List<GradeModel> getAllList() {
        List<GradeModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(GradeModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
