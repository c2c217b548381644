/*
 * Keeps one statement under two types: here as a SupportSQLiteStatement, and through the
 * superclass as the program that the inherited bind calls reach.
 */
package unnamed;

import androidx.sqlite.db.SupportSQLiteStatement;

/** A compiled SQL statement, run through sqliteStatement. */
public final class SqlStatement extends SqlProgram {

    public final SupportSQLiteStatement sqliteStatement;

    public SqlStatement(SupportSQLiteStatement sqliteStatement) {
        super(sqliteStatement);
        this.sqliteStatement = sqliteStatement;
    }
}
