/*
 * Shows one frequently asked question with its answer. The question is picked from an in-code list
 * by the "indice" extra, and the answer is the whole text of the asset named by the "file" extra.
 * Reading happens once in onCreate; a missing or unreadable asset leaves the answer empty and
 * shows a toast.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class RisposteActivity extends Activity {

	private TextView textArea1;													// variabile per l'id per il testo della textview																														
	private Button bottoneIndietro;
	String text;																// stringa per inserire del testo per la textview
	private TextView domanda;
	String noteNew;
	private TextView risposteFinali;
	String filename = "guidauno.txt";											// nome del file che conterrà le domande frequenti ("risposte" alle domande)
	Reader reader = null;	
	int indice;
	ArrayList<String>	domande;
	/**
	 * Intent extra keys that callers use to pass the question index and the asset name.
	 */
	public static final String indiceInput = "indice";
	public static final String file = "file";
	String fileLeggere;				
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risposte);

		// Defaults to 0 when absent. It must stay within the 11 entries added below (0 to 10), or
		// domande.get throws IndexOutOfBoundsException.
		indice=getIntent().getIntExtra(indiceInput, 0);
		fileLeggere = getIntent().getStringExtra(file);
		Log.d("sn nella rsp con id:", String.valueOf(indice));
		domande = new ArrayList<String>();
		domande.add("Come si prenota la risonanza magnetica?");
		domande.add("La struttura è convenzionata?");
		domande.add("Sul modello della risonanza magnetica è necessaria la firma del medico?");
		domande.add("Orario apertura e prenotazione");
		domande.add("C'è il parcheggio privato?");
		domande.add("Quando posso fare la mammografia?");
		domande.add("Quando bisogna venire a digiuno?");
		domande.add("E' prevista la risonanza magnetica aperta?");
		domande.add("Io pago il ticket?");
		domande.add("Io sono esente?");
		domande.add("Posso eseguire l'esame senza l'impegnativa?");
	
		int len;
		char[] buf = new char[1024];
		StringBuffer aux = new StringBuffer();
		try {
			// Reads in 1024-char chunks until read returns -1, appending only the len chars
			// actually filled; the reader uses the platform default charset.
			reader = new InputStreamReader(getAssets().open(fileLeggere));
			
			while ((len = reader.read(buf)) != -1)
				aux.append(buf, 0, len);
			text = aux.toString();
		} catch (FileNotFoundException e) {
			text = "";
			Toast.makeText(this, "Testo non trovato", Toast.LENGTH_LONG).show();
		}
		catch (IOException e) {
			Log.e("FileDemo", "Impossibile aprire il file", e);
			text = "";
			Toast.makeText(this, "Errore", Toast.LENGTH_LONG).show();
		} finally {
			// Close errors are swallowed so they cannot replace the text already read or the error
			// already reported.
			if (reader != null) try { reader.close(); } catch (Throwable ignore) {}
		}
							
		risposteFinali= (TextView) findViewById(R.id.risposte);
		domanda= (TextView) findViewById(R.id.domanda);
		domanda.setText(domande.get(indice));
		risposteFinali.setText(text);
	}

	
	
}
