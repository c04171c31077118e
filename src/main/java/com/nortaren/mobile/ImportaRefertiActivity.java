/*
 * Imports a PDF whose path arrives in the "PATH" extra. The user gives it a name, a type and a
 * date, and on save the file is copied into the referti folder as name.pdf and a Referto for the
 * current patient is inserted into the database. The three info buttons only show help dialogs.
 * Save checks, in order, that the date is not in the future, the name is not empty, the type is
 * not empty and no PDF with that name exists. It then copies the file and inserts the record, and
 * only if both succeed does it show a dialog that leads to MainActivity.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.RefertoDB;
import com.nortaren.utils.FileUtils;

import java.io.File;
import java.util.Date;

public class ImportaRefertiActivity extends Activity {
	

	private Button bottoneData;
	private Button bottoneNomeFile;
	private Button bottoneTipoReferti;
    Button btSalva;
	DatePicker dateReferto;
	File file;
	EditText nome;
	Referto referto;
	String fileInput;
	EditText tipo;
	TextView labFrom;
	TextView labTo;
	DatePicker dateTo;
	String nomeFile;
	String tipoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_importa_referto);
		referto = new Referto();
		fileInput= getIntent().getStringExtra("PATH");
		Log.d("sono in importa referti activity il path da importare è", fileInput);
		bottoneNomeFile = (Button)findViewById(R.id.button1);
		bottoneTipoReferti = (Button)findViewById(R.id.button2);
		bottoneData = (Button)findViewById(R.id.button3);
		nome = (EditText)findViewById(R.id.nome);
		tipo=(EditText)findViewById(R.id.tipo);
		btSalva = (Button)findViewById(R.id.salva);
		dateReferto = (DatePicker)findViewById(R.id.date_from);


		bottoneNomeFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toolkit.alert("Nome file","Associare un nome al file serve per agevolare voi nella ricera del referto in futuro",ImportaRefertiActivity.this);
			} }); 
		
		
		bottoneTipoReferti.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toolkit.alert("Tipo di referto ","Associare un tipo al referto serve per agevolare voi nella ricera del referto per TIPO in futuro",ImportaRefertiActivity.this);
			} }); 
		
		bottoneData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toolkit.alert("Data referto ","Associare un data al referto serve per agevolare voi nella ricera del referto per DATA in futuro",ImportaRefertiActivity.this);
			} }); 
		
		
		btSalva.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The picked date is compared with the current time from Date.getTime(); a later
				// value is refused as a future date.
				long data =  Toolkit.getDateNew(dateReferto);
				long dataDay = new Date().getTime();
				nomeFile=nome.getText().toString();
				tipoFile=tipo.getText().toString();
				/* Check su intervallo date */
				Log.d("data if data in pasto", String.valueOf(data));
				Log.d("data if odierna", String.valueOf(dataDay));
				if (data > dataDay)
					{
					Log.d("data data in pasto", String.valueOf(data));
					Log.d("data odierna", String.valueOf(dataDay));
						Toolkit.showLongToast(
							"Intervallo data non corretto",ImportaRefertiActivity.this);
				}
				else
					if(nomeFile.isEmpty())
						alert("CAMPO NOME FILE OBBLIGATORIO");
					else
						if(tipoFile.isEmpty())
							alert("CAMPO TIPO FILE OBBLIGATORIO");		
						else{
				if(!nomeFile.isEmpty()){
				AuthData.setContext(ImportaRefertiActivity.this);
				// Refuses a name whose PDF already exists in the referti folder, so the copy below
				// does not overwrite it.
				File f = new File(AuthData.getRefertiFolder(), nome.getText().toString() + ".pdf");
				if (f.exists()) {
					Toolkit.showLongToast("File esistente, scegliere un altro nome",
							ImportaRefertiActivity.this);
					return;
				}
				}
				
				int day = dateReferto.getDayOfMonth();
				// DatePicker months start at 0, hence +1. Day and month are padded to two digits,
				// so day 5 and month index 2 become "05" and "03".
				int month = dateReferto.getMonth()+1;
				int year = dateReferto.getYear();
				String tempMonth;
				String tempDay;
				
				if(month<10)
					tempMonth= "0"+month;
				else
					tempMonth=Integer.valueOf(month).toString();
				
				if(day<10)
					tempDay= "0"+day;
				else
					tempDay=Integer.valueOf(day).toString();
				
				AuthData.setContext(ImportaRefertiActivity.this);
				referto.setIdPaziente(AuthData.getPaziente().getId());
				referto.setNome(nomeFile+".pdf");
				referto.setTipo(tipoFile);
				// Stored as day/month/year text, e.g. "05/03/" followed by the four-digit year.
				referto.setData(tempDay+"/"+tempMonth+"/"+year);
				// A new import starts not highlighted, marked offline and with a placeholder note.
				referto.setEvidenziato(false);
				referto.setOnline(false);
				referto.setNote("(Nessun appunto)");
				
				/*Salvataggio file in cartella*/
				File nuovo = new File(AuthData.getRefertiFolder().toString(),referto.getNome() );
				
				File fileImportare= new File(fileInput);
				Log.d("filenuovo il path è", nuovo.getAbsolutePath());
				Log.d("file da importare il path è", nuovo.getAbsolutePath());
				// If the copy fails, nothing else happens: no message is shown and no record is
				// inserted.
				if(FileUtils.copyFile(fileImportare,nuovo)){
					// The URL points at the copied file in the referti folder, not at the source
					// path.
					referto.setUrl(nuovo.getAbsolutePath());
					
					if (RefertoDB.insertReferto(AuthData.getDb(), referto)){
						
						AlertDialog.Builder salvato = new AlertDialog.Builder(ImportaRefertiActivity.this);
						salvato.setTitle("Salvataggio completato");
						salvato.setIcon(R.drawable.icona_informazioni_tra);
						salvato.setMessage("Il referto è ora memorizzato nel vostro dispositivo mobile ("+referto.getNome()+") e sarà sempre a disposizione. Per visualizzarlo successivamente, cercarlo tramite Ricerca referto");
						salvato.setCancelable(true)
		    			.setPositiveButton(android.R.string.ok,
				                    new DialogInterface.OnClickListener() {
				            			public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										startActivity(new Intent(ImportaRefertiActivity.this,MainActivity.class));
									}
				                }
						);
						salvato.create();
						salvato.show();
					}
					else 
						Toolkit.alert("Errore", "Spiacente salvare il file più tardi", ImportaRefertiActivity.this);
				}		
			}
			}
		});		
	}
	
	/**
	 * Shows a centered long toast, used for the missing-field messages on save.
	 */
	private void alert(String message) {
		Toast mioToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		mioToast.setGravity(Gravity.CENTER, 0, 0);
		mioToast.show(); 
	}
	
	
	}
