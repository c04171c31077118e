/*
 * Checks the app's side services one by one: the password recovery e-mail, the sample PDF, the
 * Crittografia cipher and reading e-mail addresses from a properties file. The mail test runs a
 * local GreenMail SMTP server and expects the message to arrive there. Tests that change shared
 * state, such as the SMTP server, System.out or the Feedback path, undo it afterwards.
 */
package com.nortaren.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.nortaren.beans.Paziente;
import com.nortaren.utils.Crittografia;

import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.InvalidKeyException;

import org.junit.Test;

public class ServiziTest extends AppTest {

	@Test
	public void laPasswordRecuperataArrivaPerPosta() throws Exception {
		GreenMail posta = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		posta.start();
		try {
			entra(paziente("Mario", "pw-mario"));
			RecuperoPswApp.inviaEmail(avvia(PasswordActivity.class));
			MimeMessage[] arrivate = posta.getReceivedMessages();
			assertEquals(1, arrivate.length);
			assertEquals("mario@posta.example", arrivate[0].getAllRecipients()[0].toString());
			// SMTP carries CRLF line ends, so they are folded to "\n" before matching the text.
			String testo = ((String) arrivate[0].getContent()).replace("\r\n", "\n");
			assertTrue(testo.contains("per accedere ai referti online è :\npw-mario\n"));
			assertEquals("E-mail inviata controllare la posta", toast());
		} finally {
			// Stopped in finally so the port is free again even when an assertion fails.
			posta.stop();
		}
	}

	@Test
	public void ilPdfDiProvaHaIDueParagrafi() throws Exception {
		entra(paziente("Mario", "pw-mario"));
		// An empty file is put at the Feedback path first, and creaPdf must then fail with
		// DocumentException; once it is deleted, the PDF is written as Feedback/Mario.pdf.
		File cartella = MainTest.esterna("Feedback");
		cartella.getParentFile().mkdirs();
		Files.write(cartella.toPath(), new byte[0]);
		assertThrows(DocumentException.class, Pdf::creaPdf);
		cartella.delete();
		Pdf.creaPdf();
		PdfReader pdf = new PdfReader(new File(MainTest.esterna("Feedback"), "Mario.pdf").getAbsolutePath());
		// Whitespace is collapsed because the line breaks from text extraction depend on the page
		// layout.
		String testo = PdfTextExtractor.getTextFromPage(pdf, 1).replaceAll("\\s+", " ");
		assertTrue(testo.contains("First page of the document."));
		assertTrue(testo.contains("Some more text on the first page with different color and font type."));
	}

	@Test
	public void ilControlloDellaCifraturaStampaSegreto() {
		// System.out is swapped for a buffer to catch what main prints, and restored in finally.
		PrintStream prima = System.out;
		ByteArrayOutputStream uscita = new ByteArrayOutputStream();
		System.setOut(new PrintStream(uscita));
		try {
			Crittografia.main(new String[0]);
		} finally {
			System.setOut(prima);
		}
		assertEquals("segreto", uscita.toString().trim());
	}

	@Test
	public void laCifraturaTornaIndietroERifiutaUnaChiaveCorta() throws Exception {
		Crittografia c = new Crittografia(Paziente.PASSWORD);
		assertEquals("pw-mario", c.decrypt(c.crypt("pw-mario")));
		// Two instances with the same key give the same ciphertext, so the encryption is
		// deterministic.
		assertEquals(c.crypt("pw-mario"), new Crittografia(Paziente.PASSWORD).crypt("pw-mario"));
		// A 16-character key must throw InvalidKeyException, while the 17-character one below must
		// be accepted without throwing.
		assertThrows(InvalidKeyException.class, () -> new Crittografia("sedici-caratteri"));
		new Crittografia("diciassette-carat");
	}

	@Test
	public void gliIndirizziDiPostaFinisconoAlPrimoNumeroMancante() throws Exception {
		File file = new File(app.getFilesDir(), "prova.properties");
		// email.3 is missing, so email.4 is never read.
		Files.write(file.toPath(), "email.1=a@lab.example\nemail.2=b@lab.example\nemail.4=d@lab.example\n".getBytes());
		assertArrayEquals(new String[] { "a@lab.example", "b@lab.example" }, new Configuration(file).getEmails());
		// With no email keys the result is an empty array, not null.
		Files.write(file.toPath(), "phone=0600000000\n".getBytes());
		assertArrayEquals(new String[0], new Configuration(file).getEmails());
	}
}
