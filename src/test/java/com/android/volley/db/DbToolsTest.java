package com.android.volley.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;
import com.android.volley.ext.tools.DbTools;
import com.nordaza.code.base.BaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbToolsTest {

    @Table(name = "test_score")
    public static class Score extends BaseModel {
        /**
         * With autoGen the database picks the id, and save writes it back into this field, as the
         * first test asserts.
         */
        @Column(name = "id", isId = true, autoGen = true)
        private int id = 0;
        @Column(name = "studentId")
        public String studentId = "";
        @Column(name = "courseId")
        public int courseId = 0;
        @Column(name = "score")
        public float score = 0;
        @Column(name = "isread")
        public boolean isread = false;
        @Column(name = "createTime")
        public long createTime = 0;

        public Score() {
        }

        Score(String studentId, int courseId, float score) {
            this.studentId = studentId;
            this.courseId = courseId;
            this.score = score;
        }
    }

    @Table(name = "test_book")
    public static class Book extends BaseModel {
        /**
         * The caller sets this string id, so two Books with the same id clash on insert.
         */
        @Column(name = "id", isId = true)
        public String id = "";
        @Column(name = "name")
        public String name = "";
        @Column(name = "isShoppingCar")
        public int isShoppingCar = 0;

        public Book() {
        }

        Book(String id, String name, int isShoppingCar) {
            this.id = id;
            this.name = name;
            this.isShoppingCar = isShoppingCar;
        }
    }

    /**
     * Every handle uses book.db, so handles opened on the same dir share one database file and its
     * stored version.
     */
    private DbTools open(String dir, int version, DbTools.DbUpgradeListener listener) {
        DbTools.DaoConfig config = new DbTools.DaoConfig(RuntimeEnvironment.getApplication());
        config.setDbName("book.db");
        config.setDbDir(dir);
        config.setDbVersion(version);
        config.setDbUpgradeListener(listener);
        return DbTools.create(config);
    }

    private String tempDir() {
        // nanoTime keeps each test's directory, and so its database, apart from the others.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "db" + System.nanoTime()).getPath();
    }

    @Test
    public void savedRowsAreFoundByWhereAndOrderedWithTheirValues() throws DbException {
        DbTools db = open(tempDir(), 1, null);
        // Before the first save the table does not exist, and findAll returns null rather than an
        // empty list.
        assertNull(db.findAll(Score.class));
        Score a = new Score("s1", 7, 60.5f);
        a.isread = true;
        a.createTime = 1700000000123L;
        db.save(a);
        db.save(new Score("s1", 7, 90f));
        db.save(new Score("s2", 7, 99f));
        db.save(new Score("s1", 8, 10f));
        assertEquals(1, a.id);

        // Two rows match s1 and course 7. orderBy with true puts 90 before 60.5, so the first
        // saved row comes last.
        List<Score> list = db.findAll(Selector.from(Score.class)
                .where(WhereBuilder.b("studentId", "==", "s1")).and("courseId", "==", 7).orderBy("score", true));
        assertEquals(2, list.size());
        assertEquals(90f, list.get(0).score, 0f);
        Score read = list.get(1);
        assertEquals(1, read.id);
        assertTrue(read.isread);
        assertEquals(1700000000123L, read.createTime);
        assertFalse(list.get(0).isread);

        Score first = db.findFirst(Selector.from(Score.class).where(WhereBuilder.b("courseId", "==", 8)));
        // Ids count up from 1 in save order, so the fourth save has id 4.
        assertEquals(4, first.id);
        assertNull(db.findFirst(Selector.from(Score.class).where(WhereBuilder.b("studentId", "==", "s3"))));
    }

    @Test
    public void updatesReplacesAndDeletesOnlyTheMatchedRows() throws DbException {
        DbTools db = open(tempDir(), 1, null);
        db.replaceAll(new ArrayList<Book>(Arrays.asList(new Book("1", "A", 1), new Book("2", "B", 1))));
        // Only book 2 matches both conditions, so book 1 keeps isShoppingCar 1.
        db.update(Book.class, WhereBuilder.b("isShoppingCar", "==", 1).and("id", "==", "2"), "isShoppingCar=0");
        // The id matches book 1, so its row is overwritten: the name becomes A2 and the row count
        // stays 2.
        db.saveOrUpdate(new Book("1", "A2", 1));

        List<Book> books = db.findAll(Selector.from(Book.class).orderBy("id"));
        assertEquals(2, books.size());
        assertEquals("A2", books.get(0).name);
        assertEquals(1, books.get(0).isShoppingCar);
        assertEquals(0, books.get(1).isShoppingCar);

        Score score = new Score("s1", 1, 50f);
        db.save(score);
        score.score = 70f;
        db.update(score);
        assertEquals(70f, ((Score) db.findFirst(Selector.from(Score.class)
                .where(WhereBuilder.b("id", "==", score.id)))).score, 0f);
        // An id taken from the stored row overwrites it; id 0 is a new row.
        Score again = new Score("s1", 1, 75f);
        again.id = score.id;
        db.saveOrUpdate(again);
        db.saveOrUpdate(new Score("s2", 1, 80f));
        List<Score> scores = db.findAll(Selector.from(Score.class).orderBy("id"));
        // Two rows: the overwritten one holding 75, and the inserted s2 row after it in id order.
        assertEquals(2, scores.size());
        assertEquals(75f, scores.get(0).score, 0f);

        db.delete(Score.class, WhereBuilder.b("studentId", "==", "s1"));
        List<Score> left = db.findAll(Score.class);
        assertEquals(1, left.size());
        assertEquals("s2", left.get(0).studentId);
        db.deleteAll(Book.class);
        // Now that the table exists, findAll returns an empty list, unlike the null it gave before
        // any save.
        assertEquals(0, db.findAll(Book.class).size());
    }

    @Test
    public void upgradeListenerRunsOnlyWhenTheStoredVersionDiffers() throws DbException {
        String dir = tempDir();
        // Leaves one stored row and version 1 in dir.
        open(dir, 1, null).save(new Score("s1", 1, 1f));
        final List<String> calls = new ArrayList<String>();
        DbTools.DbUpgradeListener listener = new DbTools.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbTools db, int oldVersion, int newVersion) {
                // The override declares no checked exception, so a DbException is rethrown
                // unchecked.
                try {
                    List<Score> old = db.findAll(Score.class);
                    calls.add(oldVersion + ">" + newVersion + ":" + old.size());
                    db.dropTable(Score.class);
                } catch (DbException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // Reopening at version 2 runs the listener once with old version 1, new version 2 and the
        // one stored row, which records 1>2:1.
        DbTools upgraded = open(dir, 2, listener);
        assertEquals(Arrays.asList("1>2:1"), calls);
        // The listener dropped the table, so findAll is back to null.
        assertNull(upgraded.findAll(Score.class));
        // Reopening the same dir at the same version, and creating a new database at version 2,
        // leave the listener uncalled, so calls keeps its one entry.
        open(dir, 2, listener);
        open(tempDir(), 2, listener);
        assertEquals(1, calls.size());
    }

    @Test
    public void aListThatFailsLeavesNoTableAndTheNextWriteCreatesIt() throws DbException {
        DbTools db = open(tempDir(), 1, null);
        try {
            // Both Books have id 1, so the second insert fails and save throws.
            db.save(Arrays.asList(new Book("1", "A", 0), new Book("1", "A again", 0)));
            fail("a second row with id 1 was saved");
        } catch (DbException expected) {
        }
        // The failed list leaves not even the table behind, so findAll is null.
        assertNull(db.findAll(Book.class));
        // An update with no table throws nothing and changes nothing.
        db.update(Book.class, WhereBuilder.b("id", "==", "1"), "isShoppingCar=1");
        db.save(new Book("2", "B", 0));
        List<Book> books = db.findAll(Book.class);
        // Only Book 2 exists, because the earlier update matched no row.
        assertEquals(1, books.size());
        assertEquals("B", books.get(0).name);
    }
}
