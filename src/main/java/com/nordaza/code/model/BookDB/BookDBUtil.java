/*
 * Creates the local database tables the app's models use, by passing each model class, in one
 * fixed sequence, to the shared KutingshuoLibrary dbTools instance. All calls sit in one try
 * block, so an exception on any table skips every table listed after it. A DbException prints its
 * stack trace. Any other exception is dropped without output.
 */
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
    /**
     * Static and keeps no state. KutingshuoLibrary's dbTools must already exist before this runs;
     * otherwise the first call throws and no table is created.
     */
    public static void createDB() {
        try {
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(NewCourseModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(NetBookModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(PracticeSentenceXML.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(PracticeQuestionXML.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(UnitXML.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(BookModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(GradeModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(NetUnitModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(NewCourseModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(PracticeUnitModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(UnitModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(UserMessageModel.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(ReadBook.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(UserUnitMusicDB.class);
            // 练习册作业
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(HomeWorkListEntity.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(BigQuestion.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(SmallQuestion.class);
            // 主动阅读
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(NewReadBook.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(NewReadBookStoreEntity.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(LevelReadBook.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(UserReadBookMsg.class);
            // 错题集
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(ErrorListBigQuestion.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(ErrorListSmallQuestion.class);

            // 作业本
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(BookWorkModel.class);


            // The music list tables come near the end, so they are among the first to be skipped
            // when an earlier creation throws.
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(UserUnitMusicListDB.class);
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(MusicPlayList.class);

            // The video unit table is last, so it is created only if every call above succeeded.
            KutingshuoLibrary.getInstance().dbTools.createTableIfNotExist(VideoUnitListModel.class);
        } catch (DbException e) {
            // Only this branch leaves a trace in the log.
            e.printStackTrace();
        }catch (Exception e) {

        }
    }
}
