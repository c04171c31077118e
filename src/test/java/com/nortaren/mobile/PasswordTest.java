/*
 * Checks the password screen: an empty entry, the stored password opening the home screen, a wrong
 * one checked against the online service, the recovery link, and how both buttons behave without
 * network.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.nortaren.beans.Paziente;

import org.junit.Test;

public class PasswordTest extends AppTest {

	@Test
	public void laPasswordGiustaApreLaHome() throws Exception {
		Paziente mario = entra(paziente("Mario", "pw-mario"));
		PasswordActivity accesso = avvia(PasswordActivity.class);
		// An empty field is refused with a toast and opens nothing.
		clic(accesso, R.id.button2);
		assertEquals("Password non inserita riprovare", toast());

		scrivi(accesso, R.id.editText3, "pw-mario");
		clic(accesso, R.id.button2);
		// The right password starts MainActivity and keeps the chosen patient in AuthData.
		avviata(accesso, MainActivity.class);
		assertEquals(mario.getId(), AuthData.getPaziente().getId());
	}

	@Test
	public void unaPasswordSbagliataEVerificataDalServizio() throws Exception {
		standIn();
		entra(paziente(UTENTE, "vecchia"));
		PasswordActivity accesso = avvia(PasswordActivity.class);
		// A password matching neither the stored one nor the service's gets the service's error
		// dialog.
		scrivi(accesso, R.id.editText3, "sbagliata");
		clic(accesso, R.id.button2);
		attendi(() -> dialogo("Errore password o username"));

		// right for the lab, but not the one stored on the phone
		scrivi(accesso, R.id.editText3, PASSWORD);
		clic(accesso, R.id.button2);
		// The service accepts this password but the stored one differs. The positive button then
		// opens the patient form with the username filled in.
		attendi(() -> dialogo("Errore password "));
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		PazienteActivity scheda = segue(accesso, PazienteActivity.class);
		assertEquals(UTENTE, testo(scheda, R.id.user));
	}

	@Test
	public void recuperoPasswordEPasswordSbagliataSenzaRete() throws Exception {
		entra(paziente("Mario", "pw-mario"));
		PasswordActivity accesso = avvia(PasswordActivity.class);
		// The recovery button opens the portal page in DocWebActivity.
		clic(accesso, R.id.button1);
		assertEquals("https://www.portale.example/portal/Default.aspx?ids=3",
				avviata(accesso, DocWebActivity.class).getStringExtra(DocWebActivity.URL));

		// Without network a wrong password cannot be checked, so a toast asks for network, and
		// recovery shows a dialog instead of a web page.
		rete(false);
		scrivi(accesso, R.id.editText3, "sbagliata");
		clic(accesso, R.id.button2);
		assertEquals("Abilitare wi-fi o 3G dobbiamo verificare le credenziali", toast());
		clic(accesso, R.id.button1);
		assertEquals("Abilitare wi-fi o 3G ", shadowOf(dialogo()).getMessage());
	}
}
