/*
 * Collects five free-text answers to a feedback questionnaire, writes them as question/answer
 * pairs to feedback.txt in the export folder, then offers that file to a mail app as an
 * attachment. onCreate binds five EditTexts and the send button. The click handler copies their
 * text into fields, and invia() reads only those fields, so the handler must fill them before
 * invia() runs. If any answer is empty, a confirmation dialog runs first; otherwise invia() is
 * called directly.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.PrintStream;

public class FeedbackActivity extends Activity {
	private EditText editTextPrenotazione;
	private EditText editTextSito;
	private Button bottoneInserisci;
	private EditText editTextApplicazione;
	private EditText editTextConsigliApp;
	private EditText editTextServizi;
	private String prenotazione;
	private String sito;
	private String applicazione;
	private String consigliApp;
	private String servizi;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// Which view feeds which field decides the question each answer is written under in
		// invia().
		editTextPrenotazione = (EditText)findViewById(R.id.nome);
	    editTextSito = (EditText)findViewById(R.id.app);
	    editTextApplicazione = (EditText)findViewById(R.id.user);
	    editTextConsigliApp = (EditText)findViewById(R.id.passw);
	    editTextServizi = (EditText)findViewById(R.id.email);
	    bottoneInserisci = (Button)findViewById(R.id.inserisci);
		
	    bottoneInserisci.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View view) {
			 
				 // These five values are the five answers that invia() writes, in this order.
				 prenotazione=editTextPrenotazione.getText().toString();
				 sito=editTextSito.getText().toString();
				 applicazione=editTextApplicazione.getText().toString();
				 consigliApp=editTextConsigliApp.getText().toString();
				 servizi=editTextServizi.getText().toString();
				// A single empty answer is enough to ask for confirmation; only length is tested,
				// so an answer of just spaces counts as filled.
				if (prenotazione.length()==0||sito.length()==0 ||
						applicazione.length()==0||consigliApp.length()==0||
						servizi.length()==0)
				{	
		 				AlertDialog.Builder miaAlert = new AlertDialog.Builder(FeedbackActivity.this);
		    				miaAlert.setTitle("Invio dati");
		    				miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		    				miaAlert.setMessage("Il questionario non è stato completato, inviare?");
		    				// Not cancelable, so the dialog closes only through one of its two
		    				// buttons.
		    				miaAlert.setCancelable(false);
		    				miaAlert.setPositiveButton("Invia", new DialogInterface.OnClickListener() {
		    	     			public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// Sends the incomplete questionnaire as it is; each empty
									// answer becomes a blank line under its question.
									invia();
								}
		    				});
		    				
		        			miaAlert.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int id) {
									// Only closes the dialog; the typed text stays in the
									// EditTexts so the user can finish it.
									dialog.dismiss();
								}
		        			});
		    				miaAlert.show();
				}
				  else{
					  invia();
				}
			}			
		});
		
	}
	private void invia() {
		// The thank-you toast is shown before the file is written, so it also appears when writing
		// then fails.
		Toast mioToast =Toast.makeText(this, "Grazie per la collaborazione ", Toast.LENGTH_LONG);
		mioToast.setGravity(Gravity.CENTER, 0, 0);
		mioToast.show();

		PrintStream Output = null;
		
		// PrintStream(File) truncates an existing file, so each send replaces the previous
		// feedback.txt.
		File file = new File(AuthData.getRefertiFolderEsportazione().toString(), "feedback.txt");
		 try {
		 Output = new PrintStream(file);
		 }
		 catch (Exception e)	{
			 Toolkit.alert(  "Errore server",
					  "Siamo spiacenti, si sono verificati problemi con il server, riprovare più tardi"  , this);
			 Log.d("file o nn creato o nn ci sn referti", "bu");		  
			 return;
		  }
				
		 Output.println("E' soddisfatto del servizio prenotazione online?");
		 Output.println(prenotazione);
		 Output.println("Cosa consiglia d'aggiungere sul nostro sito?");
		 Output. println(sito);		 
		 Output.println("Che cosa ne pensa dell'applicazione REFERTI ONLINE per ANDROID?");
		 Output.println(applicazione);		 
		 Output.println("Cosa consiglia d'aggiungere alla nostra applicazione per android?");
		 Output.println(consigliApp);
		 Output.println("Dateci consigli su tutti i servizi offerti dal Centro Medico");
		 Output.println(servizi);
		 // Flushed and closed so the text is on disk before the mail app reads the attachment.
		 Output.flush();
		 Output.close();
		
		 
		// PrintStream does not throw on write errors, so the existence test is the only check made
		// before mailing.
		if(!file.exists() ){
			 Log.d("file db nn creato", "bu");	
		 	  Toolkit.alert(  "Errore server",
					  "Siamo spiacenti, si sono verificati problemi con il server, riprovare più tardi"  , this);
		  }
		  else{			
	 		  // ACTION_SEND with type message/rfc822 through a chooser lets the user pick a mail
	 		  // app, with the file attached as a file Uri.
	 		  Intent email = new Intent(Intent.ACTION_SEND);		 		 
	 		  email.putExtra(Intent.EXTRA_SUBJECT, "Feedback app android");	
	 		  email.putExtra(Intent.EXTRA_EMAIL, new String[]{"rapporti.pubblico@lab.example"});
	 		  Uri uri = Uri.fromFile(file);	
	 		  email.putExtra(Intent.EXTRA_STREAM, uri);			
	 		  email.setType("message/rfc822");
	 		  startActivity(Intent.createChooser(email, "Invia con..."));	
	 	  }	
	}


}
