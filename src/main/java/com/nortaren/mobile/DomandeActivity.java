/*
 * Screen of question buttons. Each click opens RisposteActivity with an index under
 * RisposteActivity.indiceInput and a text file name under RisposteActivity.file. onCreate binds
 * eleven buttons, bottone1 to bottone10 and then bottone13, to indices 0 to 10 in that order. Each
 * file name is written out by hand rather than derived from the index. The layout must contain
 * each of those ids: a missing view makes findViewById return null, and the following
 * setOnClickListener then throws.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

/**
 * Activity delle domande sull'esenzione scheda delle risposte 
 */

public class DomandeActivity extends Activity{
	
	/**
	 * Not all of these are bound in onCreate: bottoneInserisci, bottoneDifEseTi and
	 * bottoneServPriv are never assigned and stay null.
	 */
	private Button bottoneCmRM= null;
	private Button  bottoneConv= null;
	private Button bottoneMoRM= null;
	private Button  bottoneOrario= null;
	private Button bottoneParc= null;
	private Button  bottoneMamm= null;
	private Button bottoneDigiuno= null;
	private Button bottoneRiAperta= null;
	private Button bottoneTic= null;
	private Button bottoneEse= null;
	private Button bottoneInserisci= null;
	private Button bottoneSenzaImp= null;
	private Button bottoneDifEseTi= null;
	private Button bottoneServPriv= null;
	String text;
	Cursor c;
	ArrayList<String>  domande;
	long to;
	long from;
	int indice;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_domande);
	
		bottoneCmRM = (Button )findViewById(R.id.bottone1);
		bottoneConv =(Button )findViewById(R.id.bottone2);
		bottoneMoRM =(Button )findViewById(R.id.bottone3);
		bottoneOrario =(Button )findViewById(R.id.bottone4);
		bottoneParc = (Button )findViewById(R.id.bottone5);
		bottoneMamm = (Button )findViewById(R.id.bottone6);
		bottoneDigiuno = (Button )findViewById(R.id.bottone7);
		bottoneRiAperta = (Button )findViewById(R.id.bottone8);
		bottoneTic = (Button )findViewById(R.id.bottone9);
		bottoneEse = (Button )findViewById(R.id.bottone10);
		// bottone11 and bottone12 are not looked up. bottone13 is bound here and later takes index
		// 10.
		bottoneSenzaImp =(Button )findViewById(R.id.bottone13);
		
	
		bottoneCmRM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("sono qui", "cliccato primo");
				// Index and file name are set separately, so reordering buttons means changing
				// both values on each affected line.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 0).putExtra(RisposteActivity.file, "risposta.txt"));
			}
		});
		
		bottoneConv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 1).putExtra(RisposteActivity.file, "rispostaUno.txt"));

			}
		});
		
		bottoneMoRM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 2 goes with rispostaDue.txt.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 2).putExtra(RisposteActivity.file, "rispostaDue.txt"));

			}
		});
		
		bottoneOrario.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From index 3 the names switch to the risposte prefix. Each string is passed
				// exactly as written.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 3).putExtra(RisposteActivity.file, "risposteTre.txt"));

			}
		});
		
		bottoneParc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 4 goes with risposteQuattro.txt.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 4).putExtra(RisposteActivity.file, "risposteQuattro.txt"));

			}
		});

		bottoneMamm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 5).putExtra(RisposteActivity.file, "risposteCinque.txt"));

			}
		});
		
		bottoneDigiuno .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 6 goes with risposteSei.txt.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 6).putExtra(RisposteActivity.file, "risposteSei.txt"));

			}
		});
		
		bottoneRiAperta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 7).putExtra(RisposteActivity.file, "risposteSette.txt"));

			}
		});
		
		bottoneTic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 8 goes with risposteOtto.txt.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 8).putExtra(RisposteActivity.file, "risposteOtto.txt"));

			}
		});
		
	
		bottoneEse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 9 goes back to the risposta prefix with rispostaNove.txt.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 9).putExtra(RisposteActivity.file, "rispostaNove.txt"));

			}
		});
		
		bottoneSenzaImp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button, bound to bottone13, sends index 10, one past the previous button,
				// together with risposteDodici.txt.
				startActivity(new Intent(DomandeActivity.this, RisposteActivity.class).putExtra(RisposteActivity.indiceInput, 10).putExtra(RisposteActivity.file, "risposteDodici.txt"));

			}
		});

		
	}
	

}
