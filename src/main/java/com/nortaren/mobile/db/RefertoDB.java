/*
 * Static helpers for the report table, where each report belongs to a patient through the client
 * id column. A report's date is stored as three text columns (day, month, year) and rebuilt as
 * day/month/year in fromCursor. The evidence flag is stored as si or no and turned back into a
 * boolean there too. Date range queries join the columns as year||month||day and compare that
 * string. Cursors go back to the caller open. Only the three "get all for client" and
 * single-report getters move them to the first row.
 */
package com.nortaren.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nortaren.beans.Referto;

public class RefertoDB {
	// ------- colonne
	public static final String ID = "_id";
	public static final String IDCLIENTE = "idcliente";
	public static final String GIORNO = "giorno";
	public static final String MESE = "mese";
	public static final String ANNO = "anno";
	public static final String TIPOREFERTO = "tiporeferto";
	public static final String NOMEFILE = "nomefile";
	public static final String PATHFILE = "pathfile";
	public static final String NOTE = "note";
	public static final String EVIDENZA = "evidenza";
	public static final String TABELLA = "referti";

	public static final String[] COLONNE = { ID, IDCLIENTE, GIORNO, MESE, ANNO,
			TIPOREFERTO, NOMEFILE, PATHFILE, NOTE, EVIDENZA };
	/**
	 * The client id column references the patient table with ON DELETE CASCADE, which only takes
	 * effect on connections where foreign keys are switched on. Day, month and year are separate
	 * short strings rather than one date value.
	 */
	public static final String CREATE_TABLE_REFERTI = "create table "
			+ TABELLA
			+ " ("
			+ ID
			+ " integer primary key autoincrement,"
			+ IDCLIENTE
			+ " INTEGER REFERENCES "
			+ PazienteDB.TABELLA
			+ "(ID) ON DELETE CASCADE,"
			+ GIORNO
			+ " VARCHAR(4),"
			+ MESE
			+ " VARCHAR(4),"
			+ ANNO
			+ " VARCHAR(4),"
			+ TIPOREFERTO
			+ " VARCHAR(40),"
			+ NOMEFILE + " VARCHAR(40)," + PATHFILE + " TEXT," + NOTE
			+ " TEXT," + EVIDENZA + " VARCHAR(4)" + ");";

	public static Cursor getAllReferti(SQLiteDatabase db) {
		return db.query(TABELLA, COLONNE, null, null, null, null, null);

	}

	/**
	 * moveToFirst leaves the cursor on its first row, so callers read that row directly and use
	 * moveToNext for the rest; with no reports the cursor has no current row.
	 */
	public static Cursor getAllRefertiDelCliente(SQLiteDatabase db, long id) {
		Cursor mCursor = db.query(true, TABELLA, COLONNE, IDCLIENTE + "=" + id,
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Same as the previous query but ordered by report id descending, so the most recently
	 * inserted report for the client comes first.
	 */
	public static Cursor getAllRefertiDelClienteDesc(SQLiteDatabase db, long id) {
		Cursor mCursor = db.query(true, TABELLA, COLONNE, IDCLIENTE + "=" + id,
				null, null, null, ID + " DESC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * True when this client already has a report with exactly this file name; the client id is
	 * concatenated while the name is bound, and the cursor is closed before returning.
	 */
	public static boolean refertoEsiste(SQLiteDatabase db, long id, String nome)
			
	{
		Log.d("nome file in cui fare query", nome);
		Cursor mCursor = db.query(true, TABELLA, COLONNE, IDCLIENTE + "=" + id
				+ " and " + NOMEFILE + "=?", new String[] { nome }, null, null,
				null, null);

		boolean trovato = mCursor.moveToFirst();
		mCursor.close();
		return trovato;
	}

	public static boolean deleteReferto(SQLiteDatabase db, long id) {
		return db.delete(TABELLA, ID + "=" + id, null) > 0;

	}

	/**
	 * Deletes by client and file name together, so a report with the same name under another
	 * client is left alone.
	 */
	public static boolean deleteRefertoPerNome(SQLiteDatabase db, long idCliente, String nome) {
		return db.delete(TABELLA, IDCLIENTE + "=? and " + NOMEFILE + "=?",
				new String[] { String.valueOf(idCliente), String.valueOf(nome) }) > 0;

	}

	/**
	 * A patient id of 0 clears the whole table for every client; any other value removes only that
	 * client's reports.
	 */
	public static boolean deleteAllReferti(SQLiteDatabase db, long pazienteId) {
		if (pazienteId == 0) {
			return db.delete(TABELLA, null, null) > 0;
		} else {
			return db.delete(TABELLA, IDCLIENTE + "=" + pazienteId, null) > 0;
		}

	}

	public static Cursor getReferto(SQLiteDatabase db, long id)
			throws SQLException {
		Cursor mCursor =

		db.query(true, TABELLA, COLONNE, ID + "=" + id, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * The evidence column holds the strings si or no as written by setEvidenza and insert, so
	 * nomeEvidenza must be one of those to match.
	 */
	public static Cursor getRefertoEvidenzia(SQLiteDatabase db,
			long id_cliente, String nomeEvidenza) throws SQLException {
		Cursor mCursor = db.query(true, TABELLA, COLONNE, IDCLIENTE + "="
				+ id_cliente + " and " + EVIDENZA + "=?",
				new String[] { String.valueOf(nomeEvidenza) }, null, null, null, null);
		return mCursor;

	}

	/**
	 * Unlike getAllRefertiDelCliente, this cursor is not moved, so the caller must call
	 * moveToFirst before reading.
	 */
	public static Cursor getReferti(SQLiteDatabase db, long idCliente)
			throws SQLException {
		Cursor mCursor = db.query(true, TABELLA, COLONNE, IDCLIENTE + "="
				+ idCliente, null, null, null, null, null);
		return mCursor;

	}

	/**
	 * true is stored as si and false as no. The result is true only if a report with this id
	 * exists.
	 */
	public static boolean setEvidenza(SQLiteDatabase db, long id, boolean ok) {
		ContentValues args = new ContentValues();
		if (ok) {
			args.put(EVIDENZA, "si");
		} else {
			args.put(EVIDENZA, "no");
		}
		Log.d("update referto", String.valueOf(ok));
		return db.update(TABELLA, args, ID + "=" + id, null) > 0;
	}

	/**
	 * Example: giorno 05, mese 03, anno 2014 gives the date 05/03/2014. The flag is true only when
	 * the column equals si, ignoring case. Reports read from the database are always marked as not
	 * online.
	 */
	public static Referto fromCursor(Cursor c) {
		Referto rct = new Referto();
		rct.setId(c.getLong(c.getColumnIndex(ID)));
		rct.setIdPaziente(c.getLong(c.getColumnIndex(IDCLIENTE)));
		rct.setData(c.getString(c.getColumnIndex(GIORNO)) + "/"
				+ c.getString(c.getColumnIndex(MESE)) + "/"
				+ c.getString(c.getColumnIndex(ANNO)));
		rct.setEvidenziato(c.getString(c.getColumnIndex(EVIDENZA))
				.equalsIgnoreCase("si"));
		rct.setTipo(c.getString(c.getColumnIndex(TIPOREFERTO)));
		rct.setUrl(c.getString(c.getColumnIndex(PATHFILE)));
		rct.setOnline(false);
		Log.d("cursor setnome", c.getString(c.getColumnIndex(NOMEFILE)));
		rct.setNome(c.getString(c.getColumnIndex(NOMEFILE)));
		rct.setNote(c.getString(c.getColumnIndex(NOTE)));
		return rct;
	}

	public static boolean insertReferto(SQLiteDatabase db,
			Referto ref_insert) {
		ContentValues values = new ContentValues();

		Log.d("data referto", ref_insert.getData());
		Log.d("id paziente", String.valueOf(ref_insert.getId()));
		// getData must hold at least three slash-separated parts, for example 05/03/2014 splits
		// into 05, 03 and 2014. With fewer parts, indexing data[2] throws
		// ArrayIndexOutOfBoundsException.
		String[] data = ref_insert.getData().split("/");
		values.put(IDCLIENTE, ref_insert.getIdPaziente());
		values.put(GIORNO, data[0]);
		values.put(MESE, data[1]);
		values.put(ANNO, data[2]);

		values.put(TIPOREFERTO, ref_insert.getTipo());
		Log.d("insert getnome", ref_insert.getNome());
		values.put(NOMEFILE, ref_insert.getNome());
		values.put(PATHFILE, ref_insert.getUrl());
		values.put(NOTE, ref_insert.getNote());
		values.put(EVIDENZA, ref_insert.isEvidenziato() ? "si" : "no");
		
		// insert returns -1 on failure, which is still copied onto the bean's id, while the method
		// itself reports success only for a positive row id.
		long x = db.insert(TABELLA, null, values);
		ref_insert.setId(x);
		return x > 0;
	}

	public static boolean updateReferto(SQLiteDatabase db, Referto referto_update) {
		ContentValues values = new ContentValues();
		// Same three-part date rule as insertReferto. The row to change is chosen by the bean's
		// id, and every column including the client id is overwritten.
		String[] data = referto_update.getData().split("/");
		values.put(IDCLIENTE, referto_update.getIdPaziente());
		values.put(GIORNO, data[0]);
		values.put(MESE, data[1]);
		values.put(ANNO, data[2]);

		values.put(TIPOREFERTO, referto_update.getTipo());
		Log.d("update getnome", referto_update.getNome());
		values.put(NOMEFILE, referto_update.getNome());
		values.put(PATHFILE, referto_update.getUrl());
		values.put(NOTE, referto_update.getNote());
		values.put(EVIDENZA, referto_update.isEvidenziato() ? "si" : "no");
		return db.update(TABELLA, values, ID + "=" + referto_update.getId(), null) > 0;
	}

	/**
	 * In SQLite || binds tighter than BETWEEN, so the range is tested on the joined year, month
	 * and day string. Year 2014, month 03 and day 05 give 20140305. The bounds must therefore use
	 * the same zero-padded yyyymmdd text. The search text is wrapped in % so it matches anywhere
	 * in type, file name or notes. Any % or _ in it also act as wildcards.
	 */
	public static Cursor getRefertiPerDataETipo(SQLiteDatabase db,
			long idPaziente, String contiene, String data_dal, String data_al) {
		String like = "%" + contiene + "%";
		Cursor mCursor = db.query(
				true,
				TABELLA,
				COLONNE,
				IDCLIENTE
						+ "="
						+ idPaziente
						+ " and "
						+ ANNO
						+ " || "
						+ MESE
						+ " || "
						+ GIORNO
						+ " between ? and ? and ("
						+ TIPOREFERTO
						+ " like ? or "
						+ NOMEFILE
						+ " like ? or "
						+ NOTE
						+ " like ?)",
				new String[] { String.valueOf(data_dal), String.valueOf(data_al),
						like, like, like }, null, null, null, null);
		return mCursor;
	}

	/**
	 * Same year||month||day text comparison as the previous method without the text filter. Bounds
	 * such as 20140101 and 20141231 select that year, provided stored months and days are
	 * zero-padded.
	 */
	public static Cursor getRefertiPerData(SQLiteDatabase db, long idPaziente,
			String data_dal, String data_al) {
		Cursor mCursor = db.query(
				true,
				TABELLA,
				COLONNE,
				IDCLIENTE + "=" + idPaziente + " and " + ANNO + " || " + MESE
						+ " || " + GIORNO + " between ? and ?",
				new String[] { String.valueOf(data_dal), String.valueOf(data_al) },
				null, null, null, null);
		return mCursor;
	}

	// Cerca per tipo, nome e note
	public static Cursor getRefertiRicerca(SQLiteDatabase db, long idPaziente,
			String text) {
		// Wrapping the text in % makes each like a substring test. An empty text becomes %%, which
		// matches every non-null type, name or note for the patient.
		String like = "%" + text + "%";
		Cursor mCursor = db.query(true, TABELLA, COLONNE, IDCLIENTE + "="
				+ idPaziente + " and (" + TIPOREFERTO + " like ? or "
				+ NOMEFILE + " like ? or " + NOTE + " like ?)",
				new String[] { like, like, like }, null, null, null, null);
		return mCursor;
	}
	/**
	 * Runs the given SQL statement exactly as passed; the id is only written to the log and takes
	 * no part in the statement.
	 */
	public static void insertStoricoReferti(SQLiteDatabase db, String query, long id){
		Log.d("string query",query);
		Log.d("id paziente",String.valueOf(id));
		db.execSQL(query);
		

	}
	/**
	 * Returns a one-row, one-column cursor holding the largest client id in the report table, not
	 * the largest report id; on an empty table that value is null.
	 */
	public static Cursor selectMaxId(SQLiteDatabase db){
		return db.rawQuery("SELECT MAX("+IDCLIENTE+") FROM " + TABELLA, null);

	}

}
