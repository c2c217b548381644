/*
 * Thin wrapper that forwards SQL to a SupportSQLiteDatabase and wraps compiled statements in
 * SqlStatement. The conflict array is indexed by SQLite's conflict-algorithm number, so index 4
 * gives OR IGNORE and index 5 gives OR REPLACE.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** A database as migrations see it: SQL runs and statements compile on the wrapped database. */
public class SqlDatabase {

    /** SQLite's conflict clauses by algorithm: none, rollback, abort, fail, ignore, replace. */
    public static final String[] CONFLICT_VALUES = {"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};

    public final SupportSQLiteDatabase database;

    public SqlDatabase(SupportSQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    /**
     * Each call compiles a new statement and a new wrapper; nothing is cached.
     */
    public SqlStatement compileStatement(String sql) {
        return new SqlStatement(database.compileStatement(sql));
    }
}
