/*
 * Tests the patient form. A new patient is saved only after the online service accepts the
 * credentials, duplicates and offline saves are refused, the field checks run in a fixed order
 * each with its toast, and the logged patient can be edited, including a photo picked from a
 * gallery. nuovaScheda opens a blank form, compila fills all four fields and presses save, and
 * salvato reads a patient back from the database. Galleria is a content provider registered under
 * the media authority, and it answers the pick with a single row holding the path set in its
 * static field.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;

import com.nortaren.beans.Paziente;
import com.nortaren.mobile.db.PazienteDB;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PazienteTest extends AppTest {

	private PazienteActivity nuovaScheda() {
		// An empty Paziente extra marks a new patient, which keeps the username field editable.
		return avvia(PazienteActivity.class, new Intent(app, PazienteActivity.class).putExtra("PAZIENTE", new Paziente()));
	}

	private static void compila(Activity scheda, String utente, String password, String conferma, String email) {
		scrivi(scheda, R.id.user, utente);
		scrivi(scheda, R.id.passw, password);
		scrivi(scheda, R.id.confPassw, conferma);
		scrivi(scheda, R.id.email, email);
		clic(scheda, R.id.salva);
	}

	private Paziente salvato(long id) {
		// Reads the row from the database, so the assertions see what was stored rather than what
		// the form holds.
		return PazienteDB.fromCursor(PazienteDB.getPaziente(AuthData.getDb(), id));
	}

	@Test
	public void leCredenzialiSonoVerificateDalServizioPrimaDiSalvare() throws Exception {
		standIn();
		PazienteActivity scheda = nuovaScheda();
		compila(scheda, UTENTE, "sbagliata", "sbagliata", "mario@posta.example");
		attendi(() -> dialogo("Errore password o username"));
		// Credentials the service rejects leave no patient stored.
		assertFalse(PazienteDB.pazienteEsiste(AuthData.getDb(), UTENTE));

		compila(scheda, UTENTE, PASSWORD, PASSWORD, "mario@posta.example");
		// Saving completes asynchronously and then continues to PasswordActivity. Both stored
		// passwords equal cifra(PASSWORD), not the plain text.
		attendi(() -> PazienteDB.pazienteEsiste(AuthData.getDb(), UTENTE));
		avviata(scheda, PasswordActivity.class);
		Paziente p = salvato(AuthData.getPaziente().getId());
		assertEquals(UTENTE, p.getNome());
		assertEquals(cifra(PASSWORD), p.getPassword());
		assertEquals(cifra(PASSWORD), p.getPasswordReferti());
		assertEquals("mario@posta.example", p.getEmail());
	}

	@Test
	public void senzaReteOConNomeGiaPresenteNonSalva() throws Exception {
		paziente(UTENTE, PASSWORD);
		PazienteActivity scheda = nuovaScheda();
		compila(scheda, UTENTE, PASSWORD, PASSWORD, "mario@posta.example");
		// A name already stored is refused with a dialog even though the network is on.
		assertEquals("Il paziente è già presente", shadowOf(dialogo()).getMessage());

		rete(false);
		compila(scheda, UTENTE_SENZA_REFERTI, PASSWORD_SENZA_REFERTI, PASSWORD_SENZA_REFERTI, "l@posta.example");
		// Offline, a new patient cannot be checked with the service, so a dialog appears and
		// nothing is stored.
		assertEquals("Abilitare Wi-fi o H", titolo(dialogo()));
		assertFalse(PazienteDB.pazienteEsiste(AuthData.getDb(), UTENTE_SENZA_REFERTI));
	}

	@Test
	public void leRegoleDeiCampiInOrdineConIlLoroMessaggio() {
		PazienteActivity scheda = nuovaScheda();
		// 101 'a' characters, one over the 100-character limit on username and password.
		String cento = new String(new char[101]).replace('\0', 'a');
		String[][] casi = {
				{ "", "", "", "", "CAMPO USERNAME REFERTI ONLINE OBBLIGATORIO" },
				{ " u", "", "", "", "IL CAMPO USERNAME REFERTI ONLINE CONTIENE CARATTERI NON VALIDI (eliminare lo spazio all'inizio o alla fine del nome)" },
				{ cento, "", "", "", "I CARATTERI DEL CAMPO USERNAME REFERTI ONLINE SONO PIU' DI 100" },
				{ "u", "", "", "", "CAMPO PASSWORD REFERTI ONLINE OBBLIGATORIO" },
				{ "u", "p ", "", "", "IL CAMPO PASSWORD REFERTI ONLINE CONTIENE CARATTERI NON VALIDI" },
				{ "u", cento, "", "", "I CARATTERI DEL CAMPO PASSWORD REFERTI ONLINE SONO PIU' DI 100" },
				{ "u", "p", "", "", "CAMPO CONFERMA PASSWORD REFERTI ONLINE OBBLIGATORIO" },
				{ "u", "p", "q", "", "CAMPO E-MAIL OBBLIGATORIO" },
				{ "u", "p", "q", cento.substring(50) + "@x.it", "I CARATTERI DEL CAMPO E-MAIL SONO PIU' DI 50" },
				{ "u", "p", "q", "u@posta", "CAMPO E-MAIL NON CORRETTO" },
				{ "u", "p", "q", "u@posta.i", "CAMPO E-MAIL NON CORRETTO" },
				{ "u", "p", "q", "u@posta.it", "CAMPO PASSWORD REFERTI ONLINE E CONFERMA PASSWORD REFERTI ONLINE DIVERSI" } };
		for (String[] caso : casi) {
			compila(scheda, caso[0], caso[1], caso[2], caso[3]);
			assertEquals(caso[4], toast());
		}
		// None of the invalid submissions stored a patient.
		assertFalse(PazienteDB.getAllPazienti(AuthData.getDb()).moveToFirst());
	}

	@Test
	public void laSchedaUtenteModificaIlPazienteEQuellaFoto() throws Exception {
		Paziente mario = entra(paziente("Mario", "pw-mario"));
		rete(false);
		MainActivity home = avvia(MainActivity.class);
		menu(home, R.id.utente);
		// as on a device, the form's extras are a copy, parcelled between the screens
		Parcel parcel = Parcel.obtain();
		avviata(home, PazienteActivity.class).writeToParcel(parcel, 0);
		// The parcel must be rewound to position 0 before reading, or createFromParcel starts
		// after the written data.
		parcel.setDataPosition(0);
		PazienteActivity scheda = avvia(PazienteActivity.class, Intent.CREATOR.createFromParcel(parcel));
		// For an existing patient the username is locked, and both password fields show the plain
		// stored password.
		assertFalse(scheda.findViewById(R.id.user).isEnabled());
		assertEquals("Mario", testo(scheda, R.id.user));
		assertEquals("pw-mario", testo(scheda, R.id.passw));
		assertEquals("pw-mario", testo(scheda, R.id.confPassw));

		File foto = new File(app.getFilesDir(), "foto.png");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The static path must be set before the pick. The provider is registered under "media",
		// the authority of the picked Uri.
		Galleria.foto = foto.getAbsolutePath();
		Robolectric.setupContentProvider(Galleria.class, "media");
		clic(scheda, R.id.buttonLoadPicture);
		IntentForResult galleria = shadowOf(scheda).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, galleria.intent.getAction());
		// The pick result is handed back directly, and the app resolves the Uri through Galleria
		// to the file path.
		shadowOf(scheda).receiveResult(galleria.intent, Activity.RESULT_OK, new Intent().setData(uri));
		scrivi(scheda, R.id.email, "nuova@posta.example");
		clic(scheda, R.id.salva);
		avviata(scheda, MainActivity.class);
		// Saving stores the photo path and the new email, and the patient in AuthData gets the new
		// email as well.
		assertEquals(foto.getAbsolutePath(), salvato(mario.getId()).getImmagine());
		assertEquals("nuova@posta.example", salvato(mario.getId()).getEmail());
		assertEquals("nuova@posta.example", AuthData.getPaziente().getEmail());

		// Removing the picture stores the literal "default" rather than an empty path.
		clic(scheda, R.id.buttonCancPicture);
		clic(scheda, R.id.salva);
		assertEquals("default", salvato(mario.getId()).getImmagine());
	}

	/** The gallery's side of a pick: the file path of the chosen picture. */
	public static class Galleria extends ContentProvider {
		/**
		 * Static, so one path serves the provider for the whole run and must be set before each
		 * pick.
		 */
		static String foto;

		public boolean onCreate() { return true; }
		/**
		 * Returns the same single row whatever the Uri or selection. The row has one value, so the
		 * caller must ask for exactly one column or addRow throws.
		 */
		public Cursor query(Uri uri, String[] colonne, String selezione, String[] argomenti, String ordine) {
			MatrixCursor cursor = new MatrixCursor(colonne);
			cursor.addRow(new Object[] { foto });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues valori) { return null; }
		public int delete(Uri uri, String selezione, String[] argomenti) { return 0; }
		public int update(Uri uri, ContentValues valori, String selezione, String[] argomenti) { return 0; }
	}
}
