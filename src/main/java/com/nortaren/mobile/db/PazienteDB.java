/*
 * Static helpers that map the patient table to Paziente beans and back. insert and update copy
 * every bean field into ContentValues, and fromCursor turns the current cursor row into a bean.
 * The query methods return open cursors that the caller reads and closes. Only getPaziente moves
 * its cursor to the first row before returning it. The other query methods return the cursor
 * before its first row.
 */
package com.nortaren.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nortaren.beans.Paziente;

public class PazienteDB {
	// -----------colonne paziente
	public static final String ID = "_id";
	public static final String NOME = "nome";
	public static final String PASSWORDAPP = "passwordapp";
	public static final String EMAIL = "username";
	public static final String CELLULARE = "cellulare";
	public static final String IMMAGINE = "immagine";
	public static final String USERNAMEBOLLINO = "usernamebollino";
	public static final String PASSWORDBOLLINO = "passwordbollino";
	public static final String TABELLA = "paziente";
	/**
	 * Column order used by the queries here; fromCursor looks columns up by name, so any cursor
	 * passed to it must include each of these.
	 */
	public static final String[] COLONNE = { ID, NOME, PASSWORDAPP, EMAIL,
			CELLULARE, IMMAGINE, USERNAMEBOLLINO, PASSWORDBOLLINO };

	/**
	 * The EMAIL constant maps to a column literally named username. The id column autoincrements,
	 * so insert never needs to supply it.
	 */
	public static final String CREATE_TABLE_PAZIENTE = "create table " + TABELLA
			+ " (" + ID + " integer primary key autoincrement, " + NOME
			+ " VARCHAR(30) DEFAULT NULL," + PASSWORDAPP
			+ " VARCHAR(100) DEFAULT NULL," + EMAIL + " VARCHAR(50),"
			+ CELLULARE + " VARCHAR(20) DEFAULT NULL," + IMMAGINE + " TEXT,"
			+ USERNAMEBOLLINO + " VARCHAR(100)," + PASSWORDBOLLINO
			+ " VARCHAR(100) DEFAULT NULL" + ");";

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That value is
	 * stored on the bean and then read back as the return value, so a failure leaves the bean's id
	 * at -1.
	 */
	public static long insertPaziente(SQLiteDatabase db, Paziente pazienteA) {
		ContentValues cv = new ContentValues();
		
		// ------- preparo i contentValues
		cv.put(NOME, pazienteA.getNome());
		cv.put(PASSWORDAPP, pazienteA.getPassword());
		cv.put(EMAIL, pazienteA.getEmail());
		cv.put(CELLULARE, pazienteA.getCellulare());

		cv.put(USERNAMEBOLLINO, pazienteA.getUsernameReferti());
		cv.put(IMMAGINE, pazienteA.getImmagine());
		cv.put(PASSWORDBOLLINO, pazienteA.getPasswordReferti());
		Log.d("usr bollino nella classe Paziente inser", pazienteA.getUsernameReferti());
		// Esecuzione della query
		long pItem = db.insert(TABELLA, null, cv);
		pazienteA.setId(pItem);
		return pazienteA.getId();
	}

	/**
	 * The id is concatenated into the where clause, and the result is true only when at least one
	 * row was removed. A null Long becomes the text null, and _id=null matches no row in SQL.
	 */
	public static boolean deletePaziente(SQLiteDatabase db, Long idPaziente) {
		return db.delete(TABELLA, ID + "=" + idPaziente, null) > 0;

	}

	public static Cursor getAllPazienti(SQLiteDatabase db) {
		Log.d("sono in tutti i pazienti", "nella query" + COLONNE + TABELLA);
		return db.query(TABELLA, COLONNE, null, null, null, null, null);

	}

	/**
	 * The moveToFirst call inside the log statement is not only for logging. It leaves the
	 * returned cursor positioned on the matching row, so callers can read it directly. On no match
	 * the cursor has no current row.
	 */
	public static Cursor getPaziente(SQLiteDatabase db, long id)
			throws SQLException {

		Log.d("QUERY", TABELLA + " id=" + id);
		Cursor cur = db.query(true, TABELLA, COLONNE, ID + "=" + id, null,
				null, null, null, null);

		if (cur != null) {
			Log.d("QUERY",
					"presente " + cur.moveToFirst());
		}
		return cur;
	}
	/**
	 * Both the name and the app password must match exactly through bound arguments. The cursor is
	 * returned unmoved, so the caller must call moveToFirst before fromCursor.
	 */
	public static Cursor getPazienteDueFiltri(SQLiteDatabase db, String nome,String passwordApp) {
		Cursor cur = db.query(true, TABELLA, new String[] { PazienteDB.ID,
				PazienteDB.NOME, PazienteDB.PASSWORDAPP,PazienteDB.EMAIL,
				PazienteDB.CELLULARE,PazienteDB.IMMAGINE,PazienteDB.USERNAMEBOLLINO,PazienteDB.PASSWORDBOLLINO }, PazienteDB.NOME
				+ "=?" + " and " +PazienteDB.PASSWORDAPP +"=?", new String[] { nome,passwordApp }, null,
				null, null, null);
		Log.d("NOME nella classe Paziente restituisce id", nome);
		return cur;

	}
	/**
	 * Same as the two-filter lookup but matches on name alone, so several rows can come back if
	 * names repeat; the cursor is again left before its first row.
	 */
	public static Cursor getPazienteUnFiltri(SQLiteDatabase db, String nome) {
		Cursor cur = db.query(true, TABELLA, new String[] { PazienteDB.ID,
				PazienteDB.NOME, PazienteDB.PASSWORDAPP,PazienteDB.EMAIL,
				PazienteDB.CELLULARE,PazienteDB.IMMAGINE,PazienteDB.USERNAMEBOLLINO,PazienteDB.PASSWORDBOLLINO }, PazienteDB.NOME
				+ "=?", new String[] { nome }, null,
				null, null, null);
		Log.d("NOME nella classe Paziente restituisce id e preso nell'activity password", nome);
		
		return cur;

	}

	/**
	 * Returns true as soon as at least one row has this name. The cursor is closed here, unlike
	 * the other queries that hand cursors to the caller.
	 */
	public static boolean pazienteEsiste(SQLiteDatabase db, String nome) {
		Cursor cur = db.query(true, TABELLA, COLONNE, NOME + "= ?",
				new String[] { String.valueOf(nome) }, null, null, null, null);
		boolean rspns = cur.moveToFirst();
		cur.close();
		return rspns;
	}

	/**
	 * Overwrites every stored column of the row whose id equals the bean's id; it returns false
	 * when no row has that id.
	 */
	public static boolean updatePaziente(SQLiteDatabase db, Paziente pazienteU) {
		ContentValues args = new ContentValues();
		args.put(NOME, pazienteU.getNome());
		args.put(PASSWORDAPP, pazienteU.getPassword());
		args.put(EMAIL, pazienteU.getEmail());
		args.put(CELLULARE, pazienteU.getCellulare());

		args.put(USERNAMEBOLLINO, pazienteU.getUsernameReferti());
		args.put(IMMAGINE, pazienteU.getImmagine());
		args.put(PASSWORDBOLLINO, pazienteU.getPasswordReferti());
		return db.update(TABELLA, args, ID + "=" + pazienteU.getId(), null) > 0;
	}

	/**
	 * Reads only the current row, so the caller must position the cursor first. getColumnIndex
	 * gives -1 for a column the cursor lacks.
	 */
	public static Paziente fromCursor(Cursor c) {
		Paziente pp = new Paziente();
		pp.setId(c.getLong(c.getColumnIndex(ID)));
		Log.d("mail pazinete", EMAIL);
		pp.setEmail(c.getString(c.getColumnIndex(EMAIL)));
		Log.d("nome paziente", NOME);
		pp.setNome(c.getString(c.getColumnIndex(NOME)));
		pp.setCellulare(c.getString(c.getColumnIndex(CELLULARE)));
		Log.d("paziente mail", CELLULARE);
		pp.setPassword(c.getString(c.getColumnIndex(PASSWORDAPP)));
		Log.d("psw app pazinete", PASSWORDAPP);
		pp.setUsernameReferti(c.getString(c.getColumnIndex(USERNAMEBOLLINO)));
		Log.d("user bol pazinete", USERNAMEBOLLINO);
		pp.setImmagine(c.getString(c.getColumnIndex(IMMAGINE)));
		Log.d("immagine pazinete", IMMAGINE);
		pp.setPasswordReferti(c.getString(c.getColumnIndex(PASSWORDBOLLINO)));
		Log.d("psw bollino pazinete", PASSWORDBOLLINO);
		return pp;

	}

	/**
	 * Removes every patient row; true only if the table was not already empty.
	 */
	public static boolean deleteAllPazienti(SQLiteDatabase db) {
		return db.delete(TABELLA, null, null) > 0;
	}
}
