package com.android.volley.db.sqlite;

/**
 * A query on one entity class: Selector.from(X.class).where(...).and(...).orderBy(...), run by
 * DbTools.findAll / findFirst.
 */
public class Selector {

    private final Class<?> entityType;
    /**
     * Starts empty so and() works without a where() call; where() replaces it and drops conditions
     * added earlier.
     */
    private WhereBuilder whereBuilder = WhereBuilder.b();
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    /**
     * Adds a condition to the where clause with AND.
     */
    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        // The column name is quoted; two calls give, for example, "a" ASC, "b" DESC.
        orderBy.append('"').append(columnName).append('"').append(desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /**
     * The ORDER BY terms without the keywords; empty when none was given.
     */
    public String getOrderBy() {
        return orderBy.toString();
    }
}
