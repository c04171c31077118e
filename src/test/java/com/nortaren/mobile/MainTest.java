/*
 * Exercises the home screen of a logged-in patient: the online and highlighted report groups,
 * error dialogs from the online service, exporting stored reports as a zip to external storage or
 * by mail, deleting the patient, exiting, and switching patients across logouts. The static
 * helpers are shared with other tests. esterna names a folder under external storage, voci lists
 * the entry names of a zip in sorted order, and scegli picks a menu item and then an entry of the
 * dialog it opens. Tests that work only with stored reports turn the network off with rete(false),
 * which the third test shows as a connection error in the online header.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.nortaren.beans.Paziente;
import com.nortaren.mobile.db.PazienteDB;
import com.nortaren.mobile.db.RefertoDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

	private static ExpandableListView lista(MainActivity home) {
		return (ExpandableListView) home.findViewById(R.id.expandable_list);
	}

	static File esterna(String cartella) {
		return new File(Environment.getExternalStorageDirectory(), cartella);
	}

	static List<String> voci(File zip) throws Exception {
		List<String> voci = new ArrayList<String>();
		// try-with-resources closes the zip even when reading fails. Sorting makes comparisons
		// independent of the order the entries were written.
		try (ZipFile file = new ZipFile(zip)) {
			file.stream().forEach(voce -> voci.add(voce.getName()));
		}
		Collections.sort(voci);
		return voci;
	}

	/** A choice of the home screen's menu: the item, then the dialog's entry. */
	static void scegli(MainActivity home, int voce, int scelta) {
		menu(home, voce);
		// For the export item, entry 0 saves the zip to storicoReferti after a confirmation and
		// entry 1 shares it by mail. idle lets the queued work finish before the caller asserts.
		shadowOf(dialogo()).clickOnItem(scelta);
		idle();
	}

	@Test
	public void laHomeMostraIRefertiOnlineEQuelliInEvidenza() throws Exception {
		standIn();
		Paziente p = entra(paziente(UTENTE, PASSWORD));
		referto(p, "13/02/2013", "Esami di laboratorio", "003_20130213_0001.pdf", true);
		MainActivity home = avvia(MainActivity.class);
		assertEquals(UTENTE, testo(home, R.id.textView3));
		ImageView foto = (ImageView) home.findViewById(R.id.imageView1);
		assertEquals(R.drawable.bio, shadowOf(foto.getDrawable()).getCreatedFromResId());

		ExpandableListView lista = lista(home);
		// The online count arrives asynchronously, so the test waits for the header before reading
		// the other rows.
		attendi(() -> testo(lista, 0).equals("Referti online (1)"));
		assertEquals("Referti in evidenza (1)", testo(lista, 1));
		// Expanding group 0 places its one online report at position 1 and moves the highlighted
		// group to 2. Expanding that group puts its report at 3.
		tocca(lista, 0);
		assertEquals("12/02/2013 - RX TORACE", testo(lista, 1));
		tocca(lista, 2);
		assertEquals("13/02/2013 - Esami di laboratorio", testo(lista, 3));

		clic(home, R.id.button1);
		// Opening the full list from home passes the string "null" as "cerca", not a null
		// reference.
		assertEquals("null", avviata(home, TuttiRefertiActivity.class).getStringExtra("cerca"));
		// Back asks for confirmation. Confirming clears the patient in AuthData and returns to
		// LoginActivity.
		home.onBackPressed();
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		assertNull(AuthData.getPaziente());
		avviata(home, LoginActivity.class);
	}

	@Test
	public void passwordCambiataNessunRefertoOSenzaRete() throws Exception {
		standIn();
		entra(paziente(UTENTE, "vecchia"));
		MainActivity home = avvia(MainActivity.class);
		attendi(() -> dialogo("Errore password o username"));
		AlertDialog errore = dialogo();
		// When the service rejects the stored password, an error dialog appears whose neutral
		// button opens the portal page in DocWebActivity.
		premi(errore, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("https://www.lab.example/portale/Default.aspx?ids=3",
				avviata(home, DocWebActivity.class).getStringExtra(DocWebActivity.URL));
		home = avvia(MainActivity.class);
		// A new home screen raises its own error dialog, told apart from the previous one by
		// identity. Its negative button leaves the error text in the header.
		attendi(() -> dialogo() != errore);
		premi(dialogo(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Referti online (Errore password o username)", testo(lista(home), 0));

		entra(paziente(UTENTE_SENZA_REFERTI, PASSWORD_SENZA_REFERTI));
		home = avvia(MainActivity.class);
		// A patient with no online reports gets a dialog and a count of 0.
		attendi(() -> dialogo("Nessun referto da scaricare"));
		assertEquals("Referti online (0)", testo(lista(home), 0));

		rete(false);
		// Without network no dialog is awaited, and the header shows the connection error at once.
		home = avvia(MainActivity.class);
		assertEquals("Referti online (Errore di connessione)", testo(lista(home), 0));
	}

	@Test
	public void loStoricoSiEsportaSullaSchedaSDOPerEmail() throws Exception {
		Paziente p = entra(paziente("Mario", "pw-mario"));
		referto(p, "05/03/2013", "TC TORACE", "tc.pdf", false);
		rete(false);
		MainActivity home = avvia(MainActivity.class);
		// Entry 0 followed by confirmation writes referti_<name>.zip to storicoReferti, holding
		// the report file and filedb.txt.
		scegli(home, R.id.esporta, 0);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		File zip = new File(esterna("storicoReferti"), "referti_Mario.zip");
		assertEquals("Storico referti esportato", titolo(dialogo()));
		assertEquals(List.of("filedb.txt", "tc.pdf"), voci(zip));

		rete(true);
		// Entry 1 builds the same content in refertiInvio and attaches that zip to the mail
		// intent.
		scegli(home, R.id.esporta, 1);
		Intent email = condivisa(home);
		File allegato = new File(esterna("refertiInvio"), "referti_Mario.zip");
		assertEquals(Uri.fromFile(allegato), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(List.of("filedb.txt", "tc.pdf"), voci(allegato));
	}

	@Test
	public void eliminaIlPazienteConIReferti() throws Exception {
		Paziente p = entra(paziente("Mario", "pw-mario"));
		referto(p, "05/03/2013", "TC TORACE", "tc.pdf", false);
		// A patient's stored reports live under the app's files dir in referti/<id>, and deleting
		// the patient must remove that folder too.
		File cartella = new File(app.getFilesDir(), "referti/" + p.getId());
		rete(false);
		MainActivity home = avvia(MainActivity.class);
		menu(home, R.id.elimina);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		avviata(home, LoginActivity.class);
		assertFalse(PazienteDB.pazienteEsiste(AuthData.getDb(), "Mario"));
		assertFalse(RefertoDB.getAllReferti(AuthData.getDb()).moveToFirst());
		assertFalse(cartella.exists());
	}

	@Test
	public void esciTogliLeCartellePubbliche() throws Exception {
		entra(paziente("Mario", "pw-mario"));
		rete(false);
		MainActivity home = avvia(MainActivity.class);
		// Opening home creates both public folders. Confirming exit removes the external referti
		// and refertiInvio folders.
		assertTrue(AuthData.getRefertiFolderAdobe().exists() && AuthData.getRefertiFolderInvio().exists());
		menu(home, R.id.esci);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(esterna("referti").exists());
		assertFalse(esterna("refertiInvio").exists());
		avviata(home, LoginActivity.class);
	}

	@Test
	public void sessione_dopoIlLogoutIlPazienteSeguenteHaLeSueCartelle() throws Exception {
		Paziente anna = paziente("Anna", "pw-anna");
		referto(anna, "05/03/2013", "TC TORACE", "anna.pdf", false);
		Paziente bruno = paziente("Bruno", "pw-bruno");
		referto(bruno, "06/03/2013", "RX", "bruno.pdf", false);
		rete(false);
		entra(anna);
		MainActivity home = avvia(MainActivity.class);
		scegli(home, R.id.esporta, 0);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		menu(home, R.id.esci);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		// The login screen is kept as a live controller so it can later receive a logout's intent
		// the way a screen already under the others does.
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, avviata(home, LoginActivity.class)).setup();

		entra(bruno);
		home = avvia(MainActivity.class);
		rete(true);
		scegli(home, R.id.esporta, 1);
		File zip = new File(esterna("refertiInvio"), "referti_Bruno.zip");
		assertEquals(Uri.fromFile(zip), condivisa(home).getParcelableExtra(Intent.EXTRA_STREAM));
		// Bruno's zip holds only his report while Anna's folder still holds only hers, so the
		// export followed the patient who logged in.
		assertEquals(List.of("bruno.pdf", "filedb.txt"), voci(zip));
		assertEquals(List.of("anna.pdf", "filedb.txt"), List.of(new File(app.getFilesDir(), "referti/" + anna.getId()).list()).stream().sorted().toList());

		rete(false);
		TuttiRefertiActivity tutti = avvia(TuttiRefertiActivity.class);
		menu(tutti, R.id.logout);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		// the login screen under the others only takes the intent, as a single-top screen does
		login.newIntent(avviata(tutti, LoginActivity.class));
		// After a logout from the all-reports screen, logging in as Anna again must export her own
		// report, so the folders are set on each login.
		entra(anna);
		scegli(avvia(MainActivity.class), R.id.esporta, 0);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("anna.pdf", "filedb.txt"), voci(new File(esterna("storicoReferti"), "referti_Anna.zip")));
	}
}
