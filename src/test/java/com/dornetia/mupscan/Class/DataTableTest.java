/*
 * Checks DataTable, which splits delimited text or a database cursor into a grid of strings with a
 * header of column names. The tests cover lookup by header name or row index, adding rows, writing
 * the grid back out as delimited text or as ContentValues, and how bad input is recorded as an
 * error instead of throwing.
 */
package com.dornetia.mupscan.Class;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTableTest {

    @Test
    public void parsesRowsAndNamedFields() {
        // Rows split on ";" and fields on ",". The trailing ";" adds no empty row, and " Cairo "
        // is trimmed to "Cairo".
        DataTable table = new DataTable("Acme, Cairo ,Sold;Acme,Giza,Verified;");
        // With no error, GetError returns the text "null", not a null reference.
        assertEquals("null", table.GetError());
        assertEquals(2, table.GetRowCount());
        assertEquals(3, table.GetFieldCount());
        // Without a header, columns are named field0, field1 and so on.
        assertArrayEquals(new String[]{"field0", "field1", "field2"}, table.GetHeader());
        table.SetHeader(new String[]{"COMPANY", "PLACE", "STATUS"});
        assertArrayEquals(new String[]{"Cairo", "Giza"}, table.GetField("PLACE"));
        // Both rows have COMPANY "Acme", and the later row is the one returned.
        assertArrayEquals(new String[]{"Acme", "Giza", "Verified"}, table.GetRow("COMPANY", "Acme"));
        assertNull(table.GetRow("COMPANY", "Nobody"));
        // A header of another width is ignored.
        table.SetHeader(new String[]{"ONE"});
        assertEquals("COMPANY", table.GetHeader(0));
        // ToString puts the separator after every field and after every row, including the last.
        assertEquals("Acme,Cairo,Sold,;Acme,Giza,Verified,;", table.ToString());
        // The three-argument form takes the row separator and a regular expression for fields, so
        // the pipe is escaped. ToString takes plain separators.
        assertEquals("Acme|Cairo|Sold|\n", new DataTable("Acme|Cairo|Sold", "\n", "\\|").ToString("\n", "|"));
    }

    @Test
    public void addsRowsFirstOrLastKeepingTheHeader() {
        DataTable table = new DataTable("a,b;c,d");
        table.SetHeader(new String[]{"X", "Y"});
        // The row is added at the front of a new table, and the header carries over.
        DataTable first = table.AddFirstRow(table, new String[]{"e", "f"});
        assertEquals("e,f,;a,b,;c,d,;", first.ToString());
        assertEquals("Y", first.GetHeader(1));
        assertEquals("a,b,;c,d,;e,f,;", table.AddLastRow(table, new String[]{"e", "f"}).ToString());
        // A row of the wrong width leaves the table as is and returns the same instance.
        assertSame(table, table.AddLastRow(table, new String[]{"e"}));
        ContentValues values = first.ToContentValues(2);
        // Row 2 of the table built by AddFirstRow is "c,d", keyed by header name, so Y gives "d".
        assertEquals("d", values.getAsString("Y"));
    }

    @Test
    public void readsACursorWithItsColumnNames() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"GTIN", "SERIAL"});
        cursor.addRow(new Object[]{"06221508123456", "SER123"});
        cursor.addRow(new Object[]{"06221508654321", "A1B2"});
        // The cursor's column names become the header, and each cursor row becomes a table row in
        // order.
        DataTable table = new DataTable(cursor);
        assertArrayEquals(new String[]{"SER123", "A1B2"}, table.GetField("SERIAL"));
        assertArrayEquals(new String[]{"06221508654321", "A1B2"}, table.GetRow(1));
    }

    @Test
    public void unsplittableDataLeavesItsError() {
        DataTable fields = new DataTable("a,b;c");
        // A row with fewer fields than the others fails the split. The error text is then also the
        // table's only cell.
        assertEquals("cant split fields", fields.GetError());
        assertArrayEquals(new String[][]{{"cant split fields"}}, fields.GetTable());
        assertEquals("cant split rows", new DataTable((String) null).GetError());
        assertEquals("cant split rows", new DataTable(null, ";", ",").GetError());
        // "(" is not a valid regular expression, so splitting fields fails and reports the same
        // error.
        assertEquals("cant split fields", new DataTable("a,b", ";", "(").GetError());
    }
}
