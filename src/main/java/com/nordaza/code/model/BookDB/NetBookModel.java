/*
 * Holds one course book as a row of the "net_book3" table through annotated columns, and also
 * serves as the parsed list response, whose data field carries the books. Static helpers keep the
 * user's chosen book in preferences. The keys for id and name include the user id. The detail keys
 * add the user id, the current book id from getBookId and the suffix "4" from format. So
 * saveChooseBookMsg has to set the chosen id before saveListenData, saveBookData or getBookData
 * use keys tied to that book. The network methods fetch books or units, save them to the database,
 * then start ServiceKTS with a start type.
 */
package com.nordaza.code.model.BookDB;

import android.content.Intent;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.AppConstants;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.ServerConfig;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.Token;
import com.nordaza.code.service.ServiceKTS;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * 课程本
 */
@Table(name = "net_book3")
public class NetBookModel extends BaseModel {
    /**
     * Primary key of the table; replace in saveOrUpdate and saveOrUpdateList match rows by this
     * id.
     */
    @Column(name = "id", isId = true)
    public String id = "";
    @Column(name = "grade")
    public String grade = "";
    @Column(name = "sequence")
    public String sequence = "";
    @Column(name = "curriculumId")
    public String curriculumId = "";
    @Column(name = "name")
    public String name = "";
    @Column(name = "img")
    public String img = "";
    @Column(name = "photo")
    public String photo = "";
    @Column(name = "imghead")
    public String imghead = "";//头图
    @Column(name = "imgcenter")
    public String imgcenter = "";//中间的图
    @Column(name = "gradeName")
    public String gradeName = "";//年级名称
    @Column(name = "type")
    public String type = "";
    @Column(name = "version")
    public String version = "";
    @Column(name = "price")
    public String price = "";
    @Column(name = "season")
    public String season = "";
    @Column(name = "title")
    public String title = "";
    /**
     * Read back through getListenBookHasBuy, which returns "0" when nothing was stored.
     */
    @Column(name = "has_buy")
    public String has_buy = "";
    @Column(name = "applicationId")
    public String applicationId = "";
    public String content_img = "";

    public String userid = "";


    @Column(name = "encrypt")
    public String encrypt = "";//[isEncrypt()]:返回当前书籍是否加密(true:加密,false:未加密)

    /**
     * Only the id and name keys carry the user id; the grade, image, buy, price, type and grade
     * level keys are shared by every user on the device. Later keys are built from the id written
     * first, because getBookId reads it back.
     */
    public static void saveChooseBookMsg(NetBookModel netBookModel) {
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id, netBookModel.id);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id, netBookModel.name);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_GRADE", netBookModel.gradeName);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_IMG", netBookModel.photo);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_BUY", netBookModel.has_buy);
        PreferencesUtil.putPreferences("CHOOSE_BOOK_PRICE", netBookModel.price);
        PreferencesUtil.putPreferences("CHOOSE_BOOK_TYPE", netBookModel.type);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_IMG_HEAD", netBookModel.imghead);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_IMG_CENTER", netBookModel.imgcenter);
        //标记书本的年级
        PreferencesUtil.putPreferences("CHOOSE_BOOK_GRADE_LEVEL", netBookModel.grade);

    }

    /**
     * Turns the stored per-user id into an int. "12" gives 12. A missing key gives the default
     * "0", so 0. The catch returns 0 for any exception, such as a value like "abc" or a missing
     * user in Token.
     */
    public static int getBookId() {
        try {
            String bookid = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id, "0");
            return Integer.parseInt(bookid);
        } catch (Exception e) {
        }
        return 0;
    }


    public static String getBookName() {
        // Returns "0", not an empty string, when no name has been saved for this user.
        return PreferencesUtil.getPreferences("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id, "0");
    }

    /**
     * Each key is prefix + user id + current book id + "4". For example, user "u1" with book 12
     * gives "USER_CHOOSE_BOOKu1124". The encrypt field is not stored here, unlike in saveBookData.
     */
    public static void saveListenData(NetBookModel netBookModel) {
        // Skips the whole write when CheckUtil.isEmpty reports the model as empty.
        if (!CheckUtil.isEmpty(netBookModel)) {
            PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.id);
            PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.name);
            PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK_NAME_GRADE" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.grade);
            PreferencesUtil.putPreferences(format("CHOOSE_BOOK_TYPE" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.type);
            PreferencesUtil.putPreferences(format("CHOOSE_BOOK_PRICE" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.price);
            PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK_NAME_BUY" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.has_buy);
            PreferencesUtil.putPreferences(format("CHOOSE_BOOK_PHOTO" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.photo);
            PreferencesUtil.putPreferences(format("CHOOSE_BOOK_CONTENT_IMG" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.content_img);
        }
    }

    /**
     * 存储 book信息
     */
    public static void saveBookData(NetBookModel netBookModel) {
        if (!CheckUtil.isEmpty(netBookModel)) {
            // Keys start with the model's own type. getBookData must therefore be given the same
            // type string to read these values back. Book 12 of type "2" for user "u1" uses
            // "2USER_CHOOSE_BOOKu1124".
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.id);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.name);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "USER_CHOOSE_BOOK_NAME_GRADE" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.grade);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "CHOOSE_BOOK_TYPE" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.type);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "CHOOSE_BOOK_PRICE" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.price);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "USER_CHOOSE_BOOK_NAME_BUY" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.has_buy);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "CHOOSE_BOOK_PHOTO" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.photo);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "CHOOSE_BOOK_CONTENT_IMG" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.content_img);
            PreferencesUtil.putPreferences(format(netBookModel.getType() + "CHOOSE_BOOK_ENCRYPT" + Token.getInstance().userMsgModel.id + getBookId()), netBookModel.encrypt);
        }
    }

    /**
     * 获取book信息
     */
    public static NetBookModel getBookData(String type) {
        // Rebuilds a book only from the fields that saveBookData wrote. gradeName, imghead,
        // imgcenter, sequence and the other columns stay "".
        NetBookModel netBookModel = new NetBookModel();
        // getBookId passes an int here. The method returns null when CheckUtil.isEmpty treats that
        // id as empty.
        if (CheckUtil.isEmpty(getBookId())) {
            netBookModel = null;
        } else {
            // A key that was never written comes back as "". An unknown type gives a model with
            // every field blank, not null.
            netBookModel.setId(PreferencesUtil.getPreferences(format(type + "USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setName(PreferencesUtil.getPreferences(format(type + "USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setGrade(PreferencesUtil.getPreferences(format(type + "USER_CHOOSE_BOOK_NAME_GRADE" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setType(PreferencesUtil.getPreferences(format(type + "CHOOSE_BOOK_TYPE" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setPrice(PreferencesUtil.getPreferences(format(type + "CHOOSE_BOOK_PRICE" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setHas_buy(PreferencesUtil.getPreferences(format(type + "USER_CHOOSE_BOOK_NAME_BUY" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setPhoto(PreferencesUtil.getPreferences(format(type + "CHOOSE_BOOK_PHOTO" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setContent_img(PreferencesUtil.getPreferences(format(type + "CHOOSE_BOOK_CONTENT_IMG" + Token.getInstance().userMsgModel.id + getBookId()), ""));
            netBookModel.setEncrypt(PreferencesUtil.getPreferences(format(type + "CHOOSE_BOOK_ENCRYPT" + Token.getInstance().userMsgModel.id + getBookId()), ""));
        }
        return netBookModel;
    }

    /**
     * 清理 Listen的book信息
     */
    public static void refreshListenData() {
        // Writes "" over each key rather than removing it. It covers the keys from saveListenData
        // but not the type-prefixed keys from saveBookData.
        PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id + getBookId()), "");
        PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK_NAME" + Token.getInstance().userMsgModel.id + getBookId()), "");
        PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK_NAME_GRADE" + Token.getInstance().userMsgModel.id + getBookId()), "");
        PreferencesUtil.putPreferences(format("CHOOSE_BOOK_TYPE" + Token.getInstance().userMsgModel.id + getBookId()), "");
        PreferencesUtil.putPreferences(format("CHOOSE_BOOK_PRICE" + Token.getInstance().userMsgModel.id + getBookId()), "");
        PreferencesUtil.putPreferences(format("USER_CHOOSE_BOOK_NAME_BUY" + Token.getInstance().userMsgModel.id + getBookId()), "");
        PreferencesUtil.putPreferences(format("CHOOSE_BOOK_PHOTO" + Token.getInstance().userMsgModel.id + getBookId()), "");
        PreferencesUtil.putPreferences(format("CHOOSE_BOOK_CONTENT_IMG" + Token.getInstance().userMsgModel.id + getBookId()), "");
    }


    /**
     * 获取listen 的book id
     */
    public static String getListenBookId() {

        // Defaults to "" when unset, while the other listen getters below default to "0".
        return PreferencesUtil.getPreferences(format("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id + getBookId()), "");
    }

    /**
     * 获取listen 的book has_buy
     */
    public static String getListenBookHasBuy() {
        return PreferencesUtil.getPreferences(format("USER_CHOOSE_BOOK_NAME_BUY" + Token.getInstance().userMsgModel.id + getBookId()), "0");
    }

    /**
     * 获取listen 的book content_img
     */
    public static String getListenBookPhoto() {
        // Reads the CHOOSE_BOOK_CONTENT_IMG key, the content_img value stored by saveListenData,
        // not the CHOOSE_BOOK_PHOTO key.
        return PreferencesUtil.getPreferences(format("CHOOSE_BOOK_CONTENT_IMG" + Token.getInstance().userMsgModel.id + getBookId()), "0");
    }

    /**
     * 获取listen 的book price
     */
    public static String getListenBookPrice() {
        return PreferencesUtil.getPreferences(format("CHOOSE_BOOK_PRICE" + Token.getInstance().userMsgModel.id + getBookId()), "0");
    }


    /**
     * Every key built through this method ends in "4". Changing the suffix would leave values
     * saved under the old keys unreachable.
     */
    public static String format(String mString) {
        return mString + "4";
    }


    @Override
    public
    String toString() {
        // Lists the table columns only; content_img, userid and data are left out.
        return "net_book3{" +
                "id='" + id + '\'' +
                ", grade='" + grade + '\'' +
                ", sequence='" + sequence + '\'' +
                ", curriculumId='" + curriculumId + '\'' +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", photo='" + photo + '\'' +
                ", imghead='" + imghead + '\'' +
                ", imgcenter='" + imgcenter + '\'' +
                ", gradeName='" + gradeName + '\'' +
                ", type='" + type + '\'' +
                ", version='" + version + '\'' +
                ", price='" + price + '\'' +
                ", season='" + season + '\'' +
                ", title='" + title + '\'' +
                ", has_buy='" + has_buy + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", encrypt='" + encrypt + '\'' +
                '}';
    }

    public String getEncrypt() {
        return encrypt;
    }

    public boolean isEncrypt() {
        // True only when encrypt is exactly "1". "0", "", " 1" and "01" all give false.
        return !CheckUtil.isEmpty(encrypt) && encrypt.compareTo("1") == 0;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public void setHas_buy(String has_buy) {
        this.has_buy = has_buy;
    }

    public void setImgcenter(String imgcenter) {
        this.imgcenter = imgcenter;
    }

    public void setImghead(String imghead) {
        this.imghead = imghead;
    }

    public String getHas_buy() {
        return has_buy;
    }

    public String getImgcenter() {
        return imgcenter;
    }

    public String getImghead() {
        return imghead;
    }

    public String getPrice() {
        return price;
    }

    public String getSeason() {
        return season;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getGrade() {
        return grade;
    }

    public String getTitle() {
        return title;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Wraps a single book in data, for the studyBook responses parsed in getAppidChooseBook and
     * getChooseBook.
     */
    public class SNetBookModel extends BaseModel {
        public NetBookModel data = null;
    }

    public List<NetBookModel> data = null;

    public String getCurriculumId() {
        return curriculumId;
    }

    public String getId() {
        return id;
    }

    public String getSequence() {
        return sequence;
    }

    public List<NetBookModel> getData() {
        return data;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setData(List<NetBookModel> data) {
        this.data = data;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getContent_img() {
        return content_img;
    }

    public void setContent_img(String content_img) {
        this.content_img = content_img;
    }

    /**
     * Returns null when dbTools.findAll throws; the exception is only printed.
     */
    public static List<NetBookModel> getAllList() {
        List<NetBookModel> list = null;
        try {
            list = KutingshuoLibrary.getInstance().dbTools.findAll(NetBookModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<NetBookModel> getAllList(String sql) {
        List<NetBookModel> list = null;
        try {
            // WhereBuilder.b() adds no condition in this code, and the result is null if the query
            // throws.
            Selector selector = Selector.from(NetBookModel.class).where(WhereBuilder.b());
            list = KutingshuoLibrary.getInstance().dbTools.findAll(selector);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The exception from deleteAll is printed and swallowed, and the method returns true in every
     * case.
     */
    public static boolean clearTable() {
        try {
            KutingshuoLibrary.getInstance().dbTools.deleteAll(NetBookModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean save(NetBookModel netBookModel) {
        try {
            KutingshuoLibrary.getInstance().dbTools.save(netBookModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Tries replace first. If that throws, it falls back to a plain save, whose own exception is
     * printed inside save.
     */
    public static boolean saveOrUpdate(NetBookModel netBookModel) {
        try {
            KutingshuoLibrary.getInstance().dbTools.replace(netBookModel);
        } catch (Exception e) {
            save(netBookModel);
            e.printStackTrace();
        }
        return true;
    }

    public static boolean saveOrUpdateList(List<NetBookModel> netBookModels) {
        try {
            // Deletes every row before inserting, so after success the table holds exactly the
            // given list. If replaceAll throws after the delete, the table is left empty.
            KutingshuoLibrary.getInstance().dbTools.deleteAll(NetBookModel.class);
            KutingshuoLibrary.getInstance().dbTools.replaceAll(netBookModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Gives each book the name of the first grade whose id, as a string, equals the book's grade.
     * Books with no match keep their current gradeName. Nothing happens when either list is empty.
     */
    public static void compareSetGradeName(List<NetBookModel> netBookModels) {
        List<GradeModel> gradeList = GradeModel.getAllList();
        if (!CheckUtil.isEmpty(netBookModels) && !CheckUtil.isEmpty(gradeList)) {
            for (NetBookModel netModel : netBookModels) {
                for (GradeModel gradeModel : gradeList) {
                    // The grade id is turned into a string before comparing, so id 3 matches grade
                    // "3" but not "03".
                    if (netModel.getGrade().compareTo(gradeModel.id + "") == 0) {
                        netModel.gradeName = gradeModel.name;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requests the book list for the configured applicationId and caches it in the table, then
     * starts the service.
     */
    public static void updateBookList() {
        NetLoading.getInstance().studyBookList(KutingshuoLibrary.getInstance().getAppContext(), ServerConfig.getInstance().applicationId, new RequestInfo.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int response_code, String result, boolean hasData) {
                // The result is parsed before the status is checked; a failed parse gives null,
                // which the null check below guards.
                NetBookModel netBookModel = ModelParser.parseModel(result, NetBookModel.class);
                if (response_code == HttpURLConnection.HTTP_OK) {
                    if (netBookModel != null && netBookModel.CheckCode()) {
                        if (!CheckUtil.isEmpty(netBookModel.data)) {
                            // Grade names are filled before the save, so the stored rows carry
                            // gradeName.
                            compareSetGradeName(netBookModel.data);
                            saveOrUpdateList(netBookModel.data);
                        }
                    }
                }
                // Runs after every response, whether the list was saved or not, and starts
                // ServiceKTS with start type 999.
                Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                intent.putExtra(AppConstants.SERVICE_START_TYPE, 999);
                KutingshuoLibrary.getInstance().startService(intent);
            }
        });
    }

    /**
     * 以某个平台为标准获取书籍
     * */
    public static void getAppidChooseBook() {
        // Asks for the chosen book under the app id from HomeWorkBookModel.getAppId instead of the
        // current configuration.
        NetLoading.getInstance().studyBook(KutingshuoLibrary.getInstance().getAppContext(), HomeWorkBookModel.getAppId(), new RequestInfo.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int response_code, String result, boolean hasData) {
                SNetBookModel netBookModel = ModelParser.parseModel(result, SNetBookModel.class);
                if (response_code == HttpURLConnection.HTTP_OK) {
                    //保存学生选择书籍信息
                    if (!CheckUtil.isEmpty(netBookModel) && netBookModel.CheckCode() && netBookModel.data != null) {
                        // Saving the choice first sets the per-user book id that getBookId and the
                        // later preference keys depend on.
                        NetBookModel.saveChooseBookMsg(netBookModel.data);
                        // Also keeps the book name under a homework key for this user, a key that
                        // getChooseBook does not write.
                        PreferencesUtil.putPreferences("homework_book_name" + Token.getInstance().userMsgModel.getId(),netBookModel.data.getName());

                        // Unit loading follows only a successful answer. When the request fails,
                        // no units are fetched and no service is started here.
                        getUnitList(netBookModel.data.id);
                    }
                }
            }
        });
    }
    /**
     * 获得用户选择的课程本
     */
    public static void getChooseBook() {
        // Same flow as getAppidChooseBook, but without an app id and without the homework name
        // key.
        NetLoading.getInstance().studyBook(KutingshuoLibrary.getInstance().getAppContext(), new RequestInfo.NetRequestCallback() {

            @Override
            public void requestSuccess(Exception e, int response_code, String result, boolean hasData) {
                SNetBookModel netBookModel = ModelParser.parseModel(result, SNetBookModel.class);
                if (response_code == HttpURLConnection.HTTP_OK) {
                    //保存学生选择书籍信息
                    if (!CheckUtil.isEmpty(netBookModel) && netBookModel.CheckCode() && netBookModel.data != null) {
                        NetBookModel.saveChooseBookMsg(netBookModel.data);
                        // Fetches units only after the chosen book is saved.
                        getUnitList(netBookModel.data.id);
                    }
                }
            }
        });
    }

    /**
     * 获得用户所有的unit
     */
    public static void getUnitList(String bookId) {
        // The bookId only decides whether the request is sent; an empty id skips both the request
        // and the service start.
        if (!CheckUtil.isEmpty(bookId)) {
            NetUnitModel.updateUnitList(new RequestInfo.NetRequestCallback() {

                @Override
                public void requestSuccess(Exception e, int response_code, String result, boolean hasData) {
                    NetUnitModel netUnitModel = ModelParser.parseModel(result, NetUnitModel.class);
                    if (response_code == HttpURLConnection.HTTP_OK) {
                        if (!CheckUtil.isEmpty(netUnitModel) && netUnitModel.CheckCode() && !CheckUtil.isEmpty(netUnitModel.data)) {
                            // Adjusts the units through switchSaveVersion before they are written
                            // with saveOrUpdateList.
                            NetUnitModel.switchSaveVersion(netUnitModel.data);
                            NetUnitModel.saveOrUpdateList(netUnitModel.data);
                        }
                    }
                    // Starts ServiceKTS with start type 1000 after any response to the unit
                    // request, even when nothing was saved.
                    Intent intent = new Intent(KutingshuoLibrary.getInstance(), ServiceKTS.class);
                    intent.putExtra(AppConstants.SERVICE_START_TYPE, 1000);
                    KutingshuoLibrary.getInstance().startService(intent);
                }
            });
        }
    }

}
