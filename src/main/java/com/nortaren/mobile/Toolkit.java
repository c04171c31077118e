/*
 * Static helpers shared by the activities: dialogs and toasts, date conversion between DatePicker,
 * milliseconds and yyyyMMdd text, a hex MD5 digest, email intents, and a common options-menu
 * handler. openConfiguration loads Configuration into a static field, which the menu handler and
 * getConfiguration read later. So openConfiguration has to succeed before the mail, call or web
 * items are used. One static GpsProvider is created on the first directions request and reused
 * afterwards.
 */
package com.nortaren.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.Toast;

import com.nortaren.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class Toolkit {

	public static final boolean	TEST = false;
	private static Configuration configuration;
	private static GpsProvider gpsProvider;
	
	/**
	 * Shared formatter for getDate(long): eight digits, four for the year, then a zero-padded
	 * month and day.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

	/**
	 * Non-cancelable dialog whose only button just dismisses it.
	 */
	public static void erroreGenerale(Context context)
	{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Aggiornamento app nortaren");
		builder.setIcon(R.drawable.icona_informazioni_tra);
		builder.setMessage("Ci scusiamo, stiamo aggiornando l'app... Se l'errore persiste rinstallare l'app del Nortaren");
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});
		builder.show();
}
	

	/***
	 * Alert con due bottoni: apre le impostazioni wireless
	 * oppure, se indicata, l'activity di destinazione
	 */
	public static void alertDisconnesso(final Context activitySorgente,
			final Class<? extends Activity> activityDestinazione, String messaggio,
			String negativo) {
		// Back presses and outside touches cannot close it, so the user has to choose one of the
		// two buttons.
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(activitySorgente);
		miaAlert.setTitle("Errore di connessione");
		miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		miaAlert.setMessage(messaggio);
		miaAlert.setCancelable(false);

		miaAlert.setPositiveButton("Abilita", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// SINGLE_TOP keeps a second settings screen from being stacked if one is already
				// on top.
				activitySorgente
						.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).
								addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		});

		miaAlert.setNegativeButton(negativo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Log.d("activity sorgente 1", String.valueOf(activitySorgente));
				// With a null destination the negative button only closes the dialog, since
				// AlertDialog dismisses itself after a button click.
				if (activityDestinazione != null) {
						activitySorgente.startActivity(new Intent(activitySorgente, activityDestinazione).
								addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
					Log.d("activity destinazione 1", activityDestinazione.getName());
				}
			}
		});

		miaAlert.create().show();
	}
	
	/**
	 * Cancelable dialog with one OK button that dismisses it.
	 */
	public static void alert(String title, String message,Activity activity) {
		new AlertDialog.Builder(activity)
				.setIcon(R.drawable.icona_informazioni_tra).setTitle(title)
				.setMessage(message).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	
	public static void showLongToast(String message, Context ctx) {

		// Centred on screen instead of the default bottom position.
		Toast mioToast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
		mioToast.setGravity(Gravity.CENTER, 0, 0);
		mioToast.show();

	}
	public static void showShortToast(String message, Context ctx) {

		Toast mioToast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
		mioToast.setGravity(Gravity.CENTER, 0, 0);
		mioToast.show();

	}
	
	
	/**
	 * Returns the lowercase hex MD5 of input's bytes in the default charset, or null if any
	 * exception is thrown. Each loop pass builds a new MessageDigest and feeds it input once, so
	 * only the last instance reaches digest() and the result equals a single MD5 of input.
	 */
	public static String encrypt(String input) {
		MessageDigest m = null;
		String result = null;
		BigInteger bigInt;
		try {
			for (int i = 0; i <= 17; i++) {
				m = MessageDigest.getInstance("MD5");
				m.update(input.getBytes());
			}
			// Signum 1 keeps the 128-bit value non-negative. %032x left-pads with zeros, so a
			// digest starting with a zero byte still gives 32 characters, not 30.
			bigInt = new BigInteger(1, m.digest());
			result = String.format("%032x", bigInt);

		} catch (Exception ex) {
		}
		
		return result;
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	public static boolean onOptionsItemSelected(MenuItem item, Activity activity) {
		boolean b = true;
		switch (item.getItemId()) {
		case R.id.credits:
			activity.startActivity(new Intent(activity, CreditiActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
		case R.id.help:
			activity.startActivity(new Intent(activity, HelpActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
		case R.id.feedback:
			activity.startActivity(new Intent(activity, FeedbackActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
			
		case R.id.domande:
			activity.startActivity(new Intent(activity, DomandeActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
			
		case R.id.privacy:
			activity.startActivity(new Intent(activity, PrivacyActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;

		case R.id.mail:
			Intent email = new Intent(Intent.ACTION_SEND);
			// The recipients come from the static configuration, so it must already have been
			// loaded by openConfiguration.
			email.putExtra(Intent.EXTRA_EMAIL, configuration.getEmails());
			email.setType("message/rfc822");
			activity.startActivity(Intent.createChooser(email, "Scegli un client di Email :"));
			break;

		case R.id.call:
			// The call-state listener is registered before the call starts, so it receives the
			// state changes of this call.
			PhoneCallListener phoneListener = new PhoneCallListener(
					activity);
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);

			// ACTION_CALL dials at once without the dialer's confirmation step, which requires the
			// CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent
					.setData(Uri.parse("tel:" + configuration.getPhone()));
			activity.startActivity(callIntent);
			break;

		case R.id.foto:
			activity.startActivity(new Intent(activity,FotoActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
		case R.id.web:
			activity.startActivity(new Intent(activity, DocWebActivity.class).putExtra(
					DocWebActivity.URL, configuration.getWebsite()).
					addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
		case R.id.indicazioni:
			
			// Created lazily with the first activity that asks, then kept in the static field for
			// later requests.
			if(gpsProvider==null)
			{
				gpsProvider=new GpsProvider(activity);
			}
			
			// Checks the network first, then GPS, and asks for a fix only when both are available
			// and no request is already running.
			if (!AuthData.isOnline()) {
				Toolkit.alertDisconnesso(activity, null,
						"Abilitare wi-fi o 3G.","Annulla");
			}
			else if (!gpsProvider.isGpsActive())
			{
				Toolkit.alertGps(activity, null,
						"Abilitare il GPS.","Annulla");
			}
			else {
				Toolkit.showLongToast("Attendere cerca satellite, elaborazione dati...",
						activity);
				if(!gpsProvider.isStarted())
				{
					gpsProvider.requestOnce();
				}					
			}
			break;	
		
		default:
			// Unrecognised ids return false so the caller can handle them.
			b = false;
		}
		return b;
	}
	
	
	/***
	 * Alert con due bottoni: apre le impostazioni di localizzazione
	 * oppure, se indicata, l'activity di destinazione
	 */
	public static void alertGps(final Context activitySorgente,
			final Class<? extends Activity> activityDestinazione, String messaggio,
			String negativo) {
		// Same shape as alertDisconnesso, but the positive button opens location settings, and
		// neither intent sets SINGLE_TOP.
		AlertDialog.Builder miaAlert = new AlertDialog.Builder(activitySorgente);
		miaAlert.setTitle("Errore di connessione");
		miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		miaAlert.setMessage(messaggio)
			.setCancelable(false)
			.setPositiveButton("Abilita", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activitySorgente
					.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
				
			})
			.setNegativeButton(negativo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Log.d("activity sorgente 1", String.valueOf(activitySorgente));
					if (activityDestinazione != null) {
							activitySorgente.startActivity(new Intent(activitySorgente, activityDestinazione));
						Log.d("activity destinazione 1", activityDestinazione.getName());
					}
				}
			});
		miaAlert.create().show();
	}
	
	/**
	 * Copies the bundled asset into the app files directory, then builds Configuration from that
	 * copy. On IOException it returns false and leaves the previous configuration in place, which
	 * is null before the first success.
	 */
	public static boolean openConfiguration(Context context) {
		boolean b=true;
		try {
			File f = new File(context.getFilesDir(), Configuration.FILE_NAME);
			FileUtils.copyFile(context.getAssets().open(Configuration.FILE_NAME), f);
			configuration = new Configuration(f);
		} catch (IOException e) {
			e.printStackTrace();
			b=false;
		}
		return b;
	}
	
	public static Configuration getConfiguration() {
		return configuration;
	}

	
	/**
	 * DatePicker months are zero-based like Calendar's, so they pass through unchanged.
	 * Calendar.set leaves the current hour, minute, second and millisecond, so the result is the
	 * present clock time on the chosen day.
	 */
	public static long getDate(DatePicker datePicker)
	{
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year = datePicker.getYear();
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime().getTime();
	}
	
	/**
	 * Gives the same value as getDate(DatePicker), after logging the picked day, month and year.
	 */
	public static long getDateNew(DatePicker datePicker)
	{
		int day = datePicker.getDayOfMonth();
		int month = datePicker.getMonth();
		int year  = datePicker.getYear();
		Log.d("day inserita",Integer.valueOf(day).toString());
		Log.d("mese inserita",Integer.valueOf(month).toString());
		Log.d("anno inserita",Integer.valueOf(year).toString());
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		return calendar.getTime().getTime();
	}
	
	public static String getDate(long time)
	{
		 return sdf.format(new Date(time));
	}
		
	/**
	 * Every argument except context may be null and is then left out. Text is wrapped in a
	 * paragraph and parsed as HTML, so markup inside testo takes effect. With an attachment the
	 * MIME type is application/ plus the extension, for example application/pdf for x.pdf if
	 * getExtension returns pdf; without one the type is message/rfc822.
	 */
	public static void sendEmail(String[] destinatari,String oggetto,String testo,File allegato,Activity context)
	{
		Log.d("sono nel toolkit x inviare mail","uff");
		Intent email = new Intent(Intent.ACTION_SEND);
		if(destinatari != null)
		{
			email.putExtra(Intent.EXTRA_EMAIL, destinatari);
		}
		if(oggetto != null)
		{
			email.putExtra(Intent.EXTRA_SUBJECT,oggetto);
		}
		if(testo != null)
		{
			email.putExtra(Intent.EXTRA_TEXT,Html.fromHtml("<p>"+testo+"</p>"));
		}
		if(allegato != null)
		{
			email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(allegato));
			email.setType("application/" + FileUtils.getExtension(allegato.getName()));
		}
		else
		{
			email.setType("message/rfc822");
		}
		context.startActivity(Intent.createChooser(email, "Invia con..."));
	}
}
