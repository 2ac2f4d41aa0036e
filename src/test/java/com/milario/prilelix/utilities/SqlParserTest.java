/*
 * Checks that SqlParser.parseSqlFile splits a script into statements that SQLite can run one at a
 * time. Comments are dropped, a trigger's inner semicolon stays inside the trigger, and a
 * semicolon inside a quoted value does not end the statement.
 */
package com.milario.prilelix.utilities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milario.dryjanuary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqlParserTest {

    @Test
    public void triggerBodyAndQuotedDelimiterStayInOneStatementEach() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that the app's resources are loaded under Robolectric.
        assertEquals("Dry January", context.getString(R.string.app_name));

        String script = "-- seed\n"
                + "CREATE TABLE drinks (id INTEGER, name TEXT, updated INTEGER);\n"
                + "/* a block\n comment */\n"
                + "CREATE TRIGGER touch AFTER UPDATE ON drinks BEGIN UPDATE drinks SET updated = 1; END;\n"
                + "INSERT INTO drinks (id, name, updated) VALUES (1, 'gin; tonic', 0);\n";
        List<String> statements = SqlParser.parseSqlFile(
                new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
        // Three statements: the table, the whole trigger and the insert. Splitting at every
        // semicolon would give five.
        assertEquals(3, statements.size());

        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // This update fires the trigger, so updated reading 1 proves the trigger was created
        // whole.
        db.execSQL("UPDATE drinks SET name = 'gin'");
        Cursor cursor = db.rawQuery("SELECT name, updated FROM drinks", null);
        cursor.moveToFirst();
        assertEquals("gin", cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
        db.close();
    }
}
