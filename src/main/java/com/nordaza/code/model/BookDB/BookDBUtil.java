package com.nordaza.code.model.BookDB;

import com.android.volley.db.DbException;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.model.XML.PracticeSentenceXML;
import com.nordaza.code.model.XML.UnitXML;
import com.nordaza.code.model.homework.BigQuestion;
import com.nordaza.code.model.homework.BookWorkModel;
import com.nordaza.code.model.homework.HomeWorkListEntity;
import com.nordaza.code.model.homework.SmallQuestion;
import com.nordaza.code.model.model.LevelReadBook;
import com.nordaza.code.model.model.NewReadBook;
import com.nordaza.code.model.model.NewReadBookStoreEntity;
import com.nordaza.code.model.model.UserReadBookMsg;
import com.nordaza.code.model.model.VideoUnitListModel;
import com.nordaza.code.model.musicentity.MusicPlayList;
import com.nordaza.code.model.musicentity.UserUnitMusicListDB;
import com.nordaza.code.model.newhomework.ErrorListBigQuestion;
import com.nordaza.code.model.newhomework.ErrorListSmallQuestion;

/**
 * 创建表工具类
 */
public class BookDBUtil {
    public static void createDB() {
        try {
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(NewCourseModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(NetBookModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(PracticeSentenceXML.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(PracticeQuestionXML.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(UnitXML.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(BookModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(GradeModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(NetUnitModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(NewCourseModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(PracticeUnitModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(UnitModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(UserMessageModel.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(ReadBook.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(UserUnitMusicDB.class);
            // 练习册作业
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(HomeWorkListEntity.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(BigQuestion.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(SmallQuestion.class);
            // 主动阅读
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(NewReadBook.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(NewReadBookStoreEntity.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(LevelReadBook.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(UserReadBookMsg.class);
            // 错题集
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(ErrorListBigQuestion.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(ErrorListSmallQuestion.class);

            // 作业本
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(BookWorkModel.class);


            KutingshuoLibrary.getInstance().database.createTableIfNotExist(UserUnitMusicListDB.class);
            KutingshuoLibrary.getInstance().database.createTableIfNotExist(MusicPlayList.class);

            KutingshuoLibrary.getInstance().database.createTableIfNotExist(VideoUnitListModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }catch (Exception e) {

        }
    }
}
