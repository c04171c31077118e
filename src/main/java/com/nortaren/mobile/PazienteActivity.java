/*
 * Lets the user create or edit the patient record passed in the PAZIENTE intent extra, which
 * caricaPaziente copies into the form, either from stored values or as a blank form when the id is
 * 0. The save handler checks the fields in a fixed order and stops at the first failure with a
 * toast. It then encrypts the password and either updates an existing patient in the database or,
 * for a new one, checks for duplicates and runs a ConnectionThread. That thread's listener
 * callbacks below decide whether the patient is inserted. The paziente field and picturePath are
 * state shared by the load, image and save handlers.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortaren.beans.Paziente;
import com.nortaren.mobile.db.PazienteDB;
import com.nortaren.utils.Crittografia;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permette di inserire o modificare i dati del paziente (username e password dei referti online, e-mail, immagine).
 * Se ci sono errori vengono visualizzati messaggi adeguati
 * @see PasswordActivity
 */

public class PazienteActivity extends Activity implements ConnectionThread.ConnectionListener {

	private Button bottoneUsernameBollino,bottonePasswordBollino, bottoneSalva,bottoneMail,bottonePswApp,bottoneNome;
	private EditText editTextUsername, editTextPasswordReferti,editTextConfermaPasswordReferti,editTextMail;
	/**
	 * Filled from the form on each save; pswd holds the decrypted password that is handed to the
	 * ConnectionThread.
	 */
	private String username,pswreferti,confermaPswreferti,pswd, mail;
	protected static final String PAZIENTE = "PAZIENTE";
	Button buttonLoadImage,buttonCancImage;
	ImageView imageView;
	/**
	 * The string "default" stands for the built-in drawable R.drawable.bio, and any other value is
	 * a file path from the media store; it is copied into the patient only on save.
	 */
	String picturePath = "default";
	/**
	 * Request code passed to the image picker and matched again in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private JSONObject json = new JSONObject();
	/**
	 * Set by caricaPaziente and changed in place by the save and remove-image handlers.
	 */
	Paziente paziente;

	/**
	 * Stampa Messaggi informativi
	 * 
	 * @param msn Stringa stampata al centro dello schermo
	 */
	private void alert(String msn){
		Toast mioToast = Toast.makeText(this, msn, Toast.LENGTH_LONG);//stampo informazioni
		// Combining both gravity flags centres the toast horizontally and vertically.
		mioToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,0);
		mioToast.show();
	}



	private void Info(String tit,String msn){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(tit);
		builder.setIcon(R.drawable.icona_informazioni_tra);
		builder.setMessage(msn);
		// Not cancelable, so the back key does not close it; only the "Chiudi" button dismisses
		// it.
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks and other request codes, so picturePath keeps its previous
		// value.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Asks the media store for the DATA column of the chosen image to turn its content Uri
			// into a file path.
			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// Moves to the single result row before reading the column.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();
			// Shows the picked file at once; the patient only gets the path when the user saves.
			imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
		}
	}

	private void caricaPaziente(Paziente p) {
		paziente = p;
		// An id of 0 marks a patient that has not been stored yet.
		if (paziente.getId()!=0) {
			// The username cannot be edited for a stored patient; the duplicate check on save
			// works by username.
			editTextUsername.setEnabled(false);
			editTextUsername.setText(paziente.getUsernameReferti());
			try{
				// The stored password is encrypted with Paziente.PASSWORD as key. Decrypting it
				// into both fields makes the later match check pass when the user changes nothing.
				Crittografia c = new Crittografia(Paziente.PASSWORD);

				editTextPasswordReferti.setText(c.decrypt(paziente.getPasswordReferti()));
				editTextConfermaPasswordReferti.setText(c.decrypt(paziente.getPasswordReferti()));

			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}

			//Carico username
			editTextUsername.setText(paziente.getUsernameReferti());
			//Carico mail
			editTextMail.setText(paziente.getEmail());

			// The "default" marker shows the built-in image instead of decoding a file.
			if (paziente.getImmagine().equals("default")) {
				imageView.setImageResource(R.drawable.bio);
				picturePath = "default";
			} else {
				imageView.setImageBitmap(BitmapFactory.decodeFile(paziente.getImmagine()));
				picturePath = paziente.getImmagine();
				if (paziente.getImmagine().equals("default")) buttonCancImage.setVisibility(View.GONE);
			}
		} else {
			// A new patient gets an empty, editable form and the default image.
			editTextUsername.setEnabled(true);
			editTextUsername.setText("");
			editTextPasswordReferti.setText("");
			editTextConfermaPasswordReferti.setText("");
			editTextMail.setText("");
			imageView.setImageResource(R.drawable.bio);
			picturePath = "default";
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("Paziente","onNewIntent");
		// Reloads the form from the PAZIENTE extra of the new intent, so a reused instance shows
		// the patient just passed in.
		caricaPaziente((Paziente) intent.getSerializableExtra(PAZIENTE));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Paziente", "onCreate");
		setContentView(R.layout.activity_paziente);


		bottoneUsernameBollino = (Button)findViewById(R.id.button3);
		bottonePasswordBollino= (Button)findViewById(R.id.button4);
		bottoneMail= (Button)findViewById(R.id.button5);
		imageView = (ImageView) this.findViewById(R.id.imgView);
		editTextUsername = (EditText) findViewById(R.id.user);//username per referti online
		editTextPasswordReferti= (EditText) findViewById(R.id.passw);//password referti online
		editTextConfermaPasswordReferti= (EditText) findViewById(R.id.confPassw);//conferma password referti online
		editTextMail= (EditText) findViewById(R.id.email);
		bottoneSalva = (Button)findViewById(R.id.salva);
		// Must follow the findViewById calls above, since caricaPaziente writes into those fields
		// and the image view.
		caricaPaziente((Paziente) getIntent().getSerializableExtra(PAZIENTE));
		bottoneUsernameBollino.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Info("Codice fiscale o nome utente","E' il codice fiscale o nome utente rilasciato dal Laboratorio Alfa per scaricare i referti online.");
			}
		});
		bottonePasswordBollino.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Info("Password referti online","E' la password per scaricare i referti online. Si avvisa che il primo accesso ai referti online deve avvenire sul sito");
			}
		});
		bottoneMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Info("E-mail","Inserire un indirizzo email serve per recuperare la password dell'app. " +
						"Sono stati pensati svariati modi per recuperare la password (come le domande di sicurezza e l'invio di sms) " +
						"ma l'unico modo sicuro è tramite email. Inoltre vi consigliamo vivamente di chiudere " +
						"sul proprio dispositivo Mobile ogni account email, facebook, ecc dopo l'utilizzo per preservare la vostra privacy in caso di smarrimento del dispositivo.   ");
			}
		});
		//********************BUTTON FOTO DUE BUTTON**************************//
		buttonLoadImage = (Button) findViewById(R.id.buttonLoadPicture);
		buttonCancImage = (Button) findViewById(R.id.buttonCancPicture);

		// Opens the gallery picker; the result comes back to onActivityResult under
		// RESULT_LOAD_IMAGE.
		buttonLoadImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);           
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
			}
		});
		// Resets both the patient and picturePath to "default", so a later save also stores the
		// default image.
		buttonCancImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				paziente.setImmagine("default");
				imageView.setImageResource(R.drawable.bio);
				picturePath = "default";
			}
		});

		bottoneSalva.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				username=editTextUsername.getText().toString();
				confermaPswreferti = editTextConfermaPasswordReferti.getText().toString();
				pswreferti=editTextPasswordReferti.getText().toString();
				mail=editTextMail.getText().toString();
				// Checks run in order and only the first failing one is reported; for example "
				// mario" passes the empty check but fails the trim check below.
				if(username.isEmpty()){
					alert("CAMPO USERNAME REFERTI ONLINE OBBLIGATORIO");
				}else if(!username.trim().equals(username)){
					alert("IL CAMPO USERNAME REFERTI ONLINE CONTIENE CARATTERI NON VALIDI (eliminare lo spazio all'inizio o alla fine del nome)");
				}else if(username.length()>100){
					alert("I CARATTERI DEL CAMPO USERNAME REFERTI ONLINE SONO PIU' DI 100");
				}else if(pswreferti.isEmpty()){
					alert("CAMPO PASSWORD REFERTI ONLINE OBBLIGATORIO");
				}else if(!pswreferti.trim().equals(pswreferti)){
					alert("IL CAMPO PASSWORD REFERTI ONLINE CONTIENE CARATTERI NON VALIDI");
				}else if(pswreferti.length()>100){
					alert("I CARATTERI DEL CAMPO PASSWORD REFERTI ONLINE SONO PIU' DI 100");
				}else if(confermaPswreferti.isEmpty()){
					alert("CAMPO CONFERMA PASSWORD REFERTI ONLINE OBBLIGATORIO");
				}else if(mail.isEmpty()){
					alert("CAMPO E-MAIL OBBLIGATORIO");
				}else if(mail.length()>50){
					alert("I CARATTERI DEL CAMPO E-MAIL SONO PIU' DI 50");
				}else{
					// Rough e-mail shape check; each failure shows a toast and returns without
					// saving.
					if(!mail.isEmpty()){
						String[] tmp = mail.split("@");
						//se vero, c' è una @ valida
						if(tmp.length>1){

							String[] tmp2 = tmp[1].split("\\.");

							Log.d("seconda parte della mail dopo la @",tmp[1]);

							if(tmp2.length<=1){
								alert("CAMPO E-MAIL NON CORRETTO");
								return ;
							}
							//prendo la seconda parte
							if(tmp2[1].length()<=1){
								alert("CAMPO E-MAIL NON CORRETTO");
								return ;
							}

						}else{
							alert("CAMPO E-MAIL NON CORRETTO");
							return ;
						}

					} 
					//controllo password
					if((!pswreferti.isEmpty())&&(!confermaPswreferti.isEmpty()) && (!pswreferti.equals(confermaPswreferti)) ){
						// Both passwords are already known to be non-empty here, so this branch
						// fires only when they differ.
						alert("CAMPO PASSWORD REFERTI ONLINE E CONFERMA PASSWORD REFERTI ONLINE DIVERSI");
					}else{
						// The username is also stored as the patient's name.
						paziente.setEmail(mail);
						paziente.setNome(username);
						try{
							Crittografia c = new Crittografia(Paziente.PASSWORD);
							//la psw inserita per i referti online è memorizzata anche come password dell'app
							paziente.setPassword(c.crypt(pswreferti));
						} catch(Exception e) {
							// If encryption throws, the plain password is stored and the save
							// continues.
							paziente.setPassword(pswreferti);
						}

						paziente.setUsernameReferti(username);
						try{
							Crittografia c = new Crittografia(Paziente.PASSWORD);
							//PRESA DALLE DUE EDIT, LA PASSWORD E  CRITTATA
							paziente.setPasswordReferti(c.crypt(pswreferti));
						} catch(Exception e) {
							paziente.setPasswordReferti(pswreferti);
						}
						// Commits the picked or reset image path chosen in this session.
						paziente.setImmagine(picturePath);

						//Controllo la verifica dei dati del paziente
						Log.d("Id paziente", String.valueOf(paziente.getId()));
						// A new patient is not inserted here. The insert happens only in the
						// ConnectionThread callbacks, after the duplicate check and an online
						// credential check.
						if (paziente.getId()==0) {
							// Sets the context before AuthData.getDb() is used on the next line.
							AuthData.setContext(PazienteActivity.this);
							if (PazienteDB.pazienteEsiste(AuthData.getDb(), username))
								Info("Attenzione", "Il paziente è già presente");
							else {
								// Credentials can only be verified with a connection. Without one,
								// the dialog below offers the wireless settings and nothing is
								// saved.
								if (AuthData.isOnline()) {
									Info("Attendere..", "Verifica credenziali");
									try{
										Crittografia crypto = new Crittografia(Paziente.PASSWORD);
										// Decrypts the value encrypted a few lines above to get
										// back the plain password typed by the user.
										pswd = crypto.decrypt(paziente.getPasswordReferti()); //decritto la password dei referti inserita dall'utente

									} catch(InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e ) {
										Toolkit.showLongToast("Connessione bassa, passare a wi_fi ", PazienteActivity.this);
									}
									try{
										// The patient is placed in AuthData before the thread
										// starts.
										AuthData.setPaziente(paziente);
										// This activity is the thread's listener, so the outcome
										// arrives in onPasswordErrata, onNessunReferto,
										// onArrayDisponibile or onErrore.
										ConnectionThread thread = new ConnectionThread(PazienteActivity.this);
										thread.setPassword(pswd);
										thread.setListener(PazienteActivity.this);
										thread.execute();
									} catch (Error e) {
										Toolkit.showLongToast("Connessione bassa, passare a wi_fi ", PazienteActivity.this);
									}
								} else {
									AlertDialog.Builder miaAlert = new AlertDialog.Builder(PazienteActivity.this);
									miaAlert.setTitle("Abilitare Wi-fi o H");
									miaAlert.setIcon(R.drawable.icona_informazioni_tra);
									miaAlert.setMessage("Per verificare le credenziali la prima volta bisogna abilitare la connessione.");
									miaAlert.setCancelable(false);
									miaAlert.setPositiveButton("Abilita", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Opens the system wireless settings screen.
											startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
										}
									});
									miaAlert.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
									AlertDialog alert = miaAlert.create();
									alert.show();
								}
							}
						} else {
							//modifica paziente
							PazienteDB.updatePaziente(AuthData.getDb(), paziente);
							// An existing patient is updated without any online check;
							// MainActivity is then brought forward with the activities above it
							// cleared.
							AuthData.setPaziente(paziente);
							startActivity(new Intent(PazienteActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							alert("Modificato");
						}
					}
				}

			}
		});

	}

	@Override
	public void onPasswordErrata() {
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(PazienteActivity.this);
		miaAlert.setTitle("Errore password o username");
		miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		miaAlert.setMessage("La password o username per accedere ai referti online non è corretta. Si ricorda che il primo accesso ai referti online deve avvenire sul sito")
		.setCancelable(false)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = miaAlert.create();
		alert.show();
	}

	@Override
	public void onNessunReferto() {

		// Inserts the pending new patient, then opens PasswordActivity. Together, SINGLE_TOP and
		// CLEAR_TOP reuse an existing instance and drop the activities above it.
		PazienteDB.insertPaziente(AuthData.getDb(), paziente);
		startActivity(new Intent(PazienteActivity.this, PasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		alert("Benvenuti");
	}

	/**
	 * Results are ignored; any array is handled as a successful registration.
	 */
	@Override
	public void onArrayDisponibile(JSONArray results) throws JSONException {
		/*
		 * Se c'è un array significa che ci sono referti, ma in questa activity avviene solo la prima registrazione quindi non ci sono referti
		 */
		onNessunReferto();
	}

	@Override
	public void onErrore(Exception e, String errore) {
		// A non-null message is only shown and nothing is saved; a null message is handled like
		// success and inserts the patient.
		if (errore!=null)
			Toolkit.showLongToast(errore, this);
		else
			onNessunReferto();
	}
}
