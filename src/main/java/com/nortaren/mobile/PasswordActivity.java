/*
 * Asks the patient whose name is shown for a password and first tries a local login with it. The
 * typed text is encrypted with Crittografia keyed by Paziente.PASSWORD, and the result goes to
 * AuthData.doLogin together with the name. A successful login opens MainActivity when online, or
 * shows an offline alert otherwise. When the local login fails and the device is online,
 * verificaCredenziali decrypts the stored pswRef and passes it to a ConnectionThread. The thread's
 * ConnectionListener callbacks then drive the dialogs. verificaCredenziali depends on the click
 * handler having set pswRef first. A second button opens the password recovery page in
 * DocWebActivity.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortaren.beans.Paziente;
import com.nortaren.utils.Crittografia;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends Activity implements ConnectionThread.ConnectionListener
{	
	private String nome ;
	private String pswd;
	private Button bottoneAccedi;
	private Button bottoneRecuperoPassword;
	private TextView textViewPassword;
	private TextView textViewCodiceFiscale;
	private EditText editTextPsw;
	private String psw = null;
	private static Configuration configuration;
	private boolean primaVolta = false;
	private int volta = 0; 
	private String pswRef;
	
	Long id;
	
	private JSONObject json = new JSONObject();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("password", "onCreate");
		setContentView(R.layout.activity_password);
		
		nome = AuthData.getPaziente().getNome();
		textViewPassword = (TextView)findViewById(R.id.textView4);
		textViewPassword.setText("Password:");
		
		textViewCodiceFiscale = (TextView) findViewById(R.id.textView3);
		textViewCodiceFiscale.setText(nome);
		
		editTextPsw = (EditText)findViewById(R.id.editText3);
		
		bottoneRecuperoPassword = (Button)findViewById(R.id.button1);
		bottoneAccedi = (Button)findViewById(R.id.button2);
		 
		
		bottoneAccedi.setOnClickListener(new View.OnClickListener() 
		{
			 @Override
		     public void onClick(View v)
			 {
				 psw = editTextPsw.getText().toString();
				 // Empty input stops here, before any encryption or AuthData call.
				 if (psw == null || psw.length() == 0) 
			     { 
			         Toolkit.showLongToast( "Password non inserita riprovare",PasswordActivity.this); 
			     }
				 else
				 {
					 // AuthData gets this activity as its context before doLogin and isOnline are
					 // called.
					 AuthData.setContext(PasswordActivity.this);
					 try 
	    			 { 	
	    				 Crittografia c = new Crittografia(Paziente.PASSWORD);
	    			 	 // The encrypted form is kept in a field so that verificaCredenziali can
	    			 	 // reuse it after a failed local login.
	    			 	 pswRef = c.crypt(psw);
	    				 // The local check compares the name with the encrypted password, not with
	    				 // the plain text.
	    				 if(AuthData.doLogin(nome, pswRef))
						 {
	    					 if(AuthData.isOnline())
	    					 {
	    						 startActivity(new Intent(PasswordActivity.this,MainActivity.class));
								 finish(); 
	    					 }
	    					 else
	    					 {
	    						// The login succeeded but the device is offline: the alert is
	    						// given MainActivity as its target, with a message that only saved
	    						// reports will be visible.
	    						Toolkit.alertDisconnesso(PasswordActivity.this,MainActivity.class, "Abilitare connessione di rete per scaricare i referti online altrimenti saranno visibili solo quelli salvati.", "Servizio offline");
	    					 }
						 }
	    				 else
	    				 {
	    					// A failed local login is only checked online when a connection
	    					// exists; offline, the user just sees a toast.
	    					if(!AuthData.isOnline())
	    						Toolkit.showLongToast("Abilitare wi-fi o 3G dobbiamo verificare le credenziali", PasswordActivity.this);
	    					else
	    						verificaCredenziali();
	    					 
	    				 } 
	        		}
	        		catch (Error e1) 
	        		{
	        			Toolkit.erroreGenerale(PasswordActivity.this);	
	        			e1.printStackTrace();
	        		} 
	    			catch (InvalidKeyException e)
					{
						Toolkit.erroreGenerale(PasswordActivity.this);
						e.printStackTrace();
					} 
	    			catch (NoSuchAlgorithmException e)
					{
						Toolkit.erroreGenerale(PasswordActivity.this);
						e.printStackTrace();
					} 
	    			catch (NoSuchPaddingException e)
					{
						Toolkit.erroreGenerale(PasswordActivity.this);
						e.printStackTrace();
					} 
	    			catch (IllegalBlockSizeException e)
					{
						Toolkit.erroreGenerale(PasswordActivity.this);
						e.printStackTrace();
					} 
	    			catch (BadPaddingException e) 
	    			{
	    				Toolkit.erroreGenerale(PasswordActivity.this);
	    				e.printStackTrace();
	    			}
					catch (JSONException e) 
	    			{
	    				Toolkit.erroreGenerale(PasswordActivity.this);
						e.printStackTrace();
					}
					
					
				 }
			}
	 				
		});
		
		
		bottoneRecuperoPassword.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The recovery page is opened only when online; otherwise alertDisconnesso is
				// called with a null target.
				if(AuthData.isOnline())
		        {
					try
		       		{
		       			// FLAG_ACTIVITY_SINGLE_TOP reuses a DocWebActivity already at the top of
		       			// the stack instead of stacking a second one.
		       			startActivity(new Intent(PasswordActivity.this, DocWebActivity.class)
		       			.putExtra(DocWebActivity.URL,"https://www.portale.example/portal/Default.aspx?ids=3")
		       			.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		       		} 
		       		catch (Exception e) 
		       		{
		       			error(e);
		       		} 
		        }
		        else
		        	Toolkit.alertDisconnesso(PasswordActivity.this, null, "Abilitare wi-fi o 3G ", "Dopo");
			}
		});	
	}
	/**
	 * Shows a non-cancellable connection-problem dialog with a single close button, then prints
	 * the stack trace.
	 */
	private void error(Exception e) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(PasswordActivity.this);
		builder.setTitle("Problemi di connessione ");
		builder.setIcon(R.drawable.icona_informazioni_tra);
		builder.setMessage("Se il problema persiste verificare la copertura di rete o riprovare piu' tardi....")
		.setCancelable(false)
		.setPositiveButton("Chiudi",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
			}
		 });

		 builder.show();
		 e.printStackTrace();
	}
	
	/**
	 * metodo chiamato quando il login locale fallisce: verifica le credenziali
	 * online tramite ConnectionThread
	 * @throws NoSuchPaddingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws JSONException 
	 * @throws BadPaddingException 
	 * @throws IllegalBlockSizeException 
	 */
	public void verificaCredenziali() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, JSONException
	{
		Toolkit.showShortToast("Attendere..Verifica credenziali", PasswordActivity.this);
			try 
			{
		    	Crittografia crypto = new Crittografia(Paziente.PASSWORD);
		    	// Decrypting pswRef gives back the text the user typed, so the thread receives the
		    	// plain password. If decryption fails, a toast is shown and pswd keeps its earlier
		    	// value, which is null on the first attempt. Execution still goes on to start the
		    	// thread.
		    	pswd =  crypto.decrypt(pswRef);
			} 
			catch (InvalidKeyException e1) 
			{
				Toolkit.showLongToast("Connessione troppo bassa ", PasswordActivity.this);
				e1.printStackTrace();
			} 
			catch (NoSuchAlgorithmException e1) 
			{
				Toolkit.showLongToast("Connessione troppo bassa ", PasswordActivity.this);
				e1.printStackTrace();
			} 
			catch (NoSuchPaddingException e1) 
			{
				Toolkit.showLongToast("Connessione troppo bassa ", PasswordActivity.this);
				e1.printStackTrace();
			} 
			catch (IllegalBlockSizeException e1) 
			{
				Toolkit.showLongToast("Connessione troppo bassa ", PasswordActivity.this);
				e1.printStackTrace();
			} 
			catch (BadPaddingException e1) 
			{
				Toolkit.showLongToast("Connessione troppo bassa ", PasswordActivity.this);
				e1.printStackTrace();
			}
			
		    try
			{
				// The thread gets this activity both as its constructor argument and as its
				// listener. Its outcome arrives later through onPasswordErrata, onNessunReferto,
				// onArrayDisponibile or onErrore.
				ConnectionThread thread = new ConnectionThread(this);
				thread.setPassword(pswd);
				thread.setListener(this);
				thread.execute();
				
			}
			catch (Error e) 
			{
				Toolkit.showLongToast("Connessione bassa, passare a wi_fi ", PasswordActivity.this);
			}		    
	}
	
	@Override
	public void onPasswordErrata() 
	{
		
		// Shown when the online check rejects the credentials. The dialog explains that the first
		// access must happen on the website.
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
		 miaAlert.setTitle("Errore password o username");
		 miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		 miaAlert.setMessage("La password o username per accedere ai referti online non è corretta. Si ricorda che il primo accesso ai referti online deve avvenire sul sito")
		 .setCancelable(false)
		 .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				 dialog.dismiss();
			 }
		 });
			      	
			        
		 miaAlert.create().show();
		 volta = 0;
	}

	@Override
	public void onNessunReferto() 
	{
		// Offers two ways out of a mismatch between the website password and the password stored
		// on the phone.
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(this);
		miaAlert.setTitle("Errore password ");
		miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		miaAlert.setMessage("La password per scaricare i referti online (sul sito) e' diversa dalla password memorizzata sul cellulare . Vi ricordiamo di cambiate password sia sul sito che sul cellulare ogni volta che effettuate la modifica.")
		.setCancelable(false)
		.setPositiveButton("Modifica sul cellulare",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				Log.d("vediamo l'utente nella password", nome);
				// AuthData.doLoginModificaPSW runs before the intent is built, so
				// AuthData.getPaziente is read only after that call. FLAG_ACTIVITY_CLEAR_TOP
				// removes any activities above an existing PazienteActivity.
				AuthData.doLoginModificaPSW(nome);
				startActivity(new Intent(PasswordActivity.this, PazienteActivity.class)
				.putExtra(PazienteActivity.PAZIENTE, AuthData.getPaziente())
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}).setNegativeButton("Modifica sul sito",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.dismiss();
				// Opens the same recovery page as the recovery button, also clearing activities
				// above an existing DocWebActivity.
				startActivity(new Intent(PasswordActivity.this, DocWebActivity.class)
					.putExtra(DocWebActivity.URL,"https://www.portale.example/portal/Default.aspx?ids=3")
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));	
			}
		});

		miaAlert.create().show();
	}
	
	@Override
	public void onArrayDisponibile(JSONArray array) throws JSONException 
	{
		// The array itself is not read. Receiving any array shows the same password-mismatch
		// dialog as onNessunReferto.
		onNessunReferto();
	}

	
	@Override
	public void onErrore(Exception e, String errore) 
	{
		
		 // The exception is not used, and a null message shows nothing, so the user gets no
		 // feedback in that case.
		 if(errore != null)
		 {
			 Toolkit.showLongToast(errore, this);
		 }
		
	}

}
