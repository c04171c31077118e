/*
 * Lists the current patient's reports in a date range, optionally filtered by type, as one button
 * per table row. The search comes from the TEXT, FROM and TO extras, and onCreate reads the whole
 * cursor and closes it. Each button keeps its Referto and opens RefertoActivity, passing the
 * search along so that screen has it. Back returns to RicercaRefertoActivity.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.RefertoDB;

public class ListaRefertiActivity extends Activity {
	String text;
	Cursor c;
	protected static final String CERCA = "cerca";
	protected static final String TEXT = "TEXT";
	protected static final String FROM = "FROM";
	protected static final String TO = "TO";
	long from;
	long to;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lista_referti);
		
		text = getIntent().getStringExtra(TEXT);
		// A missing bound defaults to the extreme long value, so an absent FROM or TO is passed as
		// the widest possible limit.
		from = getIntent().getLongExtra(FROM, Long.MIN_VALUE);
		to = getIntent().getLongExtra(TO, Long.MAX_VALUE);
		
		
		Log.d("testo nullo", text);
		
		// The literal string "null", not a null reference, selects the date-only query; any other
		// text filters by type. The extra must be present, since equals is called on it.
		if (!text.equals("null"))
			c = RefertoDB.getRefertiPerDataETipo( AuthData.getDb(), AuthData
					.getPaziente().getId(), text, Toolkit.getDate(from), Toolkit.getDate(to));
		else
			c = RefertoDB.getRefertiPerData( AuthData.getDb(), AuthData.getPaziente()
					.getId(), Toolkit.getDate(from), Toolkit.getDate(to));
		
		TableLayout table = (TableLayout) findViewById(R.id.table);
		if ( c. moveToFirst()) {
			do {
				Referto referto = RefertoDB.fromCursor(c);
				Button button = new Button(this);
				// The view id is the report id cast to int.
				button.setId((int) referto.getId());
				button.setText(referto.getData() + "\n" + referto.getTipo());
				button.setMaxLines(3);
				button.setBackgroundResource(R.layout.bottoni_vuoti);
				// Lab results get the blood icon and every other type gets the diagnostic icon,
				// both with the green arrow on the right.
				if (referto.getTipo().equalsIgnoreCase("Esami di laboratorio"))
					button.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.sanguetra), null,
							getResources().getDrawable(R.drawable.freccia_verde), null);
				else
					button.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.diagnotra), null,
							getResources().getDrawable(R.drawable.freccia_verde), null);
				button.setOnClickListener(new ButtonListener(referto));
				TableRow tableRow = new TableRow(this);
				tableRow.setPadding(0, 4, 0, 0);
				tableRow.addView(button);
				table.addView(tableRow, new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
			} while (c.moveToNext());
		}
		else
			Toolkit.showLongToast("Non ci sono referti...", this);
		// Closing here is possible because each row's data has already been copied into its
		// Referto.
		c.close();
	}
	
	
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back returns to RicercaRefertoActivity, clearing activities above it. Other keys keep
	    // their usual handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	startActivity(new Intent(this, RicercaRefertoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
	    			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	    	return true;
	    }

	    return super.onKeyDown(keyCode, event);
	  }

	
	
	public class ButtonListener implements  OnClickListener {
		Referto referto;

		public ButtonListener(Referto referto) {
			this.referto = referto;
		}

		@Override
		public void onClick(View v) {
			Log.d("from lista referti", String.valueOf(from));
			Log.d("to lista referti", String.valueOf(to));
			Log.d("txt lista referti", text);
			// The range goes out under lowercase "from" and "to", not the FROM and TO keys read in
			// onCreate.
			startActivity(new Intent(ListaRefertiActivity.this,
					RefertoActivity.class)
					.putExtra("REFERTO", referto)
					.putExtra("classeChiamante", "ListaRefertiActivity")
					.putExtra(CERCA, text)
					.putExtra("from", from)
					.putExtra("to", to)
					);
		}
	}

}
