/*
 * Tests the report screen and the notes screen: viewing and saving an online report, a failed
 * download, opening, highlighting and annotating a stored report, sending, exporting and deleting
 * it, and writing, clearing and deleting notes. apriDalloStorico reaches a stored report through
 * the all-reports list, note opens the notes screen on a given text, and risultato checks that the
 * notes screen returned RESULT_OK and reads its NOTE extra.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;

import com.nortaren.beans.Paziente;
import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.RefertoDB;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class RefertoTest extends AppTest {

	/**
	 * Name of an online report the service lists. The saved copy is compared with the file of the
	 * same name under stubs/dati/pdf.
	 */
	private static final String PDF = "003_20130213_0001.pdf";

	/** The saved report, opened from the list of all saved reports. */
	private RefertoActivity apriDalloStorico(MainActivity home) {
		clic(home, R.id.button1);
		TuttiRefertiActivity tutti = segue(home, TuttiRefertiActivity.class);
		// The first row's button opens the first stored report. The tests using this helper store
		// only one report.
		bottone(tutti, 0).performClick();
		return segue(tutti, RefertoActivity.class);
	}

	private NoteActivity note(String nota) {
		return avvia(NoteActivity.class, new Intent(app, NoteActivity.class).putExtra(NoteActivity.NOTE, nota));
	}

	private static String risultato(Activity note) {
		assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
		return shadowOf(note).getResultIntent().getStringExtra(NoteActivity.NOTE);
	}

	@Test
	public void unRefertoOnlineSiVedeESiSalva() throws Exception {
		standIn();
		Paziente p = entra(paziente(UTENTE, PASSWORD));
		MainActivity home = avvia(MainActivity.class);
		ExpandableListView lista = (ExpandableListView) home.findViewById(R.id.expandable_list);
		// Waits for two online reports, then expands group 0 and opens its first child.
		attendi(() -> testo(lista, 0).equals("Referti online (2)"));
		tocca(lista, 0);
		tocca(lista, 1);
		RefertoActivity referto = segue(home, RefertoActivity.class);
		assertEquals("13/02/2013", testo(referto, R.id.text_data));
		assertEquals("Esami di laboratorio", testo(referto, R.id.text_tipo));
		assertEquals(referto.getString(R.string.status_online), testo(referto, R.id.lab_status));

		clic(referto, R.id.bt_visualizza);
		// An online report is viewed through DocWebActivity as its URL prefixed with
		// DocWebActivity.URL_GOOGLE_DOC.
		assertEquals(DocWebActivity.URL_GOOGLE_DOC + "https://reports.example/referti/" + PDF,
				avviata(referto, DocWebActivity.class).getStringExtra(DocWebActivity.URL));

		// what an earlier download that did not finish left behind
		File salvato = new File(app.getFilesDir(), "referti/" + p.getId() + "/" + PDF);
		salvato.getParentFile().mkdirs();
		Files.write(salvato.toPath(), "%PDF interrotto".getBytes());
		// Saving must overwrite the truncated leftover, so afterwards the file's bytes equal the
		// full PDF.
		clic(referto, R.id.bt_salva);
		attendi(() -> RefertoDB.refertoEsiste(AuthData.getDb(), p.getId(), PDF));
		assertArrayEquals(Files.readAllBytes(new File("stubs/dati/pdf/" + PDF).toPath()), Files.readAllBytes(salvato.toPath()));
		assertEquals(referto.getString(R.string.status_salvatoNome, PDF), testo(referto, R.id.lab_status));
		// Once saved, the report leaves the online group, so the count drops from 2 to 1.
		assertEquals("Referti online (1)", testo(lista, 0));
	}

	@Test
	public void unDownloadFallitoLoDice() throws Exception {
		standIn();
		Paziente p = entra(paziente(UTENTE, PASSWORD));
		Referto mancante = new Referto();
		mancante.setIdPaziente(p.getId());
		mancante.setData("01/01/2013");
		mancante.setTipo("RX");
		mancante.setUrl("https://reports.example/referti/mancante.pdf");
		// The name is the default derived from the report's own fields. The URL has no file behind
		// it, so the download fails.
		mancante.setNome(mancante.getNomeFileDefault());
		mancante.setNote("(Nessun appunto)");
		mancante.setOnline(true);
		RefertoActivity referto = avvia(RefertoActivity.class, new Intent(app, RefertoActivity.class).putExtra("REFERTO", mancante));
		clic(referto, R.id.bt_salva);
		// A failed download shows a dialog and stores no row.
		attendi(() -> dialogo("Salvataggio non riuscito"));
		assertFalse(RefertoDB.refertoEsiste(AuthData.getDb(), p.getId(), "mancante.pdf"));
	}

	@Test
	public void unRefertoSalvatoSiVedeSiEvidenziaESiAnnota() throws Exception {
		Paziente p = entra(paziente("Mario", "pw-mario"));
		Referto tc = referto(p, "05/03/2013", "TC TORACE", "tc.pdf", false);
		rete(false);
		MainActivity home = avvia(MainActivity.class);
		ExpandableListView lista = (ExpandableListView) home.findViewById(R.id.expandable_list);
		// Group 1 holds the highlighted reports. Expanding it now lets the later check find the
		// new child at position 2.
		tocca(lista, 1);
		RefertoActivity referto = apriDalloStorico(home);

		clic(referto, R.id.bt_visualizza);
		// A stored report opens as application/pdf from the public referti folder, and the file
		// must already be copied there.
		Intent pdf = shadowOf(referto).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertEquals(Uri.fromFile(new File(AuthData.getRefertiFolderAdobe(), "tc.pdf")), pdf.getData());
		assertTrue(new File(AuthData.getRefertiFolderAdobe(), "tc.pdf").exists());

		// Toggling the highlight stores "si" for the report, and the home list updates its count
		// and row.
		clic(referto, R.id.toggle_evidenzia);
		assertTrue(RefertoDB.getRefertoEvidenzia(AuthData.getDb(), p.getId(), "si").moveToFirst());
		assertEquals("Referti in evidenza (1)", testo(lista, 1));
		assertEquals("05/03/2013 - TC TORACE", testo(lista, 2));

		clic(referto, R.id.bt_note);
		// The notes screen is started for a result. The test runs that intent itself and hands the
		// result back to the report screen.
		IntentForResult perNote = shadowOf(referto).getNextStartedActivityForResult();
		NoteActivity note = avvia(NoteActivity.class, perNote.intent);
		scrivi(note, R.id.ed_note, "da mostrare al medico");
		clic(note, R.id.salva);
		shadowOf(referto).receiveResult(perNote.intent, Activity.RESULT_OK, shadowOf(note).getResultIntent());
		// The new note shows on the report screen and is written to the report's row.
		assertEquals("da mostrare al medico", testo(referto, R.id.text_note));
		assertEquals("da mostrare al medico",
				RefertoDB.fromCursor(RefertoDB.getReferto(AuthData.getDb(), tc.getId())).getNote());
	}

	@Test
	public void unRefertoSalvatoSiInviaSiEsportaESiElimina() throws Exception {
		Paziente p = entra(paziente("Mario", "pw-mario"));
		referto(p, "05/03/2013", "TC TORACE", "tc.pdf", false);
		rete(false);
		RefertoActivity referto = apriDalloStorico(avvia(MainActivity.class));

		// Sending copies the file to refertiInvio and shares it from there as a file Uri.
		menu(referto, R.id.menu_send);
		File invio = new File(MainTest.esterna("refertiInvio"), "tc.pdf");
		assertEquals(Uri.fromFile(invio), condivisa(referto).getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(invio.exists());

		// Export copies the file to refertiEsportati and confirms with a titled dialog.
		menu(referto, R.id.esporta_sd_card);
		assertTrue(new File(MainTest.esterna("refertiEsportati"), "tc.pdf").exists());
		assertEquals("Referto esportato", titolo(dialogo()));

		menu(referto, R.id.menu_delete);
		// After confirmation the file and its row are gone, the full list reopens with "cerca" set
		// to "null", and this screen finishes.
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(app.getFilesDir(), "referti/" + p.getId() + "/tc.pdf").exists());
		assertFalse(RefertoDB.getAllReferti(AuthData.getDb()).moveToFirst());
		assertEquals("null", avviata(referto, TuttiRefertiActivity.class).getStringExtra("cerca"));
		assertTrue(referto.isFinishing());
	}

	@Test
	public void gliAppuntiSiScrivonoSiSvuotanoESiEliminano() {
		NoteActivity note = note("(Nessun appunto)");
		// The placeholder shows as an empty field, and saving that empty field returns the
		// placeholder again.
		assertEquals("", testo(note, R.id.ed_note));
		clic(note, R.id.salva);
		assertEquals("(Nessun appunto)", risultato(note));

		note = note("vecchio");
		assertEquals("vecchio", testo(note, R.id.ed_note));
		scrivi(note, R.id.ed_note, "nuovo");
		clic(note, R.id.salva);
		assertEquals("nuovo", risultato(note));

		note = note("vecchio");
		// Deleting the note after confirmation returns the placeholder rather than an empty
		// string.
		menu(note, R.id.menu_delete_note);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("(Nessun appunto)", risultato(note));
	}
}
