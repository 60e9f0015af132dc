package com.android.volley.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause: conditions joined by AND, each written as "column op ?" with its value bound
 * as a parameter. The op goes into the SQL as given ("==", "=", "<", ">", "!=", "like").
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    /**
     * An empty clause, which matches every row.
     */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        // Every condition after the first is joined by AND; there is no way to write OR.
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        // Only the column name is quoted; the op and the ? follow it.
        sql.append('"').append(columnName).append('"');
        if (value == null) {
            // A bound null matches nothing, so a test against null becomes IS (NOT) NULL.
            sql.append("!=".equals(op) || "<>".equals(op) ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            // Booleans are stored as 1/0; other values are bound as text and SQLite converts
            // them by the column's type.
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /**
     * The conditions without the WHERE keyword; empty when there are none.
     */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        // One arg per non-null condition, in the order of the ? marks. For example, b("a", "=",
        // 1).and("b", "=", null) gives "a" = ? AND "b" IS NULL with args {"1"}.
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
