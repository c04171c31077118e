/*
 * Lists the logged-in patient's reports as one button per report, showing either all of them or
 * those matching a search text. The text comes from the "cerca" extra on start and from the search
 * box afterwards, and both paths rebuild the same table. Tapping a report opens RefertoActivity
 * with that report and the current search text. The menu offers logout, home and the date/type
 * search.
 */
package com.nortaren.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.RefertoDB;
import com.nortaren.utils.FileUtils;

public class TuttiRefertiActivity extends Activity {

	EditText	edSearch;
	Button		btSearch;
	String text;
	/**
	 * Current search text. The literal "null" means no search, and it is what ButtonListener
	 * passes on when no search has been made.
	 */
	String ricerca = "null";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_tutti_referti);
		// A missing extra or the literal "null" shows every report; any other value, even an empty
		// string, runs a search.
		text = getIntent().getStringExtra("cerca");
		// senza testo di ricerca vengono mostrati tutti i referti
		if(text != null && !text.equals("null"))
		{
			ricerca = text;
			visualizzaRicerca(ricerca);
		}
		else
		{
			visualizzaTutti();
		}
		edSearch = (EditText) findViewById(R.id.ed_search);
		btSearch = (Button) findViewById(R.id.bt_search);
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is updated before the empty check, so an empty entry still replaces
				// the earlier search that ButtonListener will pass on.
				ricerca = edSearch.getText().toString();
				Log.d("sono in tutti i referti e text cambiata vale ", ricerca);
				if(ricerca.isEmpty())
				{
					Toolkit.showLongToast("Campo cerca vuoto ",TuttiRefertiActivity.this);
				}
				else
				{
					visualizzaRicerca(ricerca);
				}
			}
		});
	}

	/**
	 * Fetches the patient's reports in descending order through RefertoDB. It clears the table
	 * first so rows never pile up from a previous call, then adds one padded row per cursor row.
	 * An empty cursor only shows a toast, and the cursor is closed after the loop.
	 */
	private void visualizzaTutti() {
		Cursor c = RefertoDB.getAllRefertiDelClienteDesc(AuthData.getDb(), AuthData.getPaziente().getId());
		TableLayout table = (TableLayout) findViewById(R.id.table);
		table.removeAllViews();

		if (c.moveToFirst()) {
			do {
				Referto referto = RefertoDB.fromCursor(c);
				Button button = new Button(this);
				// The long report id is cast to int to serve as the view id.
				button.setId((int) referto.getId());
				button.setText(referto.getData() + "\n" + referto.getTipo());
				button.setMaxLines(3);	
				button.setBackgroundResource(R.layout.bottoni_vuoti);
				// The lab-test type, compared ignoring case, gets the blood icon; every other type
				// gets the diagnostic icon. Both carry the green arrow on the right.
				if(referto.getTipo().equalsIgnoreCase("Esami di laboratorio"))
				{
					button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sanguetra),null, getResources().getDrawable(R.drawable.freccia_verde), null);
				}
				else
				{
					button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.diagnotra),null, getResources().getDrawable(R.drawable.freccia_verde), null);
				}
				button.setOnClickListener(new ButtonListener(referto));
				
				TableRow tableRow = new TableRow(this);
				tableRow.setPadding(0, 4, 0, 0);
				tableRow.addView(button);
				table.addView(tableRow, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT));
			} while (c.moveToNext());
		}
		else
		{
			Toolkit.showLongToast("Non ci sono referti...", TuttiRefertiActivity.this);
		}
		c.close();
	}

	/**
	 * Builds the same rows as visualizzaTutti, but the cursor comes from
	 * RefertoDB.getRefertiRicerca filtered by patient and text.
	 */
	private void visualizzaRicerca(String text) {
		Cursor c = RefertoDB.getRefertiRicerca(AuthData.getDb(), AuthData.getPaziente().getId(),
				text);
		Log.d("sono nella visualizza ricerca per la ricerca di ", text);
		TableLayout table = (TableLayout) findViewById(R.id.table);
		table.removeAllViews();
			
		if (c.moveToFirst()) {
			do {
				Referto referto = RefertoDB.fromCursor(c);
				Button button = new Button(this);
				button.setId((int) referto.getId());
				button.setText(referto.getData() + "\n" + referto.getTipo());
				button.setMaxLines(3);
				button.setBackgroundResource(R.layout.bottoni_vuoti);
				if(referto.getTipo().equalsIgnoreCase("Esami di laboratorio"))
				{
					button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sanguetra),
							null, getResources().getDrawable(R.drawable.freccia_verde), null);
				}
				else
				{
					button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.diagnotra),
							null, getResources().getDrawable(R.drawable.freccia_verde), null);
				}
				button.setOnClickListener(new ButtonListener(referto));

				TableRow tableRow = new TableRow(this);
				tableRow.setPadding(0, 4, 0, 0);
				tableRow.addView(button);
				table.addView(tableRow, new TableLayout.LayoutParams(
								TableLayout.LayoutParams.WRAP_CONTENT,
								TableLayout.LayoutParams.WRAP_CONTENT));
			} while (c.moveToNext());
		}
		else
		{
			Toolkit.showLongToast("Non ci sono referti...", TuttiRefertiActivity.this);
		}
		c.close();
	}

	
	/**
	 * Holds the report for its button. ricerca is read from the outer activity at click time, so
	 * the latest search is sent, not the one current when the row was built.
	 */
	public class ButtonListener implements View.OnClickListener {
		
		Referto referto;
		
		public ButtonListener(Referto referto) {
			this.referto = referto;
		}

		@Override
		public void onClick(View v){
			Log.d("invio cerca",ricerca);
			startActivity(new Intent(TuttiRefertiActivity.this, RefertoActivity.class)
				.putExtra("REFERTO", referto)
				.putExtra("classeChiamante", "TuttiRefertiActivity")
				.putExtra("cerca", ricerca)
				.putExtra("from", Long.MIN_VALUE)
				.putExtra("to", Long.MAX_VALUE)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_ricerca_tutti_referti, menu);
		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three items handled here; for any other item it returns whatever
		// the Activity default returns.
		boolean b = true;
		switch (item.getItemId()) {
		case R.id.logout:
			new AlertDialog.Builder(this).setTitle("Attenzione!")
					.setMessage("Sei sicuro di voler uscire?")
					.setCancelable(true)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// cancello i referti adobe
							FileUtils.deleteRecursive(AuthData.getRefertiFolderAdobe());
							FileUtils.deleteRecursive(AuthData.getRefertiFolderInvio());
							Intent intent  = new Intent(getApplicationContext(), LoginActivity.class);
						    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
			break;	
		case R.id.home:
			startActivity(new Intent(this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		case R.id.dataEtipo:
			// finish() only marks this screen to close, so startActivity below still runs and this
			// list leaves the back stack.
			finish();
			startActivity(new Intent(this, RicercaRefertoActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		default:
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}


	

}
