/*
 * Edits a single text note received in the NOTE extra and hands it back to the caller as the
 * activity result. On start the incoming text fills the editor unless it equals the placeholder
 * string "(Nessun appunto)". The save button returns the edited text, or the placeholder when it
 * is empty. The delete menu item returns the placeholder after the user confirms. Both paths set
 * RESULT_OK and finish.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class NoteActivity extends Activity
{
	public static final String NOTE = "NOTE";
	
	String noteOld;
	String noteNew;
	Button buttonSave;
	
	private EditText note ;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_2);
		note = (EditText)findViewById(R.id.ed_note);
		// The caller must supply the NOTE extra, because equals is called on it directly. Skipping
		// the placeholder keeps the editor empty, so it is not saved back as real text.
		if(!getIntent().getStringExtra(NOTE).equals("(Nessun appunto)"))
			note.setText(getIntent().getStringExtra(NOTE));
		
		buttonSave = (Button)findViewById(R.id.salva);
		buttonSave.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				noteNew = note.getText().toString();
				// An empty note is returned as the placeholder, so the caller never receives an
				// empty string.
				if(noteNew.isEmpty())
					noteNew = "(Nessun appunto)";
				setResult(RESULT_OK,
						new Intent()
					    .putExtra(NOTE, noteNew));
				finish();
			
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_note, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId())
		{
			case R.id.menu_delete_note:
			AlertDialog.Builder elimina = new AlertDialog.Builder(this);
	        elimina.setTitle("Elimina");
	        elimina.setIcon(R.drawable.elimina_referto);
	        // The dialog cannot be cancelled, so the user must choose either Si or No.
	        elimina.setMessage("Vuoi eliminare gli appunti?")
	        .setCancelable(false)
	        .setPositiveButton("Si",new DialogInterface.OnClickListener() 
	        {
	        	public void onClick(DialogInterface dialog, int id)
	        	{
	        		dialog.dismiss();	        		
	        		// Deleting returns the same placeholder as saving an empty note.
	        		noteNew = "(Nessun appunto)";
	        		setResult(RESULT_OK,
							new Intent()
						    .putExtra(NOTE, noteNew));
	        		finish(); 
	        	}
	 		 });

	 		 elimina.setNegativeButton("No",new DialogInterface.OnClickListener() 
	 		 {
	 			public void onClick(DialogInterface dialog, int id) 
	 			{
	 				// No only closes the dialog; the activity stays open and the note is
	 				// unchanged.
	 				dialog.dismiss();
	 			}
	 		 });

	 		 elimina.create();
	 		 elimina.show();
			 return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
