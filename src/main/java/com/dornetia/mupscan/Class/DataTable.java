/*
 * Holds a rectangular table of strings built from a database cursor, from a string with ';'
 * between rows and ',' between fields, or from a string with separators the caller supplies. Each
 * constructor sets rowCount, fieldCount, a header list that defaults to field0, field1 and so on,
 * and the Table array. When splitting fails, Table becomes a single cell holding the error text.
 * AddFirstRow and AddLastRow build a new table by turning one back into text with ToString and
 * parsing that text again.
 */
package com.dornetia.mupscan.Class;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class DataTable {
	private int rowCount = 0;
	private int fieldCount = 0;
	private ArrayList<String> header;
	private String[][] Table;
	/**
	 * Stays the text "null" when construction succeeds; otherwise it is "cant split rows" or "cant
	 * split fields".
	 */
	private String error = "null";

	public DataTable(Cursor data) {
		try {
			SetRowCount(data.getCount());
			try {
				SetFieldCount(data.getColumnCount());
				header=new ArrayList<String>();
				for (int f=0; f<fieldCount; f++)
					header.add(f,"field"+f);
				// The column names replace the placeholder names; SetHeader applies them only when
				// the counts match, which they do for the same cursor.
				SetHeader(data.getColumnNames());
				header.trimToSize();
				Table = new String[GetRowCount()][GetFieldCount()];
				// Each row goes into the Table row given by the cursor position: after
				// moveToFirst, position 0 fills row 0, and so on until the cursor passes the last
				// row.
				data.moveToFirst();
				while (!data.isAfterLast()) {
					for (int f=0; f<fieldCount; f++){
						Table[data.getPosition()][f]=data.getString(f);
					}
					data.moveToNext();
				}
			} catch (Exception e) {
				error = "cant split fields";
				Table = new String[1][1];
				Table[0][0] = error;
			}
		} catch (Exception e) {
			error = "cant split rows";
			Table = new String[1][1];
			Table[0][0] = error;
		}
	}

	public DataTable(String rawData){
		try {
			// String.split drops trailing empty pieces, so the trailing ';' and ',' that ToString
			// writes add no rows or fields: "a,b,;c,d,;" gives two rows of two fields.
			String[] data = rawData.split(";");
			SetRowCount(data.length);
			try {
				// The field count comes from the first row only. A later row with fewer fields
				// makes the index throw, and the table falls back to the error cell; extra fields
				// are ignored.
				SetFieldCount(data[0].split(",").length);
				header=new ArrayList<String>();
				for (int f=0; f<fieldCount; f++)
					header.add(f,"field"+f);
				header.trimToSize();
				Table = new String[GetRowCount()][GetFieldCount()];
				for (int r=0 ; r<rowCount; r++)
					for (int f=0; f<fieldCount; f++)
						Table[r][f]=data[r].split(",")[f].trim();
			} catch (Exception e) {
				error = "cant split fields";
				Table = new String[1][1];
				Table[0][0] = error;
			}
		} catch (Exception e) {
			error = "cant split rows";
			Table = new String[1][1];
			Table[0][0] = error;
		}
	}

	public DataTable(String rawData, String rowData, String fieldData){
		try {
			// rowData and fieldData are regular expressions for String.split, so the caller must
			// escape characters such as '|' or '.'.
			String[] data = rawData.split(rowData);
			SetRowCount(data.length);
			try {
				SetFieldCount(data[0].split(fieldData).length);
				header=new ArrayList<String>();
				for (int f=0; f<fieldCount; f++)
					header.add(f,"field"+f);
				Table = new String[GetRowCount()][GetFieldCount()];
				for (int r=0 ; r<rowCount; r++)
					for (int f=0; f<fieldCount; f++)
						Table[r][f]=data[r].split(fieldData)[f].trim();
			} catch (Exception e) {
				error = "cant split fields";
				Table = new String[1][1];
				Table[0][0] = error;
			}
		} catch (Exception e) {
			error = "cant split rows";
			Table = new String[1][1];
			Table[0][0] = error;
		}
	}
	//*************************************| ...................... Generic
	public int GetRowCount() {
		return rowCount;
	}
	public void SetRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public int GetFieldCount() {
		return fieldCount;
	}
	public void SetFieldCount(int fieldCount) {
		this.fieldCount = fieldCount;
	}
	public String[][] GetTable() {
		return Table;
	}
	public String GetError() {
		return error;
	}
	//*************************************| ...................... To modify Header
	public String[] GetHeader() {
		String[] s=new String[header.size()];
		return header.toArray(s);
	}
	public String GetHeader(int I){
		return header.get(I);
	}
	public void SetHeader(String[] h){
		// An array of the wrong length is ignored, with no change and no error.
		if (h.length==header.size())
		for (int i=0; i<header.size(); i++){
			header.set(i, h[i]);
		}
	}
	/**
	 * An index out of range throws inside the try, and the exception is swallowed, so nothing
	 * changes.
	 */
	public void SetHeader(int I, String NewValue){
		try{
			header.set(I, NewValue);
		}catch(Exception e){}
	}
	public void SetHeader(String OldValue, String NewValue){
		try{
			// An old name that is missing gives index -1, so set throws and the change is skipped.
			// Only the first matching name is renamed.
			header.set(header.indexOf(OldValue), NewValue);
		}catch(Exception e){}
	}
	//*************************************| ...................... Extract Row
	public String[] GetRow(int RowIdx){
		String[] result = new String[GetFieldCount()];
		for (int i = 0; i < fieldCount; i++) {
			result[i]=Table[RowIdx][i];
		}
		return result;
	}

	public String[] GetRow(String FieldName, String findBy){

		String[] result;
		// A field name that is not in the header gives index -1, and the array access below then
		// throws.
		int idx=header.indexOf(FieldName);
		int idxResult=-1;
		for (int i=0 ; i<rowCount ; i++){
			// When several rows match, the last one is returned; with none, null.
			if (Table[i][idx].equals(findBy)) {
				idxResult=i;
			}
		}
		if (idxResult==-1)
			return null;
		result = new String[GetFieldCount()];
		for (int i=0 ; i<fieldCount ; i++){
			result[i]=Table[idxResult][i];
		}
		return result;
	}

	/**
	 * Example: with the table "a,b,;" and the row {x, y}, the rebuilt text is "x,y,;a,b,;", which
	 * is parsed into a new two-row table and given the old header. A row of the wrong length
	 * returns the given table unchanged, and values containing ',' or ';' are split apart when the
	 * text is parsed again.
	 */
	public DataTable AddFirstRow(DataTable table, String[] row){
		if (row.length==table.GetFieldCount()) {
			String data=table.ToString();
			String newrow ="";
			for (int i=0 ; i<row.length; i++)
				newrow+=row[i]+",";
			newrow+=";";
			data=newrow+data;
			DataTable t = new DataTable(data);
			t.SetHeader(table.GetHeader());
			return t;
		}
		else
			return table;
	}

	/**
	 * Works like AddFirstRow but appends the row text, so the new row becomes the last one.
	 */
	public DataTable AddLastRow(DataTable table, String[] row){
		if (row.length==table.GetFieldCount()) {
			String data=table.ToString();
			String newrow ="";
			for (int i=0 ; i<row.length; i++)
				newrow+=row[i]+",";
			newrow+=";";
			data+=newrow;
			DataTable t = new DataTable(data);
			t.SetHeader(table.GetHeader());
			return t;
		}
		else
			return table;
	}
	//*************************************| ...................... Extract Field
	public String[] GetField(int FieldIdx){
		String[] result = new String[GetRowCount()];
		for (int i = 0; i < rowCount; i++) {
			result[i]=Table[i][FieldIdx];
		}
		return result;
	}

	public String[] GetField(String HeaderName){
		int idx=header.indexOf(HeaderName);
		String[] result = new String[GetRowCount()];
		for (int i = 0; i < rowCount; i++) {
			result[i]=Table[i][idx];
		}
		return result;
	}
	//*************************************| ...................... To String
	public String ToString(){
		String result="";
		for (int r=0 ; r<GetRowCount() ; r++){
			for (int f=0 ; f<GetFieldCount() ; f++){
				result+=Table[r][f]+",";
			}
			result+=";";
		}
		return result;
	}
	public String ToString(String rowData, String fieldData){
		String result="";
		for (int r=0 ; r<GetRowCount() ; r++){
			for (int f=0 ; f<GetFieldCount() ; f++){
				result+=Table[r][f]+fieldData;
			}
			result+=rowData;
		}
		return result;
	}
	//*************************************| ...................... SQLite
	public ContentValues ToContentValues(int rowIndex) {
		ContentValues result = new ContentValues();
		for (int f = 0; f < GetFieldCount(); f++)
			result.put(header.get(f), Table[rowIndex][f]);
		return result;
	}
}
