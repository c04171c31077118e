/*
 * Opens the local SQLite database through SQLiteOpenHelper and creates the patient and report
 * tables. On a version change it drops both tables and recreates them, so every stored row is
 * discarded.
 */
package com.nortaren.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
	public static final String NOME_DB = "nortaren";
	public static final int VERSIONE_DB = 2;

	private static final String SETTASECONDAKEY = "PRAGMA foreign_keys = ON;";

	public Database(Context context) {
		super(context, NOME_DB, null, VERSIONE_DB);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.err.println("Dentro create tables");
		db.execSQL(SETTASECONDAKEY);
		db.execSQL(PazienteDB.CREATE_TABLE_PAZIENTE);
		db.execSQL(RefertoDB.CREATE_TABLE_REFERTI);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.err.println("Dentro update tables");
		// Reports are dropped before patients because the report table's client column references
		// the patient table.
		db.execSQL("DROP TABLE IF EXISTS " + RefertoDB.TABELLA);
		db.execSQL("DROP TABLE IF EXISTS " + PazienteDB.TABELLA);
		onCreate(db);
	}

}
