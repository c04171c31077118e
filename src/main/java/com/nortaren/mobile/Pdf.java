package com.nortaren.mobile;

import android.util.Log;

import com.itextpdf.text.Anchor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.CMYKColor;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Pdf {

	
	/**
	 * Writes fixed sample content to a PDF named after the patient in the feedback folder.
	 * FileOutputStream overwrites any earlier file with that name. A file that cannot be written
	 * is reported to the caller as a DocumentException.
	 */
	public static void creaPdf() throws DocumentException{
		
		
		Log.d("sn nella classe pdf","proviamo");
		
		File path=AuthData.getRefertiFolderFeedback();
		File f = new File(path, AuthData.getPaziente().getNome()+".pdf");
        
		Document document = new Document();
		try {
			PdfWriter.getInstance(document, new FileOutputStream(f));
		} catch (FileNotFoundException e) {
			throw new DocumentException(e);
		} catch (DocumentException e) {
			Log.d("pdf non creato","pdf non creato");
			throw e;
		}
		document.open();
		
		 //inserisco link:
         Anchor anchorTarget = new Anchor("First page of the document.");
         anchorTarget.setName("BackToTop");
         //serve per aggiungere elementi multipli nel pdf
         Paragraph paragraph1 = new Paragraph();
         paragraph1.setSpacingBefore(50);
         paragraph1.add(anchorTarget);
         document.add(paragraph1);
         
         Paragraph paragraph2 = new Paragraph("Some more text on the first page with different color and font type.",
         FontFactory.getFont(FontFactory.COURIER, 14, Font.BOLD, new CMYKColor(0, 255, 0, 0)));
         document.add(paragraph2);

		// Closing finishes the PDF structure; the file is incomplete until this runs.
		document.close();
		
	}
}
