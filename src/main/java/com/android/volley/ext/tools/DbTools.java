/*
 * Maps classes marked @Table to SQLite tables by reflection. TableInfo reads a class's @Column
 * fields once and caches the result for every DbTools instance. Each instance also keeps the names
 * of tables it knows exist, so it seldom needs to ask sqlite_master. Writes go through write(),
 * which creates the table, turns the entity into ContentValues and inserts or replaces the row.
 * When SQLite numbers the row, write() copies the new number back into the entity. Reads go
 * through query(), which builds each entity with its no-argument constructor and fills it with
 * fromCursor.
 */
package com.android.volley.ext.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.db.DbException;
import com.android.volley.db.annotation.Column;
import com.android.volley.db.annotation.Table;
import com.android.volley.db.sqlite.Selector;
import com.android.volley.db.sqlite.WhereBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's SQLite store. A class annotated with @Table is one table; its fields annotated with
 * @Column (its superclasses' too) are the columns. Values always go into the SQL as bound
 * parameters. A write creates its table first; a read of a table that does not exist yet finds
 * nothing (findAll and findFirst return null), and a delete or update there does nothing.
 */
public class DbTools {

    /**
     * Shared by all instances and guarded by synchronized in TableInfo.of; entries are only added,
     * never removed.
     */
    private static final Map<Class<?>, TableInfo> TABLE_INFOS = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;
    // Models are read and written from the main thread and from services' worker threads.
    private final Set<String> existingTables = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Private, so create() is the only way to get an instance.
     */
    private DbTools(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) dbDir/dbName. When the stored version differs from the configured one
     * the upgrade listener runs first, then the new version is stored; a new file reads version 0
     * and has nothing to upgrade.
     */
    public static DbTools create(DaoConfig daoConfig) {
        // With no dbDir, the file goes next to where Android would put dbName.
        File dir = daoConfig.dbDir != null ? new File(daoConfig.dbDir)
                : daoConfig.context.getDatabasePath(daoConfig.dbName).getParentFile();
        // Creates missing parent folders so that openOrCreateDatabase can make the file.
        dir.mkdirs();
        DbTools tools = new DbTools(SQLiteDatabase.openOrCreateDatabase(new File(dir, daoConfig.dbName), null));
        int oldVersion = tools.database.getVersion();
        // Any difference counts, a lower configured version too. For example, a stored 1 with a
        // configured 2 calls onUpgrade(tools, 1, 2) and then stores 2.
        if (oldVersion != daoConfig.dbVersion) {
            if (oldVersion != 0 && daoConfig.dbUpgradeListener != null) {
                daoConfig.dbUpgradeListener.onUpgrade(tools, oldVersion, daoConfig.dbVersion);
            }
            tools.database.setVersion(daoConfig.dbVersion);
        }
        return tools;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        // Either a cache hit or a sqlite_master lookup skips building the statement.
        if (tableExists(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        for (int i = 0; i < table.columns.size(); i++) {
            ColumnInfo column = table.columns.get(i);
            // For a long id marked isId and autoGen plus a String title, this yields "id" INTEGER
            // PRIMARY KEY AUTOINCREMENT, "title" TEXT. Columns appear in TableInfo.columns order,
            // so superclass fields come first.
            sql.append(i > 0 ? ", \"" : "\"").append(column.name).append("\" ").append(column.sqlType());
            if (column == table.id) {
                // AUTOINCREMENT needs an INTEGER column; autoId is only true for int and long
                // fields, and sqlType maps those to INTEGER.
                sql.append(column.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        // An existing table is left unchanged, so columns added to the class later are never added
        // to it.
        execSQL(sql.append(')').toString(), new Object[0]);
        // Recorded only after the statement succeeded, so a failed CREATE is retried on the next
        // write.
        existingTables.add(table.name);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        execSQL("DROP TABLE IF EXISTS \"" + table.name + "\"", new Object[0]);
        // Dropped from the cache so that the next write creates the table again.
        existingTables.remove(table.name);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        // The Selector's where clause is empty, so every row is returned.
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    public <T> T findFirst(Selector selector) throws DbException {
        // "1" becomes the LIMIT, so at most one entity is built.
        List<T> list = query(selector, "1");
        // Gives null both when the table is missing and when no row matches.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Inserts the entity (or each entity of a List). An autoGen id is left to SQLite and the new
     * number is set on the entity.
     */
    public void save(Object entity) throws DbException {
        write(entity, false);
    }

    /**
     * Inserts the entity, or replaces the stored row with the same id. An autoGen id of 0 counts
     * as new: SQLite numbers it and the number is set on the entity.
     */
    public void replace(Object entity) throws DbException {
        write(entity, true);
    }

    public void replaceAll(List<?> entities) throws DbException {
        // A List makes write() store every entity in one transaction.
        write(entities, true);
    }

    /**
     * The same as replace: a row with the entity's id is updated, any other entity is inserted.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        write(entity, true);
    }

    /**
     * Writes every column of the entity into the row with its id.
     */
    public void update(Object entity) throws DbException {
        TableInfo table = TableInfo.of(entity.getClass());
        // Checked before the table's existence, so a class without an id throws even when it has
        // no table yet.
        if (table.id == null) {
            throw new DbException(table.name + " has no id column");
        }
        if (!tableExists(table)) {
            return;
        }
        try {
            ContentValues values = table.toValues(entity, true);
            // replace=true keeps a non-zero autoGen id in the values; removing it stops SET from
            // touching the key, which is bound in the WHERE instead.
            values.remove(table.id.name);
            // If no row has that id, nothing changes and no error follows.
            database.update("\"" + table.name + "\"", values, "\"" + table.id.name + "\" = ?",
                    new String[]{String.valueOf(table.id.field.get(entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * UPDATE ... SET with the given assignments (for example "isShoppingCar=0") on the rows that
     * whereBuilder matches.
     */
    public void update(Class<?> entityType, WhereBuilder whereBuilder, String... assignments) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (!tableExists(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
        for (int i = 0; i < assignments.length; i++) {
            // Assignments go into the SQL as written and are not bound; only the where values are.
            // With no assignments the statement is incomplete and execSQL throws DbException.
            sql.append(i > 0 ? ", " : "").append(assignments[i]);
        }
        // A null or empty builder gives no WHERE, so every row is updated.
        String where = whereBuilder == null ? "" : whereBuilder.getSql();
        execSQL(where.length() > 0 ? sql.append(" WHERE ").append(where).toString() : sql.toString(),
                whereBuilder == null ? new Object[0] : whereBuilder.getArgs());
    }

    public void delete(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (!tableExists(table)) {
            return;
        }
        String where = whereBuilder == null ? "" : whereBuilder.getSql();
        try {
            // A null where clause makes SQLiteDatabase.delete remove every row.
            database.delete("\"" + table.name + "\"", where.length() > 0 ? where : null,
                    whereBuilder == null ? null : whereBuilder.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    private <T> List<T> query(Selector selector, String limit) throws DbException {
        TableInfo table = TableInfo.of(selector.getEntityType());
        // Callers must handle null here, not an empty list.
        if (!tableExists(table)) {
            return null;
        }
        String where = selector.getWhereBuilder().getSql();
        String orderBy = selector.getOrderBy();
        Cursor cursor = null;
        try {
            // A null column list selects every column. orderBy already carries the quoted names
            // with ASC or DESC from Selector.
            cursor = database.query("\"" + table.name + "\"", null, where.length() > 0 ? where : null,
                    selector.getWhereBuilder().getArgs(), null, null, orderBy.length() > 0 ? orderBy : null, limit);
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                list.add(table.<T>fromCursor(cursor));
            }
            return list;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            // The cursor is closed whether the loop finishes or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void write(Object entity, boolean replace) throws DbException {
        if (entity instanceof List) {
            // Either every item is stored or none is, since one failing item leaves successful
            // false and endTransaction rolls back the lot.
            database.beginTransaction();
            boolean successful = false;
            try {
                for (Object item : (List<?>) entity) {
                    write(item, replace);
                }
                database.setTransactionSuccessful();
                successful = true;
            } finally {
                database.endTransaction();
                if (!successful) {
                    // Tables created inside the rolled-back transaction are gone again.
                    existingTables.clear();
                }
            }
            // The List itself is never treated as an entity.
            return;
        }
        TableInfo table = TableInfo.of(entity.getClass());
        createTableIfNotExist(entity.getClass());
        try {
            // On save the autoGen id is always left out; on replace it is left out only when it is
            // null or 0.
            ContentValues values = table.toValues(entity, replace);
            // replaceOrThrow removes any row with the same primary key and inserts the new one;
            // insertOrThrow throws on a duplicate key, and that becomes DbException.
            long rowId = replace ? database.replaceOrThrow("\"" + table.name + "\"", null, values)
                    : database.insertOrThrow("\"" + table.name + "\"", null, values);
            // Set only when the key was left out and SQLite chose it. An INTEGER PRIMARY KEY is
            // the rowid, so a rowId of 7 becomes 7L for a long field or 7 for an int field.
            if (table.id != null && table.id.autoId && !values.containsKey(table.id.name)) {
                table.id.field.set(entity, table.id.field.getType() == long.class
                        || table.id.field.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(TableInfo table) throws DbException {
        // Only found tables are cached, so a missing table is looked up again on each call.
        if (existingTables.contains(table.name)) {
            return true;
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                existingTables.add(table.name);
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void execSQL(String sql, Object[] args) throws DbException {
        try {
            database.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * The table of one entity class: its name, its @Column fields and the id among them.
     */
    private static class TableInfo {
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        /**
         * Null when no field has isId; when several do, the last one found wins.
         */
        ColumnInfo id;
        /**
         * Read from the class's no-argument constructor, which may have any visibility.
         */
        final Constructor<?> constructor;

        private TableInfo(Class<?> type) throws DbException {
            Table table = type.getAnnotation(Table.class);
            if (table == null) {
                throw new DbException(type.getName() + " has no @Table");
            }
            name = table.name();
            // Superclass columns first, each class's fields in declaration order.
            List<Class<?>> types = new ArrayList<Class<?>>();
            // For class B extends A this builds [A, B], so the loop below adds A's columns before
            // B's.
            for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
                types.add(0, t);
            }
            for (Class<?> t : types) {
                for (Field field : t.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    // Static fields are skipped even when annotated.
                    if (column != null && !Modifier.isStatic(field.getModifiers())) {
                        // Makes private fields readable and writable through reflection.
                        field.setAccessible(true);
                        ColumnInfo info = new ColumnInfo(field, column);
                        columns.add(info);
                        if (column.isId()) {
                            id = info;
                        }
                    }
                }
            }
            try {
                // A non-static inner class has no no-argument constructor, so it fails here with
                // DbException.
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(e);
            }
        }

        static TableInfo of(Class<?> type) throws DbException {
            // The lock covers construction, so concurrent first calls build one TableInfo. A
            // failed construction stores nothing and is tried again next time.
            synchronized (TABLE_INFOS) {
                TableInfo info = TABLE_INFOS.get(type);
                if (info == null) {
                    info = new TableInfo(type);
                    TABLE_INFOS.put(type, info);
                }
                return info;
            }
        }

        /**
         * The entity's column values. An autoGen id is left out on insert, and on replace when
         * it is still 0, so that SQLite numbers the row.
         */
        ContentValues toValues(Object entity, boolean replace) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (ColumnInfo column : columns) {
                Object value = column.field.get(entity);
                // The cast to Number holds because autoId only marks int and long fields.
                if (column.autoId && (!replace || value == null || ((Number) value).longValue() == 0)) {
                    continue;
                }
                if (value == null) {
                    values.putNull(column.name);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, which matches how WhereBuilder binds them and
                    // how read() decodes them.
                    values.put(column.name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Long) {
                    // Integers and longs go in as long; doubles and floats below go in as double.
                    values.put(column.name, ((Number) value).longValue());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column.name, ((Number) value).doubleValue());
                } else {
                    // Any other type is stored as its toString() text; read() sets text back only
                    // through getString.
                    values.put(column.name, value.toString());
                }
            }
            return values;
        }

        @SuppressWarnings("unchecked")
        <T> T fromCursor(Cursor cursor) throws DbException {
            try {
                // Fields not filled below keep whatever the constructor gave them.
                Object entity = constructor.newInstance();
                for (ColumnInfo column : columns) {
                    int index = cursor.getColumnIndex(column.name);
                    // A column missing from the result, such as a field added after the table was
                    // created, is skipped.
                    if (index >= 0) {
                        column.read(cursor, index, entity);
                    }
                }
                return (T) entity;
            } catch (Exception e) {
                throw new DbException(e);
            }
        }
    }

    private static class ColumnInfo {
        final Field field;
        final String name;
        final boolean autoId;

        ColumnInfo(Field field, Column column) {
            this.field = field;
            this.name = column.name();
            Class<?> type = field.getType();
            // Needs isId, autoGen and an int or long type; on any other type autoGen has no
            // effect.
            this.autoId = column.isId() && column.autoGen() && (type == int.class || type == Integer.class
                    || type == long.class || type == Long.class);
        }

        String sqlType() {
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            return "TEXT";
        }

        void read(Cursor cursor, int index, Object entity) throws IllegalAccessException {
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                // A NULL stored for a primitive field leaves the constructor's value in place.
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == boolean.class || type == Boolean.class) {
                // Any non-zero integer reads as true.
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }
    }

    /**
     * Where the database lives and which version it has. Without a dbDir it goes to the app's
     * databases folder.
     */
    public static class DaoConfig {
        private final Context context;
        /**
         * Defaults: app.db, version 1 and no upgrade listener.
         */
        private String dbName = "app.db";
        private String dbDir;
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        /**
         * The context is used only when no dbDir is set.
         */
        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        /**
         * Called from create() on the calling thread, before the new version is stored, with the
         * DbTools already open for use.
         */
        void onUpgrade(DbTools db, int oldVersion, int newVersion);
    }
}
