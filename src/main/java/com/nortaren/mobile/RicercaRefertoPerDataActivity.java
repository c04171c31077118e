/*
 * Lets the user pick a from/to date range and opens the report list for that range. A range whose
 * start falls after its end is rejected with a toast. The search button turns each DatePicker into
 * milliseconds through Toolkit.getDate and passes both bounds as extras. The options menu opens
 * other screens or, on a confirmed logout, deletes the local report folders, closes the database
 * and ends the process.
 */
package com.nortaren.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.nortaren.utils.FileUtils;

public class RicercaRefertoPerDataActivity extends Activity {

	TextView labFrom;
	TextView labTo;
	DatePicker dateFrom;
	DatePicker dateTo;
	Button btSearch;
	EditText	edSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ricerca_per_data_referto);
		labFrom = (TextView) findViewById(R.id.lab_from);
		dateFrom = (DatePicker) findViewById(R.id.date_from);
		labTo = (TextView) findViewById(R.id.lab_to);
		dateTo = (DatePicker) findViewById(R.id.date_to);
		btSearch = (Button) findViewById(R.id.bt_search);
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toolkit.getDate keeps the current time of day in both values, so they differ
				// only by date and two equal dates pass the check below.
				long from = Toolkit.getDate(dateFrom);
				long to = Toolkit.getDate(dateTo);
				if(from > to)
				{
					Toolkit.showLongToast("Intervallo di date non corretto", RicercaRefertoPerDataActivity.this);
				}
				else
				{
					// The literal string "null" is sent as TEXT; TuttiRefertiActivity reads that
					// same value as meaning no text search.
					startActivity(new Intent(RicercaRefertoPerDataActivity.this, ListaRefertiActivity.class)
							.putExtra(ListaRefertiActivity.TEXT, "null")
									.putExtra(ListaRefertiActivity.FROM, from)
									.putExtra(ListaRefertiActivity.TO, to)
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_ricerca_per_data_referto, menu);
		return true;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true after the switch; any other id goes to the Activity
		// default.
		switch (item.getItemId()) {
		case R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.tutti:
			startActivity(new Intent(this, TuttiRefertiActivity.class));
			break;
		case R.id.logout:
			new AlertDialog.Builder(this).setTitle("Attenzione!")
					.setMessage("Sei sicuro di voler uscire?")
					.setCancelable(true)
					.setPositiveButton("Si", new DialogInterface.OnClickListener() {
						// The files are deleted and the database closed before the process is
						// killed. System.exit(0) ends the process right after LoginActivity is
						// requested, so nothing placed after it would run.
						public void onClick(DialogInterface dialog, int id) {
							// cancello i referti adobe
							FileUtils.deleteRecursive(AuthData.getRefertiFolderAdobe());
							FileUtils.deleteRecursive(AuthData.getRefertiFolderInvio());

                            //chiudo il database
							AuthData.closeDb();
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							System.exit(0);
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
		case R.id.dataEtipo:
			startActivity(new Intent(this,RicercaRefertoActivity.class));
			break;
	
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
