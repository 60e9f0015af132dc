/*
 * Stores and reads book rows in the read_book table through the shared dbTools handle that
 * KutingshuoLibrary exposes. One ReadBook2 object is one row. The static helpers save, replace,
 * query, update and delete rows, and most of them scope their work to the logged-in student's id,
 * read from Token at call time. Two integer flags, iIsMyBook and isShoppingCar, sort a student's
 * rows into the lists that the query methods return. Every helper catches and prints its
 * exceptions instead of throwing them.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍Bean
 *
 */
@Table(name = "read_book")
public class ReadBook2 extends BaseModel{

    /**
     * id is the primary key column and is stored as a String. It defaults to "", so an unsaved
     * instance does not hold null.
     */
    @Column(name = "id", isId = true)
    public String id = "";
    @Column(name = "name")
    public String name = "";
    @Column(name = "photo")
    public String photo = "";
    @Column(name = "introduction")
    public String introduction = "";
    @Column(name = "product_id")
    public String product_id = "";
    @Column(name = "studentId")
    public String studentId = "";
    @Column(name = "unitId")
    public String unitId = "";
    /**
     * has_buy, is_free, price, read_count and buy_number are kept as strings, and nothing in this
     * class parses them as numbers.
     */
    @Column(name = "has_buy")
    public String has_buy = "";
    @Column(name = "is_free")
    public String is_free = "";
    @Column(name = "price")
    public String price = "";
    @Column(name = "read_count")
    public String read_count = "";
    @Column(name = "buy_number")
    public String buy_number = "";


    /**
     * iIsMyBook decides which list a row falls into: getSelfBookList reads rows with 0 and
     * getStoreBookList reads rows with 1. deleteBookList also uses it as its delete filter.
     */
    @Column(name = "iIsMyBook")
    public int iIsMyBook = 0;
    /**
     * getCartBookList returns rows where isShoppingCar is 1. delCartBookList sets it back to 0
     * instead of deleting the row.
     */
    @Column(name = "isShoppingCar")
    public int isShoppingCar = 0;
    @Column(name = "unitnum")
    public int unitnum = 0;
    @Column(name = "readnum")
    public int readnum = 0;
    /**
     * aveScore starts at -1, so a row that was never scored can be told apart from a score of 0.
     */
    @Column(name = "aveScore")
    public int aveScore = -1;
    public String tradeNo = "";

    public boolean isDownLoad = false;
    public boolean isSelect = false;
    /**
     * data holds nested ReadBook2 items. It starts as an empty list, but setData can replace it
     * with any list, including null.
     */
    public List<ReadBook2> data = new ArrayList<>();
    @Override
    public String toString() {
        // Lists the annotated columns except isShoppingCar, and none of the unannotated fields.
        return "read_book[" +
                "id='" + this.id +
                "', name='" + this.name +
                "', photo='" + this.photo +
                "', introduction='" + this.introduction +
                "', product_id='" + this.product_id +
                "', studentId='" + this.studentId +
                "', unitId='" + this.unitId +
                "', has_buy='" + this.has_buy +
                "', is_free='" + this.is_free +
                "', price='" + this.price +
                "', read_count='" + this.read_count +
                "', buy_number='" + this.buy_number +
                "', iIsMyBook=" + iIsMyBook +
                ", readnum=" + readnum +
                ", unitnum=" + unitnum +
                ", aveScore=" + aveScore +
                "]";
    }
    /**
     * Any exception is printed and swallowed, so the returned true says nothing about whether the
     * row was written.
     */
    public static boolean save(ReadBook2 session) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(session);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Tries replace first. If that throws, it falls back to a plain save and prints the first
     * exception afterwards. Both paths return true.
     */
    public static boolean saveOrUpdate(ReadBook2 session) {
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(session);
        } catch (Exception e) {
            save(session);
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Writes the items one by one in list order, and a failing item does not stop the rest. A null
     * list throws NullPointerException, because the loop is outside any try.
     */
    public static boolean saveOrUpdateList(List<ReadBook2> list) {
        for (ReadBook2 item : list) {
            saveOrUpdate(item);
        }

        return true;
    }

    /**
     * Returns every read_book row for all students, or null if the query throws.
     */
    public static List<ReadBook2> getAllList() {
        List<ReadBook2> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(ReadBook2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    public static List<ReadBook2> getSelfBookList() {
        List<ReadBook2> list = null;
        try {
            // Combines iIsMyBook == 0 with the current student's id. Any exception, including one
            // from reading the user model, leaves list null.
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ReadBook2.class).where(WhereBuilder.b("iIsMyBook", "==", 0).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    public static List<ReadBook2> getStoreBookList() {
        List<ReadBook2> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ReadBook2.class).where(WhereBuilder.b("iIsMyBook", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    //购物车 == 1
    public static List<ReadBook2> getCartBookList() {
        List<ReadBook2> list = null;
        try {
            // Filters on isShoppingCar alone, whatever the row's iIsMyBook value.
            list = KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ReadBook2.class).where(WhereBuilder.b("isShoppingCar", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    public static void delCartBookList(String id) {
        try {
            // Sets isShoppingCar=0 only on the row with this id that sits in the current student's
            // cart. Other students' rows are not touched.
            KutingshuoLibrary.getInstance().dbTools.update(ReadBook2.class,WhereBuilder.b("isShoppingCar", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id).and("id", "==", id), "isShoppingCar=0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteBookList(int iIsMyBook) {
        try {
            // A value up to 2 deletes only the current student's rows with exactly that iIsMyBook.
            // For example, 1 removes that student's rows with 1, while 3 or more clears the whole
            // table for every student.
            if (iIsMyBook <= 2){
                KutingshuoLibrary.getInstance().dbTools.delete(ReadBook2.class, WhereBuilder.b("iIsMyBook", "==", iIsMyBook).and("studentId", "==", Token.getInstance().userMsgModel.id));
            }else{
                KutingshuoLibrary.getInstance().dbTools.delete(ReadBook2.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getUnitnum() {
        return unitnum;
    }

    public void setUnitnum(int unitnum) {
        this.unitnum = unitnum;
    }

    public int getReadnum() {
        return readnum;
    }

    public void setReadnum(int readnum) {
        this.readnum = readnum;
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

    public List<ReadBook2> getData() {
        return data;
    }

    public void setData(List<ReadBook2> data) {
        this.data = data;
    }
}
