/*
 * Holds process-wide session state in static fields: the logged-in patient, RSA key material, an
 * application context, a lazily opened shared database and folder paths. setContext must run
 * before isOnline, getDb and getRefertiFolder, because all of them read the stored context. The
 * login methods query the patient table through getDb and, on a match, make the first row the
 * current patient; doLogout clears it. The folder getters create their directory when it is
 * missing and return it even if creation fails. Some of them cache the File, while others build it
 * again on every call.
 */
package com.nortaren.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.nortaren.beans.Paziente;
import com.nortaren.mobile.db.Database;
import com.nortaren.mobile.db.PazienteDB;

import java.io.File;
import java.security.PrivateKey;

public class AuthData {
	private static Paziente paziente= null;
	private static byte[] encodeFileRSA;
	private static PrivateKey privateRSA;
	private static Context context;
	private static SQLiteDatabase db= null;
	private static File folder;
	private static File folderTemp;
	private static File folderExport;
	private static File folderExportReferti;
	private static File folderFeedback;
	private static File folderTempInvio;
	public static final boolean MOCKUP = true;
	
	
	public static Paziente getPaziente() {
		return paziente;
	}

	public static void setPaziente(Paziente paz) {
		paziente = paz;
	}

	public static byte[] getEncodeRSA(){
		return encodeFileRSA;
	}
    public static void setEncodeRSA(byte[] b){
    	encodeFileRSA=b;
    }
    
    public static PrivateKey getPrivatekey() {
		return privateRSA;
	}

    public static void setPrivatekey(PrivateKey s) {
    	privateRSA= s;
	}
    
    /**
     * Returns the same private key as getPrivatekey.
     */
    public static PrivateKey getSecretKey() {
		return privateRSA;
	}

    public static boolean isOnline(){
		Log.d("sono nella connessione internet il context è", String.valueOf(context));
		// Only checks that an active network exists; no server is contacted.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null);
	}

    public static SQLiteDatabase getDb(){
    	// The first call opens a writable database through the helper using the stored context;
    	// later calls reuse that handle until closeDb drops it.
    	if (db==null){
    		Database dbHelper= new Database(context);
    		db = dbHelper.getWritableDatabase();
    	}
    	return db;
    }
    
    /**
     * Closes the shared handle and drops it, so the next getDb opens a new one.
     */
    public static void closeDb(){
    	db.close();
    	db = null;
    }
    
    public static void setContext(Context cont){
		Log.d("setContext il context è", String.valueOf(cont));
		// A null argument is ignored, so the previous context stays in place.
		if (cont!=null) context=cont;
	}
    
    public static boolean doLogin(String login, String password){
    	// Filters by login and password; the first matching row becomes the current patient, and
    	// when nothing matches the previous patient is kept.
    	Cursor c= PazienteDB.getPazienteDueFiltri(getDb(), login, password);
    	boolean ret= false;
    	
    	//crea l'oggetto Paziente
    	if (c.moveToFirst()) {
    		paziente = PazienteDB.fromCursor(c);
    		Log.d("Login","Utente esiste, ID=" + paziente.getId());
    		ret= true;
    		c.close();
    	} else {
    		c.close();
    		Log.d("Login","Utente non esiste");
    		ret= false;
    	}
    	return ret;
    }
    
    public static boolean doLoginModificaPSW(String login){
    	// Same as doLogin, but it matches on the login alone.
    	Cursor c= PazienteDB.getPazienteUnFiltri(getDb(), login);
    	boolean ret= false;
    	
    	//crea l'oggetto Paziente
    	if (c.moveToFirst()) {
    		paziente = PazienteDB.fromCursor(c);
    		Log.d("Login","Utente esiste con un filtro, ID=" + paziente.getId());
    		ret= true;
    		c.close();
    	} else {
    		c.close();
    		Log.d("Login","Utente non esiste");
    		ret= false;
    	}
    	return ret;
    }
	
    /**
     * The folder of the current patient's id, under the app's private files directory. It is
     * built again when the patient changes.
     */
    public static File getRefertiFolder(){
    	// E.g. patient id 42 gives filesDir/referti/42; after switching to patient 7 the name
    	// check fails and the folder is built again.
    	if (folder== null || !folder.getName().equals(String.valueOf(getPaziente().getId()))){
    		folder = new File(context.getFilesDir(),"referti/" + getPaziente().getId());
    		Log.d("FOLDER PER CREARE LA CARTELLA privata CLIENTE", folder.getAbsolutePath());
    		if (!folder.exists()){
    			Log.d("FOLDER privata","not exists");
    			// A mkdirs failure is only logged; the File is returned either way.
    			if (folder.mkdirs()){
    				Log.d("FOLDER privata","created");
    			} else {
    				Log.d("FOLDER privata","not created");
    			}
    		} else {
    			Log.d("FOLDER privata","exists");
    		}
    	}
    	return folder;
    }

public static File getRefertiFolderEsportazione(){

		// Not cached: this folder under the external storage root is built and checked on every
		// call.
		folderExport = new File(Environment.getExternalStorageDirectory().toString(),"storicoReferti");
		Log.d("IN QUALE CARTELLA SONO PER L'ESPORTAZIONE", Environment.getExternalStorageDirectory().toString());
		Log.d("FOLDER esporta", folderExport.getAbsolutePath());
		if (!folderExport.exists()){
			Log.d("FOLDER esporta","not exists");
			if (folderExport.mkdirs()){
				Log.d("FOLDER esporta","created");
			} else {
				Log.d("FOLDER esporta","not created");
			}
		} else {
			Log.d("FOLDER esporta","exists");
		}
	return folderExport;
}

    public static File getRefertiFolderRefertiEsportazione(){
    		
    	// Built and checked on every call, like the export folder above.
    	folderExportReferti = new File(Environment.getExternalStorageDirectory().toString(),"refertiEsportati");
    	Log.d("IN QUALE CARTELLA SONO PER L'ESPORTAZIONE", Environment.getExternalStorageDirectory().toString());
    	Log.d("FOLDER esporta", folderExportReferti.getAbsolutePath());
    	if (!folderExportReferti.exists()){
			Log.d("FOLDER esporta","not exists");
			if (folderExportReferti.mkdirs()){
				Log.d("FOLDER esporta","created");
			} else {
				Log.d("FOLDER esporta","not created");
			}
		} else {
			Log.d("FOLDER esporta","exists");
		}
    return folderExportReferti;	
}
	public static File getRefertiFolderFeedback(){

		// Also built again on every call, with no cached copy.
		folderFeedback = new File(Environment.getExternalStorageDirectory().toString(),"Feedback");
		Log.d("IN QUALE CARTELLA SONO PER L'ESPORTAZIONE", Environment.getExternalStorageDirectory().toString());
		Log.d("FOLDER esporta", folderFeedback.getAbsolutePath());
		if (!folderFeedback.exists()){
			Log.d("FOLDER esporta","not exists");
			if (folderFeedback.mkdirs()){
				Log.d("FOLDER esporta","created");
			} else {
				Log.d("FOLDER esporta","not created");
			}
		} else {
			Log.d("FOLDER esporta","exists");
		}
		return folderFeedback;
	}

    public static File getRefertiFolderAdobe(){
    	// Built once and kept until doLogout clears it.
    	if (folderTemp==null){
    		folderTemp = new File(Environment.getExternalStorageDirectory().toString(),"referti");
    		Log.d("IN QUALE CARTELLA SONO acrob", Environment.getExternalStorageDirectory().toString());
    		Log.d("FOLDER temp adobe", folderTemp.getAbsolutePath());
    		if (!folderTemp.exists()){
    			Log.d("FOLDER temp adobe","not exists");
    			if (folderTemp.mkdirs()){
    				Log.d("FOLDER temp adobe","created");
    			} else {
    				Log.d("FOLDER temp adobe","not created");
    			}
    		} else {
    			Log.d("FOLDER temp adobe","exists");
    		}
    	}
    	return folderTemp;
    }
    public static File getRefertiFolderInvio(){
    	// Cached the same way as the folder above, and also cleared by doLogout.
    	if (folderTempInvio==null){
    	folderTempInvio = new File(Environment.getExternalStorageDirectory().toString(),"refertiInvio");
    	Log.d("IN QUALE CARTELLA SONO acrob", Environment.getExternalStorageDirectory().toString());
    	Log.d("FOLDER temp adobe", folderTempInvio.getAbsolutePath());
    		if (!folderTempInvio.exists()){
    			Log.d("FOLDER temp adobe","not exists");
    			if (folderTempInvio.mkdirs()){
    				Log.d("FOLDER temp adobe","created");
    			} else {
    				Log.d("FOLDER temp adobe","not created");
    			}
    		} else {
    			Log.d("FOLDER temp adobe","exists");
    		}
    	}
    	return folderTempInvio;
    }
     /**
      * Uses the given context rather than the stored one; its button only dismisses the dialog.
      */
     public static void erroreGenerale(Context co){
    		
    		AlertDialog.Builder riprova= new AlertDialog.Builder(co);
    		riprova.setTitle("Riprova");
    		riprova.setMessage("Stiamo aggiornando il software, riprovare più tardi").setCancelable(false)
    		.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});		
    		riprova.create().show();
    }


		/**
		 * Clears the patient and the cached folders of the session. Keys and the database handle
		 * are kept.
		 */
		public static void doLogout() {
			paziente=null;
			// The export and feedback folders need no reset here, because they are built again on
			// every call.
			folder=folderTemp=folderTempInvio=null;
		}
}
