package com.nortaren.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.DatePicker;

import com.nortaren.beans.Paziente;
import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.RefertoDB;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ImportaTest extends AppTest {

	/** A history archive as the export writes it: filedb.txt and the files. */
	private static void archivio(File zip, String filedb, String... files) throws Exception {
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			if (filedb != null) {
				out.putNextEntry(new ZipEntry("filedb.txt"));
				out.write(filedb.getBytes());
			}
			for (String file : files) {
				out.putNextEntry(new ZipEntry(file));
				out.write(("%PDF " + file).getBytes());
			}
		}
	}

	/** The 8 lines of a report in filedb.txt. */
	private static String riga(String nome, String evidenza) {
		return "05\n03\n2013\nTC\n" + nome + "\n/sdcard/" + nome + "\n(Nessun appunto)\n" + evidenza + "\n";
	}

	/** Picks a path in the file chooser, one entry a dialog. */
	private static void apri(String... percorso) {
		for (String voce : percorso) {
			shadowOf(dialogo()).clickOnItem(Arrays.asList(shadowOf(dialogo()).getItems()).indexOf(voce));
			idle();
		}
	}

	private static void salva(ImportaRefertiActivity importa, int anno, String nome, String tipo) {
		((DatePicker) importa.findViewById(R.id.date_from)).updateDate(anno, 2, 5);
		scrivi(importa, R.id.nome, nome);
		scrivi(importa, R.id.tipo, tipo);
		clic(importa, R.id.salva);
	}

	private MainActivity home(Paziente p) {
		entra(p);
		rete(false);
		return avvia(MainActivity.class);
	}

	@Test
	public void unPdfSiImportaConLeSueRegole() throws Exception {
		Paziente mario = paziente("Mario", "pw-mario");
		referto(mario, "01/01/2013", "RX", "preso.pdf", false);
		File pdf = new File(MainTest.esterna("Download"), "esame.pdf");
		pdf.getParentFile().mkdirs();
		Files.write(pdf.toPath(), "%PDF esame".getBytes());
		MainActivity home = home(mario);
		MainTest.scegli(home, R.id.importa, 0);
		apri("Download/", "esame.pdf");
		ImportaRefertiActivity importa = segue(home, ImportaRefertiActivity.class);

		int[] aiuti = { R.id.button1, R.id.button2, R.id.button3 };
		String[] titoli = { "Nome file", "Tipo di referto ", "Data referto " };
		for (int i = 0; i < aiuti.length; i++) {
			clic(importa, aiuti[i]);
			assertEquals(titoli[i], titolo(dialogo()));
		}

		int prossimo = Calendar.getInstance().get(Calendar.YEAR) + 1;
		salva(importa, prossimo, "esame", "RX");
		assertEquals("Intervallo data non corretto", toast());
		salva(importa, 2013, "", "RX");
		assertEquals("CAMPO NOME FILE OBBLIGATORIO", toast());
		salva(importa, 2013, "esame", "");
		assertEquals("CAMPO TIPO FILE OBBLIGATORIO", toast());
		salva(importa, 2013, "preso", "RX");
		assertEquals("File esistente, scegliere un altro nome", toast());

		salva(importa, 2013, "esame", "RX");
		File copia = new File(app.getFilesDir(), "referti/" + mario.getId() + "/esame.pdf");
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copia.toPath()));
		Cursor c = RefertoDB.getRefertiRicerca(AuthData.getDb(), mario.getId(), "esame");
		assertTrue(c.moveToFirst());
		Referto importato = RefertoDB.fromCursor(c);
		assertEquals("05/03/2013", importato.getData());
		assertEquals(copia.getAbsolutePath(), importato.getUrl());
		assertEquals("Salvataggio completato", titolo(dialogo()));
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
		avviata(importa, MainActivity.class);
	}

	@Test
	public void unoStoricoSiImportaSenzaDuplicatiConLaSuaEvidenza() throws Exception {
		archivio(new File(MainTest.esterna("storicoReferti"), "referti_Mario.zip"),
				riga("tc.pdf", "no") + riga("rx.pdf", "No") + riga("eco.pdf", ""), "tc.pdf", "rx.pdf", "eco.pdf");
		Paziente luigi = paziente("Luigi", "pw-luigi");
		MainActivity home = home(luigi);
		for (int volta = 0; volta < 2; volta++) {
			MainTest.scegli(home, R.id.importa, 1);
			apri("storicoReferti/", "referti_Mario.zip");
			assertEquals("Storico referto importato", titolo(dialogo()));
		}
		assertEquals(3, RefertoDB.getReferti(AuthData.getDb(), luigi.getId()).getCount());
		Cursor nonEvidenti = RefertoDB.getRefertoEvidenzia(AuthData.getDb(), luigi.getId(), "no");
		assertTrue(nonEvidenti.moveToFirst());
		assertEquals("tc.pdf", RefertoDB.fromCursor(nonEvidenti).getNome());
		assertEquals(1, nonEvidenti.getCount());
		for (String file : new String[] { "tc.pdf", "rx.pdf", "eco.pdf" })
			assertTrue(new File(app.getFilesDir(), "referti/" + luigi.getId() + "/" + file).exists());
	}

	@Test
	public void unoStoricoSenzaFiledbODanneggiatoLoDice() throws Exception {
		archivio(new File(MainTest.esterna("vecchi"), "senza_filedb.zip"), null, "tc.pdf");
		File rotto = new File(MainTest.esterna("rotti"), "rotto.zip");
		rotto.getParentFile().mkdirs();
		Files.write(rotto.toPath(), "non un archivio".getBytes());
		Paziente luigi = paziente("Luigi", "pw-luigi");
		MainActivity home = home(luigi);

		MainTest.scegli(home, R.id.importa, 1);
		apri("vecchi/", "senza_filedb.zip");
		assertEquals("File danneggiati non sarà importato lo storico dei referti", toast());
		MainTest.scegli(home, R.id.importa, 1);
		apri("rotti/", "rotto.zip");
		assertEquals("Spiacente unzip non riuscito", titolo(dialogo()));
		assertFalse(RefertoDB.getReferti(AuthData.getDb(), luigi.getId()).moveToFirst());
	}

	@Test
	public void unoStoricoSenzaIFileLasciaIRefertiGiaSalvati() throws Exception {
		Paziente anna = paziente("Anna", "pw-anna");
		referto(anna, "01/02/2013", "RX", "rx.pdf", false);
		Paziente luigi = paziente("Luigi", "pw-luigi");
		referto(luigi, "05/03/2013", "TC", "tc.pdf", false);
		archivio(new File(MainTest.esterna("storicoReferti"), "referti_Anna.zip"), riga("tc.pdf", "no") + riga("rx.pdf", "no"));
		MainActivity home = home(luigi);
		MainTest.scegli(home, R.id.importa, 1);
		apri("storicoReferti/", "referti_Anna.zip");
		assertTrue(RefertoDB.refertoEsiste(AuthData.getDb(), luigi.getId(), "tc.pdf"));
		assertFalse(RefertoDB.refertoEsiste(AuthData.getDb(), luigi.getId(), "rx.pdf"));
		assertTrue(RefertoDB.refertoEsiste(AuthData.getDb(), anna.getId(), "rx.pdf"));
	}

	@Test
	public void unoStoricoEsportatoConUnaNotaSuPiuRigheSiReimporta() throws Exception {
		Paziente mario = paziente("Mario", "pw-mario");
		Referto tc = referto(mario, "05/03/2013", "TC", "tc.pdf", false);
		tc.setNote("prima riga\nseconda riga");
		RefertoDB.updateReferto(AuthData.getDb(), tc);
		MainTest.scegli(home(mario), R.id.esporta, 0);
		premi(dialogo(), DialogInterface.BUTTON_POSITIVE);

		Paziente luigi = paziente("Luigi", "pw-luigi");
		MainTest.scegli(home(luigi), R.id.importa, 1);
		apri("storicoReferti/", "referti_Mario.zip");
		Cursor c = RefertoDB.getReferti(AuthData.getDb(), luigi.getId());
		assertTrue(c.moveToFirst());
		Referto importato = RefertoDB.fromCursor(c);
		assertEquals("prima riga seconda riga", importato.getNote());
		assertFalse(importato.isEvidenziato());
	}
}
