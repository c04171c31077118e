/*
 * Drives the report search screens end to end against a fixed set of reports saved in the local
 * database before each test. Each test starts an activity, sets dates or search text, presses
 * search and checks the rows, the toast messages and which activity the menu entries or the back
 * key open next. The expected counts follow from which of Mario's reports match the text or fall
 * between the dates.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;

import com.nortaren.beans.Paziente;
import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.RefertoDB;

import org.junit.Before;
import org.junit.Test;

public class RicercaTest extends AppTest {

	/**
	 * Logged-in patient who owns four of the five reports created in setup.
	 */
	private Paziente mario;

	@Before
	public void referti() throws Exception {
		mario = entra(paziente("Mario", "pw-mario"));
		referto(mario, "31/01/2013", "TC TORACE", "tc.pdf", false);
		referto(mario, "01/02/2013", "Esami di laboratorio", "torace_sangue.pdf", false);
		referto(mario, "15/02/2013", "RX BACINO", "rx.pdf", false);
		// The ecography's type and file name lack "torace", so the note is its only match; it is
		// saved again through RefertoDB because the note is set after the report is created.
		Referto eco = referto(mario, "16/02/2013", "ECOGRAFIA", "eco.pdf", false);
		eco.setNote("confrontare con la TC del torace");
		RefertoDB.updateReferto(AuthData.getDb(), eco);
		// Luigi's report shares its type and file with Mario's TC, so any row of his would raise
		// the counts below.
		referto(paziente("Luigi", "pw-luigi"), "15/02/2013", "TC TORACE", "tc.pdf", false);
	}

	private static String[] bottoni(Activity lista) {
		String[] testi = new String[righe(lista)];
		for (int i = 0; i < testi.length; i++)
			testi[i] = bottone(lista, i).getText().toString();
		return testi;
	}

	/**
	 * DatePicker months count from zero, so month 1 is February 2013 and only the day changes.
	 */
	private static void date(Activity ricerca, int giornoDa, int giornoA) {
		((DatePicker) ricerca.findViewById(R.id.date_from)).updateDate(2013, 1, giornoDa);
		((DatePicker) ricerca.findViewById(R.id.date_to)).updateDate(2013, 1, giornoA);
	}

	@Test
	public void tuttiIRefertiDalPiuRecenteELaRicercaPerTesto() {
		TuttiRefertiActivity tutti = avvia(TuttiRefertiActivity.class,
				new Intent(app, TuttiRefertiActivity.class).putExtra("cerca", "null"));
		// Luigi's report is left out, and rows run newest first: 16/02 at row 0, 31/01 at row 3.
		assertEquals(4, righe(tutti));
		assertEquals("16/02/2013\nECOGRAFIA", bottone(tutti, 0).getText().toString());
		assertEquals("31/01/2013\nTC TORACE", bottone(tutti, 3).getText().toString());

		// Searching with an empty field must show a toast.
		clic(tutti, R.id.bt_search);
		assertEquals("Campo cerca vuoto ", toast());
		scrivi(tutti, R.id.ed_search, "torace");
		clic(tutti, R.id.bt_search);
		// Only RX BACINO lacks "torace" in its type, file name and note.
		assertEquals(3, righe(tutti));

		menu(tutti, R.id.home);
		avviata(tutti, MainActivity.class);
		menu(tutti, R.id.dataEtipo);
		avviata(tutti, RicercaRefertoActivity.class);
		menu(tutti, R.id.logout);
		// Logout asks for confirmation; only after the positive button does the login screen open.
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		avviata(tutti, LoginActivity.class);
		assertFalse(MainTest.esterna("referti").exists());
	}

	@Test
	public void ricercaPerTestoEDate() {
		RicercaRefertoActivity ricerca = avvia(RicercaRefertoActivity.class);
		// A start date of 16 Feb after an end date of 1 Feb must be refused.
		date(ricerca, 16, 1);
		clic(ricerca, R.id.bt_search);
		assertEquals("Intervallo di date non corretto", toast());

		date(ricerca, 1, 15);
		scrivi(ricerca, R.id.ed_search, "torace");
		clic(ricerca, R.id.bt_search);
		ListaRefertiActivity lista = segue(ricerca, ListaRefertiActivity.class);
		// Between 1 and 15 Feb, TC TORACE (31/01) and ECOGRAFIA (16/02) fall outside and RX BACINO
		// has no "torace", leaving only the laboratory report.
		assertEquals(1, righe(lista));
		assertEquals("01/02/2013\nEsami di laboratorio", bottone(lista, 0).getText().toString());

		lista.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		avviata(lista, RicercaRefertoActivity.class);
	}

	@Test
	public void ricercaPerDateConIlimitiCompresi() {
		RicercaRefertoPerDataActivity ricerca = avvia(RicercaRefertoPerDataActivity.class);
		date(ricerca, 1, 15);
		clic(ricerca, R.id.bt_search);
		ListaRefertiActivity lista = segue(ricerca, ListaRefertiActivity.class);
		// Both ends count: the reports of 01/02 and 15/02 are listed, 16/02 is not.
		assertEquals(2, righe(lista));
		assertEquals("15/02/2013\nRX BACINO", bottone(lista, 1).getText().toString());

		menu(ricerca, R.id.home);
		avviata(ricerca, MainActivity.class);
		menu(ricerca, R.id.tutti);
		avviata(ricerca, TuttiRefertiActivity.class);
		menu(ricerca, R.id.dataEtipo);
		avviata(ricerca, RicercaRefertoActivity.class);
	}
}
