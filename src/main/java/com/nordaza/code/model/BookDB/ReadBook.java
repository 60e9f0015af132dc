/*
 * Stores textbooks in the read_book2 table and offers static queries and writes, most of them
 * scoped to the logged-in student read from Token. Rows are grouped by the iIsMyBook column and
 * flagged for the cart by isShoppingCar. Several filters also match the book id currently selected
 * in NetBookModel. saveOrUpdateSelfBookList stamps each book with that book id and a category,
 * then deletes any matching row before replacing it. Helpers catch and print database errors,
 * returning null from reads and true or nothing from writes.
 */
package com.nordaza.code.model.BookDB;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

/*
教材课本
 */
@Table(name = "read_book2")
public class ReadBook extends BaseModel {

    /**
     * The column declarations have no initializers, so without these assignments the strings would
     * be null. Every string starts empty and every int at 0, except aveScore, which starts at -1.
     */
    public ReadBook() {
        this.id = "";
        this.bookid = "";
        this.name = "";
        this.photo = "";
        this.introduction = "";
        this.product_id = "";
        this.studentId = "";
        this.unitId = "";
        this.has_buy = "";
        this.is_free = "";
        this.price = "";
        this.read_count = "";
        this.buy_number = "";
        this.iIsMyBook = 0;
        this.isShoppingCar = 0;
        this.unitnum = 0;
        this.readnum = 0;
        this.aveScore = -1;
        this.picType = "";
    }

    @Override
    public String toString() {
        return "read_book2{" +
                "id='" + id + '\'' +
                ", bookid='" + bookid + '\'' +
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
                ", iIsMyBook=" + iIsMyBook +
                ", readnum=" + readnum +
                ", unitnum=" + unitnum +
                ", aveScore=" + aveScore +
                ", picType=" + picType +
                '}';
    }

    /**
     * id is marked as the key column, so it decides which stored row replace overwrites in
     * saveOrUpdate and saveOrUpdateData.
     */
    @Column(isId = true, name = "id")
    public String id;
    @Column(name = "bookid")
    public String bookid;
    @Column(name = "name")
    public String name;
    @Column(name = "photo")
    public String photo;
    @Column(name = "introduction")
    public String introduction;
    @Column(name = "product_id")
    public String product_id;
    @Column(name = "studentId")
    public String studentId;
    @Column(name = "unitId")
    public String unitId;
    @Column(name = "has_buy")
    public String has_buy;
    @Column(name = "is_free")
    public String is_free;
    @Column(name = "price")
    public String price;
    @Column(name = "read_count")
    public String read_count;
    @Column(name = "buy_number")
    public String buy_number;
    /**
     * Category used by the queries below: getSelfBookList fixes it at 0, getStoreBookList at 1,
     * and deleteBookList accepts any value up to 2.
     */
    @Column(name = "iIsMyBook")
    public int iIsMyBook;
    /**
     * 1 marks a book in the cart; delCartBookList sets it back to 0 without deleting the row.
     */
    @Column(name = "isShoppingCar")
    public int isShoppingCar;
    @Column(name = "unitnum")
    public int unitnum;
    @Column(name = "readnum")
    public int readnum;
    @Column(name = "aveScore")
    public int aveScore;
    @Column(name = "picType")
    public String picType;

    public String tradeNo = "";//新商城交易号
    public boolean isDownLoad = false;
    public boolean isSelect = false;

    /**
     * Exceptions are printed and swallowed, so true is returned whether or not the row was
     * written.
     */
    public static boolean save(ReadBook obj) {

        try {
            KutingshuoLibrary.getInstance().dbTools.save(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tries replace first and falls back to save if it throws; save swallows its own failure, so
     * the result is true on every path.
     */
    public static boolean saveOrUpdate(ReadBook obj) {

        try {
            KutingshuoLibrary.getInstance().dbTools.replace(obj);
        } catch (Exception e) {
            save(obj);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes each book independently through saveOrUpdate. A null list throws NullPointerException
     * from the loop, and the result is true on every path.
     */
    public static boolean saveOrUpdateList(List<ReadBook> list) {
        for (ReadBook e : list) {
            saveOrUpdate(e);
        }
        return true;

    }

    /**
     * Returns every row across all students and categories, or null if the query throws.
     */
    public static List<ReadBook> getAllList() {
        try {
            return KutingshuoLibrary.getInstance().dbTools.findAll(ReadBook.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //用户存个人的书籍
    public static List<ReadBook> getSelfBookList() {
        // Fixes iIsMyBook at 0 and matches studentId to the logged-in user's id. The Token lookup
        // sits inside the try, so a missing user model also ends in null rather than an exception.
        try {
            return KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ReadBook.class).where(WhereBuilder.b("iIsMyBook", "==", 0).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //用户存个人的书籍
    public static List<ReadBook> getSelfBookListPassBookid(int iIsMyBook) {
        //获取当前选定的教材版本
        String bookId = NetBookModel.getBookId() + "";
        // Narrows by the given category, the logged-in student and the book id read just above
        // from NetBookModel. For example, passing 1 returns only this student's category-1 rows
        // for the selected book.
        try {
            return KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ReadBook.class)
                    .where(WhereBuilder.b("iIsMyBook", "==", iIsMyBook)
                    .and("studentId", "==", Token.getInstance().userMsgModel.id))
                    .and("bookid", "==", bookId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //用户自己的：书架 0，书库 1
    public static void saveOrUpdateSelfBookList(List<ReadBook> list, int iIsMyBook) {
        //获取当前选定的教材版本
        String bookId = NetBookModel.getBookId() + "";

        // Each book is changed in place to carry the current book id and the given category before
        // saveOrUpdateData runs, so the delete filter there matches the values about to be
        // written. A list that CheckUtil reports as empty writes nothing.
        if (!CheckUtil.isEmpty(list)) {
            for (ReadBook e : list) {//当前书籍bookid内容
                e.setBookid(bookId);
                e.setiIsMyBook(iIsMyBook);
                saveOrUpdateData(e, iIsMyBook);
            }
        }
    }

    /**
     * Writes one book for the given category. The studentId column written is whatever the object
     * already carries; this method does not set it.
     */
    public static void saveOrUpdateData(ReadBook readBook, int iIsMyBook) {

        try {
            // Deleting first removes a stored row for the same category, logged-in student, book
            // and id, so replace then writes the object's current values.
            KutingshuoLibrary.getInstance().dbTools.delete(ReadBook.class,
                    WhereBuilder.b("iIsMyBook", "==", iIsMyBook)
                            .and("studentId", "==", Token.getInstance().userMsgModel.id)
                            .and("bookid", "==", readBook.getBookid())
                            .and("id", "==", readBook.getId()));

            //用户存个人的书籍：如果存在就更新，否则保存；
            KutingshuoLibrary.getInstance().dbTools.replace(readBook);
        } catch (Exception e) {
            // Reached when either the delete or the replace throws; save then prints and ignores
            // its own failure.
            save(readBook);
            e.printStackTrace();
        }
    }

    /**
     * Removes all of the logged-in student's rows in one category for one book. Only DbException
     * is caught, so a runtime exception such as one from a missing user model reaches the caller.
     */
    public static void delBookList(int iIsMyBook, String bookId) {
        //在删除同类型就的数据
        try {
            KutingshuoLibrary.getInstance().dbTools.delete(ReadBook.class,
                    WhereBuilder.b("iIsMyBook", "==", iIsMyBook)
                            .and("studentId", "==", Token.getInstance().userMsgModel.id)
                            .and("bookid", "==", bookId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as getSelfBookList with iIsMyBook fixed at 1 and no book id filter, so rows for
     * every book are returned.
     */
    public static List<ReadBook> getStoreBookList() {
        try {
            return KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ReadBook.class).where(WhereBuilder.b("iIsMyBook", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //1加入购物车 0从购物车移除
    public static List<ReadBook> getCartBookList() {
        // Matches rows of any category whose isShoppingCar is 1 for the logged-in student, across
        // all books.
        try {
            return KutingshuoLibrary.getInstance().dbTools.findAll(Selector.from(ReadBook.class).where(WhereBuilder.b("isShoppingCar", "==", 1).and("studentId", "==", Token.getInstance().userMsgModel.id)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //移除购物车 0从购物车移除
    public static void delCartBookList(String id) {

        // Updates instead of deleting: the matching row stays in the table with isShoppingCar set
        // to 0, so it still appears in category queries. Rows of other students, or rows already
        // at 0, are untouched.
        try {
            KutingshuoLibrary.getInstance().dbTools.update(ReadBook.class, WhereBuilder.b("isShoppingCar", "==", 1)
                    .and("studentId", "==", Token.getInstance().userMsgModel.id).and("id", "==", id), "isShoppingCar=0");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any value up to 2, negatives included, deletes only the logged-in student's rows whose
     * iIsMyBook equals it. Any larger value, for example 3, empties the whole table for every
     * student.
     */
    public static void deleteBookList(int i) {
        try {
            if (i <= 2) {
                KutingshuoLibrary.getInstance().dbTools.delete(ReadBook.class, WhereBuilder.b("iIsMyBook", "==", i).and("studentId", "==", Token.getInstance().userMsgModel.id));

            } else {
                KutingshuoLibrary.getInstance().dbTools.delete(ReadBook.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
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

    public String getPicType() {
        return picType;
    }

    public void setPicType(String picType) {
        this.picType = picType;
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

    /**
     * Holds a list of books set through setData; none of the database helpers in this class use
     * it.
     */
    public List<ReadBook>data = new ArrayList<ReadBook>();

    public List<ReadBook> getData() {
        return data;
    }

    public void setData(List<ReadBook> data) {
        this.data = data;
    }
}
