/*
 * Screen that takes a free-text query and a from/to date range and passes them to
 * ListaRefertiActivity as intent extras. Ranges whose start date is after the end date are
 * rejected with a toast. The options menu opens the full report list or the home screen. Logout
 * deletes two report folders taken from AuthData and returns to LoginActivity, but only after the
 * user confirms. All menu navigation combines SINGLE_TOP with CLEAR_TOP, so an existing instance
 * is reused and any activities above it are finished.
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

public class RicercaRefertoActivity extends Activity
{

	EditText edSearch;
	TextView labFrom;
	TextView labTo;
	Button btSearch;
	DatePicker dateFrom;
	DatePicker dateTo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ricerca_referto);
		edSearch = (EditText) findViewById(R.id.ed_search);
		btSearch = (Button) findViewById(R.id.bt_search);
		labFrom = (TextView) findViewById(R.id.lab_from);
		dateFrom = (DatePicker) findViewById(R.id.date_from);
		labTo = (TextView) findViewById(R.id.lab_to);
		dateTo = (DatePicker) findViewById(R.id.date_to);

		btSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				long from = Toolkit.getDate(dateFrom);
				long to = Toolkit.getDate(dateTo);
				// Equal dates pass this check, so a single-day range such as from == to is
				// accepted.
				if (from > to)
				{
					Toolkit.showLongToast("Intervallo di date non corretto", RicercaRefertoActivity.this);
				} else
				{
					// The query text may be empty; SINGLE_TOP alone reuses the list screen only
					// when it is already at the top of the stack.
					startActivity(new Intent(RicercaRefertoActivity.this, ListaRefertiActivity.class)
							.putExtra(ListaRefertiActivity.TEXT, edSearch.getText().toString())
							.putExtra(ListaRefertiActivity.FROM, from).putExtra(ListaRefertiActivity.TO, to)
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ricerca_referto, menu);
		return true;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Starts as true, meaning the item was handled; only the default branch takes its result
		// from the superclass.
		boolean ret = true;
		switch (item.getItemId())
		{
		case R.id.tutti:
			startActivity(new Intent(RicercaRefertoActivity.this, TuttiRefertiActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.home:
			startActivity(new Intent(RicercaRefertoActivity.this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;
		case R.id.logout:
			// The logout work runs only in the positive callback; because the dialog is
			// cancelable, pressing back closes it without logging out.
			new AlertDialog.Builder(this).setTitle("Attenzione!").setMessage("Sei sicuro di voler uscire?")
					.setCancelable(true).setPositiveButton("Si", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// The folders are deleted before LoginActivity starts, so their files are gone
					// by the time the login screen appears.
					FileUtils.deleteRecursive(AuthData.getRefertiFolderAdobe());
					FileUtils.deleteRecursive(AuthData.getRefertiFolderInvio());
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}).setNegativeButton("No", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}

			}).create().show();

			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

}
