/*
 * Checks the expandable patient list on the login screen: its title and count, what touching a
 * stored patient or the new-patient row opens, and how the two clear items in the menu empty the
 * stored reports and patients.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;

import com.nortaren.beans.Paziente;
import com.nortaren.mobile.db.PazienteDB;
import com.nortaren.mobile.db.RefertoDB;

import org.junit.Test;

public class LoginTest extends AppTest {

	private ExpandableListView apriLista(LoginActivity login) {
		ExpandableListView lista = (ExpandableListView) login.findViewById(R.id.expandable_list);
		// Touching position 0 expands the only group, so stored patients take positions 1 onward
		// and the new-patient row comes last.
		tocca(lista, 0);
		return lista;
	}

	@Test
	public void laListaMostraIPazientiEIlNuovo() throws Exception {
		paziente("Mario", "pw-mario");
		paziente("Luigi", "pw-luigi");
		LoginActivity login = avvia(LoginActivity.class);
		ExpandableListView lista = apriLista(login);
		assertEquals("Pazienti", login.getTitle());
		// The header counts the two stored patients. Rows follow the order they were added, then
		// the fixed "Nuovo paziente" row.
		assertEquals("Pazienti (2)", testo(lista, 0));
		assertEquals("Mario", testo(lista, 1));
		assertEquals("Luigi", testo(lista, 2));
		assertEquals("Nuovo paziente", testo(lista, 3));
	}

	@Test
	public void unPazienteApreLaPasswordIlNuovoLaSchedaVuota() throws Exception {
		Paziente mario = paziente("Mario", "pw-mario");
		LoginActivity login = avvia(LoginActivity.class);
		ExpandableListView lista = apriLista(login);
		tocca(lista, 1);
		PasswordActivity password = segue(login, PasswordActivity.class);
		// Choosing a patient makes it the patient in AuthData before the password screen shows its
		// name.
		assertEquals(mario.getId(), AuthData.getPaziente().getId());
		assertEquals("Mario", testo(password, R.id.textView3));

		// With one stored patient, position 2 is the new-patient row. It opens a blank form whose
		// username is empty and editable.
		tocca(lista, 2);
		PazienteActivity scheda = segue(login, PazienteActivity.class);
		EditText utente = (EditText) scheda.findViewById(R.id.user);
		assertTrue(utente.isEnabled());
		assertEquals("", utente.getText().toString());
	}

	@Test
	public void ilMenuSvuotaPazientiEReferti() throws Exception {
		Paziente mario = paziente("Mario", "pw-mario");
		referto(mario, "01/02/2013", "RX", "rx.pdf", false);
		LoginActivity login = avvia(LoginActivity.class);
		ExpandableListView lista = apriLista(login);

		// Reports are cleared first, then patients. The open list then refreshes to "Pazienti (0)"
		// followed only by the new-patient row.
		menu(login, R.id.empty_ref);
		assertFalse(RefertoDB.getAllReferti(AuthData.getDb()).moveToFirst());
		menu(login, R.id.empty_paz);
		assertFalse(PazienteDB.getAllPazienti(AuthData.getDb()).moveToFirst());
		assertEquals("Pazienti (0)", testo(lista, 0));
		assertEquals("Nuovo paziente", testo(lista, 1));
	}
}
