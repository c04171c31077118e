/*
 * Drives the app's menus and screens through Robolectric and checks the informational screens: the
 * credits, help and privacy texts, the question list and its answers read from assets, the
 * feedback form written to a file and sent by mail, the call, mail and web items, the photo
 * gallery, the directions flow, and the address a web screen loads. Most tests start a
 * LoginActivity with avvia and pick a menu item. They then either follow the screen that item
 * opens with segue, or read the started intent with avviata and shadowOf and assert on its action,
 * data and extras.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class InfoTest extends AppTest {

	/** The text of a screen that is a scrolling text. */
	private static String testoSchermo(Activity activity) {
		// The layout is read as content view, then a container, then its first child TextView. A
		// screen laid out any other way makes one of the casts throw ClassCastException instead of
		// returning some other text.
		ViewGroup contenuto = (ViewGroup) activity.findViewById(android.R.id.content);
		return ((TextView) ((ViewGroup) contenuto.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	private static String leggi(File file) throws Exception {
		// Decodes with the platform default charset, so the non-ASCII "Sì" in the feedback file
		// compares equal only if it was written with the same charset.
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void creditiAiutoEPrivacyMostranoIlLoroTesto() {
		LoginActivity login = avvia(LoginActivity.class);
		menu(login, R.id.credits);
		assertTrue(testoSchermo(segue(login, CreditiActivity.class)).startsWith("Referti\nVersione"));
		menu(login, R.id.help);
		assertTrue(testoSchermo(segue(login, HelpActivity.class)).startsWith("Come si usa"));
		menu(login, R.id.privacy);
		assertTrue(testoSchermo(segue(login, PrivacyActivity.class)).startsWith("Informativa sulla privacy"));
	}

	@Test
	public void ogniDomandaHaLaSuaRisposta() throws Exception {
		LoginActivity login = avvia(LoginActivity.class);
		menu(login, R.id.domande);
		DomandeActivity domande = segue(login, DomandeActivity.class);
		// Only these eleven buttons are checked. Each one must start a RisposteActivity whose
		// "file" extra names an asset.
		int[] bottoni = { R.id.bottone1, R.id.bottone2, R.id.bottone3, R.id.bottone4, R.id.bottone5, R.id.bottone6,
				R.id.bottone7, R.id.bottone8, R.id.bottone9, R.id.bottone10, R.id.bottone13 };
		for (int bottone : bottoni) {
			clic(domande, bottone);
			Intent intent = avviata(domande, RisposteActivity.class);
			// The started intent is only recorded, not run, so it is replayed into a fresh
			// RisposteActivity to read what that screen shows.
			RisposteActivity risposta = avvia(RisposteActivity.class, intent);
			assertEquals(testo(domande, bottone), testo(risposta, R.id.domanda));
			String attesa = new String(app.getAssets().open(intent.getStringExtra("file")).readAllBytes());
			assertEquals(attesa, testo(risposta, R.id.risposte));
			// Requiring more than 50 characters keeps an empty or near-empty asset from passing
			// the equality check above.
			assertTrue(attesa.length() > 50);
		}
	}

	@Test
	public void ilFeedbackVaInUnFilePerLaPosta() throws Exception {
		LoginActivity login = avvia(LoginActivity.class);
		menu(login, R.id.feedback);
		FeedbackActivity feedback = segue(login, FeedbackActivity.class);
		// With only the name field filled, inserisci asks for confirmation instead of saving. The
		// dialog is left open and the other fields are filled next.
		scrivi(feedback, R.id.nome, "Sì");
		clic(feedback, R.id.inserisci);
		assertEquals("Il questionario non è stato completato, inviare?", shadowOf(dialogo()).getMessage());

		int[] campi = { R.id.app, R.id.user, R.id.passw, R.id.email };
		for (int i = 0; i < campi.length; i++)
			scrivi(feedback, campi[i], "risposta " + (i + 2));
		clic(feedback, R.id.inserisci);
		assertEquals("Grazie per la collaborazione ", toast());
		File file = new File(MainTest.esterna("storicoReferti"), "feedback.txt");
		String[] righe = leggi(file).split("\n");
		assertEquals(10, righe.length);
		assertEquals("E' soddisfatto del servizio prenotazione online?", righe[0]);
		assertArrayEquals(new String[] { "Sì", "risposta 2", "risposta 5" }, new String[] { righe[1], righe[3], righe[9] });
		Intent email = condivisa(feedback);
		// The mail attaches the very file read above as a file Uri, and the message/rfc822 type
		// addresses it to mail apps.
		assertEquals(Uri.fromFile(file), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("message/rfc822", email.getType());
	}

	@Test
	public void postaChiamataESito() {
		LoginActivity login = avvia(LoginActivity.class);
		menu(login, R.id.mail);
		assertArrayEquals(new String[] { "rapporti.pubblico@lab.example", "prenotazioni@lab.example" },
				condivisa(login).getStringArrayExtra(Intent.EXTRA_EMAIL));

		menu(login, R.id.call);
		// The call item places the call directly with ACTION_CALL on a fixed tel: number, rather
		// than opening a dialer.
		Intent chiamata = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, chiamata.getAction());
		assertEquals("tel:0600000000", chiamata.getDataString());
		TelephonyManager telefono = (TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE);
		// Going off-hook and then idle imitates a finished call. Once the looper runs, the app
		// brings LoginActivity back.
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		avviata(login, LoginActivity.class);
		// A second off-hook and idle cycle starts nothing, so only the first call's end brings the
		// app back.
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(telefono).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertNull(shadowOf(login).getNextStartedActivity());

		menu(login, R.id.web);
		assertEquals("http://www.lab.example/", avviata(login, DocWebActivity.class).getStringExtra(DocWebActivity.URL));
	}

	@Test
	public void leFotoDelCentro() {
		LoginActivity login = avvia(LoginActivity.class);
		menu(login, R.id.foto);
		FotoActivity foto = segue(login, FotoActivity.class);
		Gallery galleria = (Gallery) foto.findViewById(R.id.gallery1);
		assertEquals(4, galleria.getAdapter().getCount());
		ImageView prima = (ImageView) galleria.getAdapter().getView(0, null, galleria);
		assertEquals(R.drawable.sala_attesa, shadowOf(prima.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leIndicazioniStradali() {
		LoginActivity login = avvia(LoginActivity.class);
		// Without network the directions item shows a dialog before looking for a position. The
		// negative button dismisses it.
		rete(false);
		menu(login, R.id.indicazioni);
		assertEquals("Abilitare wi-fi o 3G.", shadowOf(dialogo()).getMessage());
		premi(dialogo(), DialogInterface.BUTTON_NEGATIVE);

		rete(true);
		LocationManager posizione = (LocationManager) login.getSystemService(Context.LOCATION_SERVICE);
		// With network on but location disabled, the GPS message comes next, so location is
		// checked only after network.
		shadowOf(posizione).setLocationEnabled(false);
		menu(login, R.id.indicazioni);
		assertEquals("Abilitare il GPS.", shadowOf(dialogo()).getMessage());

		shadowOf(posizione).setLocationEnabled(true);
		menu(login, R.id.indicazioni);
		// With location enabled the app waits for a fix. The simulated 45.46, 9.19 becomes saddr
		// in the map URL, while daddr is fixed.
		Location qui = new Location(LocationManager.GPS_PROVIDER);
		qui.setLatitude(45.46);
		qui.setLongitude(9.19);
		shadowOf(posizione).simulateLocation(qui);
		idle();
		Intent mappa = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mappa.getAction());
		assertEquals("https://maps.example/maps?saddr=45.46,9.19&daddr=41.9028,12.4964", mappa.getDataString());

		// A second request with a new fix, 45.07, 7.69, yields the new saddr, so the first
		// position is not reused.
		menu(login, R.id.indicazioni);
		qui.setLatitude(45.07);
		qui.setLongitude(7.69);
		shadowOf(posizione).simulateLocation(qui);
		idle();
		mappa = shadowOf(login).getNextStartedActivity();
		assertEquals("https://maps.example/maps?saddr=45.07,7.69&daddr=41.9028,12.4964", mappa.getDataString());
	}

	@Test
	public void leSchermateWebCaricanoLIndirizzoRicevuto() {
		DocWebActivity doc = avvia(DocWebActivity.class,
				new Intent(app, DocWebActivity.class).putExtra(DocWebActivity.URL, "http://www.lab.example/"));
		assertEquals("http://www.lab.example/", shadowOf((WebView) doc.findViewById(R.id.webView1)).getLastLoadedUrl());
		// WebActivity's extra key is a literal URL string, not a constant. The value stored under
		// that key is what the WebView must load.
		WebActivity web = avvia(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("http://www.nortaren.it/", "http://www.lab.example/portale"));
		assertEquals("http://www.lab.example/portale", shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
	}
}
