package com.android.volley.db;

/**
 * Thrown by every DbTools call when SQLite refuses the statement or an entity cannot be read or
 * written.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    /**
     * Wraps the SQLite or reflection failure so callers handle one checked type.
     */
    public DbException(Throwable cause) {
        super(cause);
    }
}
