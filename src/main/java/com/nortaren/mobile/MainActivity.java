/*
 * Runs the patient's home screen after login: it shows the patient name and picture from AuthData,
 * fills an expandable list through AdapterMain, and routes menu actions to profile, account
 * deletion, import, export and exit. Export runs salvaDb, which writes the patient's report rows
 * as text to filedb.txt in the reports folder, then creaZip, which packs that folder, and ends in
 * either a message or an email chooser. Import runs the other way: cartelle picks a zip,
 * scompattaZip unpacks it into FileDialog's zip folder, leggiFiles reads filedb.txt, CaricaDB
 * inserts rows, and CaricaFile copies the matching files or removes rows whose file is missing.
 * Most steps read the logged-in patient, the database and the folders from AuthData, so they rely
 * on a login having taken place.
 */
package com.nortaren.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.PazienteDB;
import com.nortaren.mobile.db.RefertoDB;
import com.nortaren.utils.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class MainActivity extends Activity {

	private ImageView image;
	private Button bottonePrenotazioneOnline;
	private Button bottoneStoricoReferti;
	private ExpandableListView mExpandableList;
	private TextView nome;
	private AdapterMain adapter;
	/**
	 * Reassigned on each salvaDb call to the writer for filedb.txt and closed at the end of that
	 * call.
	 */
	PrintStream Output;
	BufferedWriter bw;
	
	/**
	 * Request code that onActivityResult matches when a picked file comes back.
	 */
	private static final int FILE_SELECT_CODE = 42;
	/**
	 * Set in onCreate to the newest instance and never cleared here; it is null until the first
	 * onCreate, and static scompattaZip passes it to Toolkit.alert because it has no instance of
	 * its own.
	 */
	private static MainActivity instance=null;
	
	public static MainActivity getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance=this;
		
		mExpandableList=(ExpandableListView) findViewById(R.id.expandable_list);
		nome =(TextView) findViewById(R.id.textView3);
		image =(ImageView) findViewById(R.id.imageView1);
		
		// The stored image value "default" selects the bundled drawable; any other value is taken
		// as a file path and decoded, and a path that cannot be decoded gives decodeFile's null,
		// so the view shows no picture.
		nome.setText(AuthData.getPaziente().getNome());
		Log.d("sono nel main e l'immagine è",AuthData.getPaziente().getImmagine());
		if (AuthData.getPaziente().getImmagine().equals("default")){
			image.setImageResource(R.drawable.bio);
		} else{
			image.setImageBitmap(BitmapFactory.decodeFile(AuthData.getPaziente().getImmagine()));
		}
		
		bottoneStoricoReferti =(Button) findViewById(R.id.button1);
		
		// The same adapter serves as the list's data source and its child-click handler, and
		// getAdapter hands it to other code.
		adapter= new AdapterMain(this);
		mExpandableList.setAdapter(adapter);
		mExpandableList.setOnChildClickListener(adapter);
		
		bottoneStoricoReferti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The extra cerca holds the literal text "null", not a null value; SINGLE_TOP
				// reuses the history screen if it is already on top.
				startActivity(
						new Intent( MainActivity.this, TuttiRefertiActivity.class)
						.putExtra("cerca", "null")
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				);
			}
		}); 
		
	}

	  
	/**
	 * Returns the adapter created in onCreate; it is null before onCreate has run.
	 */
	public AdapterMain getAdapter(){
		return adapter;
	}
	
	
	@Override
	public void onBackPressed() {
		// Back does not leave directly: only after OK does it log out, let the default back
		// handling finish this screen, and open LoginActivity with CLEAR_TOP so screens above an
		// existing login are removed.
		new AlertDialog.Builder(this)
			.setTitle("Attenzione!")
			.setMessage("Effettuare il logout?")
			.setCancelable(true)
			.setIcon(R.drawable.icona_informazioni_tra)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						AuthData.doLogout();
						
						MainActivity.super.onBackPressed();
						
						MainActivity.this.startActivity(
								new Intent(MainActivity.this,LoginActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				
				})
			
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						
						dialog.dismiss();
				}
				})
			
			.create()
			.show();
	}
	
	/**
	 * Writes every report row of the logged-in patient to filedb.txt inside the reports folder and
	 * returns that file. If the PrintStream cannot be opened it alerts, closes the cursor and
	 * still returns the file, so callers test exists() instead of catching an exception. With no
	 * rows the stream has already created an empty file, so the export still goes on after the "no
	 * reports" alert.
	 */
	private File salvaDb() throws IOException{
		
		// The cursor holds all report rows of the logged-in patient; it is closed on both ways out
		// of this method.
		Cursor c= RefertoDB.getAllRefertiDelCliente(AuthData.getDb(),  AuthData.getPaziente().getId() );	 	
	 	File file=new File(AuthData.getRefertiFolder().toString(),"filedb.txt");
	 	try{
	 		Output=new PrintStream(file);
	 	}catch (Exception e) {
	 		Toolkit.alert("Errore server","Siamo spiacenti, si sono verificati problemi con il server, riprovare più tardi",this);
			Log.d("file o nn creato o nn ci sn referti","bu");
			c.close();
			return file;
		}
	 	
	 	 if (c.moveToFirst()) {
	 		 do {
	 			// These debug logs read columns 1 to 8; the export itself writes columns 2 to 9.
	 			Log.d("file db 0",c.getString(1)+"");
	 			Log.d("file db 1",c.getString(2)+"");
	 			Log.d("file db 2",c.getString(3)+"");
	 			Log.d("file db 3",c.getString(4)+"");
	 			Log.d("file db 4",c.getString(5)+"");
	 			Log.d("file db 5",c.getString(6)+"");
	 			Log.d("file db 6",c.getString(7)+"");
	 			Log.d("file db 7",c.getString(8)+"");
	 			
	 			 	
	 			// Columns 2 to 9 are written one per line, 8 lines per row, in the order CaricaDB
	 			// reads them back, so line breaks in the notes become spaces. Columns 0 and 1 are
	 			// not exported; on import, the patient id comes from the logged-in patient.
	 			Output.println(c.getString(2));
	 			Output.println(c.getString(3));
	 			Output.println(c.getString(4));
	 			Output.println(c.getString(5));
	 			Output.println(c.getString(6));
	 			Output.println(c.getString(7));
	 			Output.println(String.valueOf(c.getString(8)).replaceAll("[\r\n]", " "));
	 			Output.println(c.getString(9));
	 			Output.flush();
	 		 } while (c.moveToNext());
	 	}else
	 		Toolkit.alert("Avviso","Non ci sono referti da esportare",this);
	 	// Both are closed on the normal path, so the file is complete before exists() is checked.
	 	c.close();
	 	Output.close();

	 	if (!file.exists()){
			Log.d("file db nn creato","bu");
			Toolkit.alert("Errore server","Siamo spiacenti, si sono verificati problemi con il server, riprovare più tardi",this);
	 	}else{
			Log.d("file db creato","pronto x l'esportazione");
		}
	 	
	 	return file;
	}
	
	
	/**
	 * Packs the direct children of folder into fileZip as flat entries named by file name, through
	 * a 1 KB buffer. It returns true only when the folder exists and the archive was closed
	 * without an IOException; a missing folder or any read or write error gives false. A child
	 * that is a directory cannot be opened by FileInputStream, so it makes the whole call return
	 * false.
	 */
	public boolean creaZip(File folder, File fileZip) {
        boolean creata=false;
		try {
        	Log.d("sono la folder da zippare", folder.getAbsolutePath());
        	Log.d("sono il file zippato", fileZip.getAbsolutePath());
        	
        	byte[] buffer = new byte[1024];
         
            FileOutputStream dest = new FileOutputStream(fileZip);
            ZipOutputStream zout = new ZipOutputStream(dest);
            if(folder.exists()){
	            File[] files = folder.listFiles();
	            Log.d("numero di file", Integer.valueOf(files.length).toString());
	            for(int i=0; i<files.length; i++)
	            {
	                Log.d("Adding ", files[i].getName());           
	                FileInputStream fin = new FileInputStream(files[i]);
	                zout.putNextEntry(new ZipEntry(files[i].getName()));
	                int length;
	                while((length = fin.read(buffer)) > 0)
	                {
	                    zout.write(buffer, 0, length);
	                    Log.d("sn nello zip","zout");
	                }
	                zout.closeEntry();            
	                fin.close();
	            }
	            Log.d("Zip file has been created!","fine else");       
	          // Complete the ZIP file
	            zout.close();
	            Log.d("Zip file has been created!","ok");       
	            creata=true;
            } else{
            	Log.d("sono nello zip cartella di partenza nn trovata", folder.getAbsolutePath());
            }
            
        } catch (IOException e){
        	Log.d("Zip non creato","errore");
        }
        return creata;
    }

	 @Override
	    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	       
		 // Only FILE_SELECT_CODE with RESULT_OK is handled here: the Uri is turned into a File
		 // through getPath and logged; every result is then passed on to the superclass.
		 switch (requestCode) {
	        case FILE_SELECT_CODE:
	            if (resultCode == RESULT_OK) {
	                // Get the Uri of the selected file 
	                Uri uri = data.getData();
	                Log.d("import", "File Uri: " + uri.toString());
	                File file=new File(getPath(this, uri));
	                Log.d("import", "File Path: " + file.getAbsolutePath());
	            }
	            break;
	        
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	 
	 /**
	  * Maps a Uri to a file-system path: a content Uri is looked up through the "_data" column of
	  * its first row, and a file Uri gives its own path. Any other scheme, an empty cursor or a
	  * failed query yields null. The cursor is closed in finally on every path, the early return
	  * included.
	  */
	 public String getPath(Context context, Uri uri) {
		    if ("content".equalsIgnoreCase(uri.getScheme())) {
		      String[] projection = { "_data" };
		      Cursor cursor = null;
		      try {
		            cursor = context.getContentResolver().query(uri, projection, null, null, null);
		            int column_index = cursor.getColumnIndexOrThrow("_data");
		            if (cursor.moveToFirst()) {
		                return cursor.getString(column_index);
		            }
		        } catch (Exception e) {
		        // percorso non ricavabile: si restituisce null
		    	} finally {
		    		if (cursor != null) cursor.close();
		    	}
		    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
		        return uri.getPath();
		    }
		    return null;
		}
	 
	 
	 @Override
		public boolean onCreateOptionsMenu(Menu menu) {
		 	// Two menu resources are inflated into one menu; items the switch below does not
		 	// handle fall to Toolkit and then to the superclass.
		 	getMenuInflater().inflate(R.menu.activity_main, menu);
			getMenuInflater().inflate(R.menu.standard, menu);
			return true;
		}
	 
	 @SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			// handled stays true for every case matched below; only the default branch can make it
			// false, when neither Toolkit nor the superclass consumes the item.
			boolean handled = true;
			switch(item.getItemId())
			{
				
				case R.id.utente:
					
					Log.d("vediamo l'utente", AuthData.getPaziente().getNome());
					
					// The current patient travels as an extra under PazienteActivity.PAZIENTE;
					// CLEAR_TOP together with SINGLE_TOP brings back an existing profile screen
					// instead of stacking a new one.
					this.startActivity(
							new Intent(MainActivity.this,PazienteActivity.class)
									.putExtra(PazienteActivity.PAZIENTE, AuthData.getPaziente())
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					break;
				
				case R.id.elimina: 
					
					// Nothing is deleted here; allert asks first, and its action text "elimina"
					// picks the delete branch.
					this.allert("Elimina utente", "Attenzione, si sta eliminando l'utente dall'app, continuare?","elimina");
					
					break;
					
				case R.id.importa:
				{
					 final String[] options = new String[]{"Singolo referto","Storico referti"};
					 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			         builder.setTitle("Importa");
			         builder.setIcon(R.drawable.imp_exp);
			         // Item 1, Storico referti, is preselected; a tap on either item closes the
			         // dialog at once and calls cartelle with the chosen label, so these labels
			         // must match the texts cartelle compares.
			         builder.setSingleChoiceItems(options, 1, new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialogInterface, int item) {
			                 String option = options[item];
				             Log.d("ho scelto", option);
			                 dialogInterface.dismiss();
			                 cartelle(option);
			                 
			             }
			         });					
			         builder.show();
			         
			         break;
				}
			         
				case R.id.esporta:
				{
						final String[] options = new String[]{"Esporta su scheda SD","Invia tramite email"};
						 AlertDialog.Builder miaAlertII = new AlertDialog.Builder(this);
						 	miaAlertII.setTitle("Backup storico referti");
						 	miaAlertII.setIcon(R.drawable.imp_exp);
						 	miaAlertII.setSingleChoiceItems(options, 2, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String option = options[which];
									dialog.dismiss();
									Log.d("sono nell'esport e l'option vale",option);
									
									// The SD choice first asks for confirmation through allert
									// with action "esporta", since the target folder is public;
									// the email choice needs a connection and otherwise shows
									// dialogConnessione instead of exporting.
									if (option.equalsIgnoreCase("Esporta su scheda SD")){
										MainActivity.this.allert("Backup dello storico referti nella scheda SD", "La scheda SD è una cartella pubblica quindi visibile a tutti coloro che utilizzano il dispositivo continuare?","esporta");
										
									} else{
										if (!AuthData.isOnline()){
											MainActivity.this.dialogConnessione("Controllare che ci sia segnale e che la connessione dati sia attiva se si vuole esportare referti");
										}else{
											esportaStoricoReferti(option);
										}
									}
									
									  
								}
								
								
							 });
						        
						 
					 miaAlertII.show();
					 
					 break;
				}
				case R.id.esci:
					
					// Exit deletes the two temporary folders before returning to LoginActivity;
					// unlike the back button, it does not call AuthData.doLogout.
					new AlertDialog.Builder(this)
						.setTitle("Attenzione!")
						.setMessage("Sei sicuro di voler uscire?")
						.setCancelable(true)
						.setIcon(R.drawable.logout)
						.setPositiveButton("Si", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id) {
								FileUtils.deleteRecursive(AuthData.getRefertiFolderAdobe());						
								FileUtils.deleteRecursive(AuthData.getRefertiFolderInvio());
								Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				 	     	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 	     		startActivity(intent);
							}
							
							})						
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
					}
					})						
					.create()
					.show();
					break;
				default:
					handled=Toolkit.onOptionsItemSelected(item,this);
					if(! handled) handled = super.onOptionsItemSelected(item);
			}
			return handled;
		}


	/**
	 * Shows a one-button information dialog that back cannot close, because setCancelable is
	 * false.
	 */
	public void allertSingola(String title, String sms){
		AlertDialog.Builder miaAlert=new AlertDialog.Builder(this);
		miaAlert.setTitle(title);
		miaAlert.setMessage(sms);
		miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		miaAlert.setCancelable(false);
		miaAlert.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               dialog.dismiss();
            }
        });
		miaAlert.show();
		
	}
	
	
	/**
	 * The title comes from uno; the body is always the same text about wrong credentials or a
	 * report not yet available.
	 */
	public void dialogAvviso(String uno, String due){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(uno);
		builder.setIcon(R.drawable.icona_informazioni_tra);
		builder.setMessage("Ciò potrebbe essere causato da un errore nella digitazione delle credenziali (verificare nella Scheda utente le credenziali)oppure se" +
				" è la prima volta che si accede al servizio, al fatto che il referto non sia ancora disponibile.");	
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            	
               
            }
        });
		
		builder.show();
		
	}
	
	
	/**
	 * Shared yes/no confirmation for two actions, chosen by the action text compared without case:
	 * "esporta" uses the export icon and on Si runs the SD export, while "elimina" keeps the
	 * delete-user icon and on Si deletes the patient; any other text only closes the dialog.
	 */
	public void allert(String title,String message,final String action){
		
		int imm=R.drawable.delete_user;
		if(action.equalsIgnoreCase("esporta"))
			imm=R.drawable.imp_exp;
				
		AlertDialog.Builder eliminaUtente=new AlertDialog.Builder(this);
		eliminaUtente.setTitle(title);
		eliminaUtente.setIcon(imm);
		eliminaUtente.setMessage(message);
		eliminaUtente.setCancelable(false);
		
		eliminaUtente.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            }
        });
		eliminaUtente.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	if(action.equalsIgnoreCase("elimina")){
            		Log.d("sono nell'elimina con nome del cliente ", AuthData.getPaziente().getNome());
       		 		AuthData.setContext(MainActivity.this);
       		 		Log.d("sono nell'elimina con id del cliente con nome=", AuthData.getPaziente().getNome());
       		 		Log.d("sono nell'elimina con id del cliente con id=", ""+AuthData.getPaziente().getId());
					// Reports are deleted before the patient row. The reports folder is removed
					// after the if/else whatever deletePaziente returned, while the screen is
					// finished only when it returned true.
					RefertoDB.deleteAllReferti(AuthData.getDb(), AuthData.getPaziente().getId());
		       		Log.d("sono nell'elimina ho eliminato tutti i referti","");
		   		     if(PazienteDB.deletePaziente(AuthData.getDb(), AuthData.getPaziente().getId())){
		   		    	// finish comes before startActivity; this context can still start
		   		    	// LoginActivity after it.
		   		    	MainActivity.this.finish();
		   		    	Log.d("sono nell'elimina ed ho eliminato il cliente con nome ", AuthData.getPaziente().getNome());
		   		    	MainActivity.this.startActivity(new Intent(MainActivity.this,LoginActivity.class));
		   		     }else{
		  		    	 AuthData.erroreGenerale(MainActivity.this);
		  		    }
		   		     FileUtils.deleteRecursive(AuthData.getRefertiFolder());
            	} else if(action.equalsIgnoreCase("esporta")){
		   		    	  esportaStoricoReferti("Esporta su scheda SD");
            		      
            		   }
            	
            	dialog.dismiss();
            }
        });
		eliminaUtente.show();
		
	}
	
	
	/**
	 * Abilita opens the system wireless settings; Chiudi only dismisses the dialog.
	 */
	public void dialogConnessione(String sms){		
		AlertDialog.Builder miaAlert=new AlertDialog.Builder(this);
		miaAlert.setTitle("Errore di connessione");
		miaAlert.setMessage(sms).setIcon(R.drawable.icona_informazioni_tra).setCancelable(false)
        .setPositiveButton("Abilita", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        }).setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
		miaAlert.create().show();
	}

		
	/**
	 * Runs the whole export for the label chosen in the menu: "Esporta su scheda SD" saves the
	 * archive in the export folder and reports its path, and any other label saves it in the send
	 * folder and offers it through an ACTION_SEND chooser. The archive is named referti_ plus the
	 * patient name plus .zip, so a patient named X gets referti_X.zip, and a later export with the
	 * same name overwrites it. Each failure ends in a Toolkit.alert call rather than an exception.
	 */
	private File esportaStoricoReferti(String option) {
		File file=null;
		if (!AuthData.getRefertiFolder().exists())
			Toolkit.alert("Spiacente","Nessun referto trovato", this);
		else{
			try {
				// salvaDb writes filedb.txt into the reports folder itself, so the zip built below
				// carries the report list next to the report files, which is the layout the import
				// reads.
				file=salvaDb();
				
			 	if (file.exists()){
			 		
			 		File sampleZip=null;
			 		if (option.equalsIgnoreCase("Esporta su scheda SD")){
			 			sampleZip = new File(AuthData.getRefertiFolderEsportazione(),"referti_"+AuthData.getPaziente().getNome()+".zip");
			 		}else
			 			sampleZip = new File(AuthData.getRefertiFolderInvio(),"referti_"+AuthData.getPaziente().getNome()+".zip");
			 	 	
			 		if(creaZip(AuthData.getRefertiFolder(),sampleZip)){
			 			if(option.equalsIgnoreCase("Esporta su scheda SD")){
			 				allertSingola("Storico referti esportato", "Archivio salvato: " + sampleZip.getAbsolutePath());
			 	    	}else{
			 	    		Intent email = new Intent(Intent.ACTION_SEND);
		 	            	email.setType("application/zip");
		 	            	email.putExtra(Intent.EXTRA_SUBJECT, "File di Backup");
		 	            	email.putExtra(Intent.EXTRA_TEXT, "File di backup, paziente " + AuthData.getPaziente().getNome());
		 	            	// The attachment is a file Uri to the zip in the send folder, which
		 	            	// the exit menu item deletes.
		 	            	Uri uri=Uri.fromFile(sampleZip);
		 	            	Log.d("sono nell'invio referti e il referto è salvato l'uri è:",String.valueOf(uri));
				            email.putExtra(Intent.EXTRA_STREAM, uri);
				            startActivity (Intent.createChooser(email, "Invia con..."));	 			
			 	    	}
			 		}else {
			 			Log.d("restituisce","false");
						Toolkit.alert("Spiacente","Stiamo aggiornando l'app, riprovare più tardi ", this);
			 		}	
			 	}else{
			 		Toolkit.alert("Spiacente","Stiamo aggiornando l'app, riprovare più tardi", this);
				}
		 		
				
			} catch (FileNotFoundException e) {
				Toolkit.alert("Spiacente","Stiamo aggiornando l'app, riprovare più tardi", this);
			} catch (IOException e) {
				Toolkit.alert("Spiacente","Stiamo aggiornando l'app, riprovare più tardi", this);
			}
			
		}
	
		return null;
	}



	/**
	 * Only the label "Singolo referto", compared without case, opens the PDF picker; any other
	 * label opens the zip picker for a full import. Both pickers start at external storage, and a
	 * picked PDF goes by absolute path to ImportaRefertiActivity under the extra PATH.
	 */
	public void cartelle(String option){
		if (option.equalsIgnoreCase("Singolo referto")){
			 FileDialog fileDialog = new FileDialog(MainActivity.this,Environment.getExternalStorageDirectory());
			 		fileDialog.setFileEndsWith(".pdf");
			 		
			 fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
		     	public void fileSelected(final File file) {
		     		Log.d(getClass().getName(), "Seleziona il file " + file.toString());
		     		
		     		MainActivity.this.startActivity(new Intent(MainActivity.this,ImportaRefertiActivity.class)
		     			.putExtra("PATH", file.getAbsolutePath())
		     			.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		     	} 
		     	});
			 fileDialog.showDialog();
		}else{
		     	final FileDialog fileDialog = new FileDialog(MainActivity.this,Environment.getExternalStorageDirectory());
		     			fileDialog.setFileEndsWith(".zip");
		     	fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
		     	public void fileSelected(File file) {
		     		Log.d(getClass().getName(), "Seleziona il file " + file.toString());
		     		Log.d(getClass().getName(), "Il file ha il nome : " + file.getName());
		     		Log.d(getClass().getName(), "La folder è : " + Environment.getExternalStorageDirectory());
		     		
		     				// A failed unzip has already shown its own alert, so nothing more
		     				// happens; after a good unzip, a missing filedb.txt or a read error
		     				// only shows the damaged-files toast, and the unpacked files stay in
		     				// the zip folder.
		     				if(scompattaZip(file.toString())){
			     				File f=new File(FileDialog.getFolderZip(),"filedb.txt");
			     				if(!f.exists())
			     					Toolkit.showLongToast("File danneggiati non sarà importato lo storico dei referti", MainActivity.this);
			     				else
			     					try {
				     					leggiFiles(f);
									} catch (IOException e) {
										Toolkit.showLongToast("File danneggiati non sarà importato lo storico dei referti", MainActivity.this);
									}
		     				} 
		     	} 
		     	});
		     	fileDialog.showDialog();
		}
	}

	/**
	 * Unpacks each entry of the archive into FileDialog.getFolderZip(). It walks the entries with
	 * a ZipInputStream but reads each entry's bytes through ZipFile, and on any IOException it
	 * alerts and returns false. Entries are written straight to folder plus entry name and no
	 * parent directories are created, so an entry in a subfolder that does not exist there throws
	 * and the import counts as failed, while entries already written stay on disk.
	 */
	public static boolean scompattaZip(String nomeZip){

		ZipFile fileZip = null;
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		byte[] byteArray = new byte[1024];

		try {
			//Apro il file zip
			fileZip = new ZipFile(nomeZip);
			//Ricavo il buffered input stream
			zis = new ZipInputStream(new FileInputStream(nomeZip));
			ZipEntry entry;
			// The canonical form resolves ".." and links, so for example with the folder /z the
			// entry ../x resolves to /x, fails the prefix test below and is skipped.
			String cartellaDestinazione = new File(String.valueOf(FileDialog.getFolderZip())).getCanonicalPath();
			
			while((entry = zis.getNextEntry()) != null){
				String path = FileDialog.getFolderZip()+"/"+entry.getName();
				// le voci che uscirebbero dalla cartella di destinazione vengono saltate
				if(!new File(path).getCanonicalPath().startsWith(cartellaDestinazione + File.separator)){
					continue;
				}
				Log.d("estrazione del file",path);
				//Ricavo l'input stream del file contenuto nella zip
				InputStream is = fileZip.getInputStream(entry);
				// Each entry replaces any file with the same name already in the zip folder.
				fos = new FileOutputStream(path);
				int byteLetti = -1;

				while((byteLetti = is.read(byteArray)) != -1){
					fos.write(byteArray, 0, byteLetti);
				}
				fos.close();
				is.close();
			}
		}catch (IOException e) {
			// instance is the last MainActivity created; it is used here because this method is
			// static.
			Toolkit.alert("Spiacente unzip non riuscito", "Durante l'importazione sono stati danneggiati i file", instance);
			return false;
		} finally {
			try {
				// what could not be opened is not closed: a damaged archive has no fileZip
				if (fileZip != null) fileZip.close();
				if (zis != null) zis.close();
				// fos is the stream of the last entry; closing an already closed FileOutputStream
				// again has no effect.
				if (fos != null) fos.close();
				
			} catch (IOException e) {
				Toolkit.alert("Spiacente unzip non riuscito", "Durante l'importazione sono stati danneggiati i file", instance);
				return false;
			}
		}

		return true;
	}
	
		
	
	/**
	 * Reads filedb.txt into a list, one element per line without its terminator, and passes the
	 * whole list to CaricaDB, which also runs CaricaFile, so the reader is closed only after the
	 * database and file copies are done. Each report therefore needs exactly 8 lines, as salvaDb
	 * writes them.
	 */
	public void leggiFiles(File file) throws IOException{
		
		BufferedReader input =  null;
		ArrayList<String> newReferti= new ArrayList<String>();
		try {
			input = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String line = null;
		StringBuffer tmp = new StringBuffer();
		while (( line = input.readLine()) != null){
			
			tmp.append(line + "\n");
			Log.d("leggo la riga",line);
			newReferti.add(line);
			
		}
		
		CaricaDB(newReferti);
		
		input.close();
	}
	
		
	public void CaricaDB(ArrayList<String> newReferti){
			
			// ogni referto occupa 8 righe consecutive di filedb.txt
			for(int i=0;i+7<newReferti.size();i+=8){
			
			Referto nuovoReferto=new Referto();
			
			nuovoReferto.setData(newReferti.get(i)+"/"+newReferti.get(i+1)+"/"+newReferti.get(i+2));
			
			nuovoReferto.setTipo(newReferti.get(i+3));
			nuovoReferto.setNome(newReferti.get(i+4));
			nuovoReferto.setUrl(newReferti.get(i+5));
			nuovoReferto.setNote(newReferti.get(i+6));
			nuovoReferto.setIdPaziente(AuthData.getPaziente().getId());
			// Only the exact text "no" clears the flag; any other text, including "null", marks
			// the report as highlighted.
			if(newReferti.get(i+7).equals("no"))
				nuovoReferto.setEvidenziato(false);
			else
				nuovoReferto.setEvidenziato(true);
			Log.d("ultimo elemento",newReferti.get(i+7));
			// A row is inserted only when RefertoDB.refertoEsiste is false for this patient and
			// file name, so importing the same archive twice does not duplicate rows.
			if(!RefertoDB.refertoEsiste(AuthData.getDb(), AuthData.getPaziente().getId(),newReferti.get(i+4))){
				RefertoDB.insertReferto(AuthData.getDb(), nuovoReferto);
			}
			
			}
			// CaricaFile runs after all blocks are inserted, because it may delete again rows
			// whose file is missing.
			CaricaFile(newReferti);
		
	}
	
	/**
	 * Visits the file name at index 4, 12, 20 and so on, copies each file that exists in the
	 * unpacked folder into the reports folder under the same name, and ends with a single success
	 * alert however many files were copied or rows removed.
	 */
	public void CaricaFile(ArrayList<String> newReferti){
		
		// l'indice 4 di ogni blocco di 8 righe è il nome del file del referto
		for(int i=4;i<newReferti.size();i+=8){
			
			File fileZipIm=new File(FileDialog.getFolderZip(), newReferti.get(i));
			File fileImZip=new File(AuthData.getRefertiFolder(),newReferti.get(i));
			// Both paths must resolve inside their folders, so a name such as "../x" in filedb.txt
			// neither reads nor writes outside them. When the file is absent or a check fails, the
			// row inserted by CaricaDB is deleted again by this patient and name; a row the patient
			// already had, whose file is in the folder, stays.
			if(fileZipIm.exists()
					&& contenutoIn(new File(String.valueOf(FileDialog.getFolderZip())), fileZipIm)
					&& contenutoIn(AuthData.getRefertiFolder(), fileImZip)){
				FileUtils.copyFile(fileZipIm, fileImZip);
			}else if(!fileImZip.exists() || !contenutoIn(AuthData.getRefertiFolder(), fileImZip))
				RefertoDB.deleteRefertoPerNome(AuthData.getDb(), AuthData.getPaziente().getId(), newReferti.get(i));
		}
		Toolkit.alert("Storico referto importato", "Puoi ritrovare tutti i referti nella Ricerca referto", this);
	}
	
	/**
	 * True only when file's canonical path lies strictly below cartella's; the folder itself gives
	 * false because of the added separator, and so does any IOException. With cartella /r,
	 * /r/a.pdf is inside while /r2/a.pdf is not, although a bare startsWith on /r would accept it.
	 */
	private static boolean contenutoIn(File cartella, File file){
		try {
			String base = cartella.getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	}
