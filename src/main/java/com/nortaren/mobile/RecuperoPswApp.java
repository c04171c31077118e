/*
 * Emails the logged-in patient their own stored password over authenticated SMTP with STARTTLS.
 * The password is first decrypted with a Crittografia keyed by Paziente.PASSWORD, and the
 * recipient comes from AuthData's current patient. inviaEmail stores the caller's context in a
 * static field, and both the success toast and the error dialog read it, so error only works after
 * inviaEmail has set that field. Any exception raised inside the try block is caught and shown as
 * a connection-problem dialog instead of being thrown to the caller.
 */
package com.nortaren.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nortaren.beans.Paziente;
import com.nortaren.utils.Crittografia;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class RecuperoPswApp {
/**
 * Shared by inviaEmail and error; every call to inviaEmail overwrites it, so it always holds the
 * most recent caller's context.
 */
private static Context context;
	public static void inviaEmail(final Context contextClass) throws Exception {

		context=contextClass;
		Properties props = new Properties();
		// With auth set to true the session asks the Authenticator below for credentials, and port
		// 587 with STARTTLS starts in plain text and then upgrades to TLS.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.host", "smtp.gmail.com");
		props.put("mail.smtp.port", "587");

		Session session = Session.getInstance(props,
		  new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication("assistenza@mail.example","SMTP_PASSWORD_PLACEHOLDER");
			}
		  });

		try {
			// Decryption of the stored password happens inside the message text below, so a
			// decrypt failure is caught by the same handler as a send failure.
			Crittografia c = new Crittografia(Paziente.PASSWORD);

			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress("assistenza@mail.example"));
			// InternetAddress.parse accepts a comma-separated list, so an email field holding
			// several addresses sends to each of them; a malformed address throws and is caught
			// below.
			message.setRecipients(Message.RecipientType.TO,
				InternetAddress.parse(AuthData.getPaziente().getEmail()));
			message.setSubject("LabDemo servizio di recupero password ");
			message.setText("Gentile Sig./Sig.ra,\n"
				+ "la password inserita sul vostro dispositivo per accedere ai referti online è :\n"
				+ c.decrypt(AuthData.getPaziente().getPassword()) + "\nconfrontarla con quella che sarà inviata dalla società Esempio\n\n"
					+"\nCordiali saluti\nLabDemo\nVia Esempio 1, 00000 - Città" +
					"\n----------------------------------------------------------" +
					"\nQuesto messaggio di posta elettronica contiene informazioni di carattere confidenziale rivolte esclusivamente al destinatario sopra indicato. Si prega di non rispondere alla email e di inviare reclami o info o consigli solo alle email ufficiali" +
					" che si trovono nel menù dell'app. " +
					"E' vietato l'uso, la diffusione, distribuzione o riproduzione da parte di ogni altra persona. Nel caso aveste ricevuto questo messaggio di posta elettronica per errore, siete pregati di segnalarlo" +
					" immediatamente al mittente e distruggere quanto ricevuto (compresi i file allegati) senza farne copia." +
					"Qualsivoglia utilizzo non autorizzato del contenuto di " +
					"questo messaggio costituisce violazione dell'obbligo di non prendere cognizione della corrispondenza tra altri soggetti, salvo più grave illecito, ed espone il responsabile alle relative conseguenze.");

			// Transport.send connects, sends and closes in one call, and the toast only runs if it
			// returns without throwing.
			Transport.send(message);
			Toolkit.showLongToast("E-mail inviata controllare la posta", context);

		} catch (Exception e ) {
			// Every failure in the block gets the same connectivity message, including address
			// parsing and decryption errors.
			error(e);
		}

		
	}

	/**
	 * Relies on the static context set by inviaEmail; the dialog cannot be cancelled with back, so
	 * it closes only through its single button.
	 */
	private static void error(Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Problemi di connessione ");
		builder.setIcon(R.drawable.icona_informazioni_tra);
		builder.setMessage("Se il problema persiste verificare la copertura di rete o riprovare piu' tardi....");
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		builder.show();
		e.printStackTrace();
		
	}

}
