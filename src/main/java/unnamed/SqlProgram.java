/*
 * Wraps a SupportSQLiteProgram and forwards each bind call to it unchanged, so the index and value
 * rules are those of the wrapped program.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteProgram;

/** A compiled SQL program whose parameters bind by 1-based index. */
public class SqlProgram {

    /**
     * Public and final, so subclasses and callers reach the same program that the bind methods
     * write to.
     */
    public final SupportSQLiteProgram sqliteProgram;

    public SqlProgram(SupportSQLiteProgram sqliteProgram) {
        this.sqliteProgram = sqliteProgram;
    }

    public void bindNull(int index) {
        sqliteProgram.bindNull(index);
    }

    public void bindLong(int index, long value) {
        sqliteProgram.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        sqliteProgram.bindDouble(index, value);
    }
}
