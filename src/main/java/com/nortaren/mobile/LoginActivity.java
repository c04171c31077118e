/*
 * Entry screen: it logs out any current patient, loads the configuration and lists patients in an
 * expandable list backed by AdapterLogin. Clicking a child with id 0 opens PazienteActivity to
 * create a patient. Any other child becomes the current patient in AuthData and opens
 * PasswordActivity. The menu can exit the app after closing the database, or empty the patient or
 * report tables.
 */
package com.nortaren.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.nortaren.beans.Paziente;
import com.nortaren.mobile.db.PazienteDB;
import com.nortaren.mobile.db.RefertoDB;

public class LoginActivity extends Activity {

	private ExpandableListView mExpandableList;
	private AdapterLogin adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Log.d("login", "onCreate");		
		AuthData.setContext(this);
		// Runs on every creation, so coming back to this screen drops the current patient.
		AuthData.doLogout();
		Toolkit.openConfiguration(this);
		mExpandableList = (ExpandableListView) findViewById(R.id.expandable_list);
		adapter = new AdapterLogin(this);
		mExpandableList.setAdapter(adapter);
		mExpandableList
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						Log.d("groupPosition", String.valueOf(groupPosition));
						Log.d("childPosition", String.valueOf(childPosition));
						Paziente paziente = (Paziente)adapter.getChild(groupPosition, childPosition);
						try {
							// Id 0 is treated as the new-patient entry and is passed on to the
							// creation screen.
							if (paziente.getId() == 0) {
								Log.d("login", "nuovo paziente");								
								startActivity(new Intent(LoginActivity.this,
										PazienteActivity.class).putExtra(PazienteActivity.PAZIENTE,
												paziente).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								} else {
								Log.d("sto inviando la mail", "uff");
								Log.d("login", "paziente " + paziente);									
								AuthData.setPaziente(paziente);
								startActivity(new Intent(LoginActivity.this,
										PasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								}
							} catch (Error e) {			 
								Toolkit.erroreGenerale(LoginActivity.this);
							}
						
						// Returning false leaves the click to the list's default handling.
						return false;
					}
				});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_login, menu);
	    // Two menu resources are inflated into the same menu.
	    inflater.inflate(R.menu.standard, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean res = true;
	    switch (item.getItemId()) {
	    case R.id.exit:
	        AuthData.closeDb();            
	        // The database is closed before System.exit ends the process.
	        System.exit(0);
	        break;
	    case R.id.empty_paz:
	        PazienteDB.deleteAllPazienti(AuthData.getDb());
	        // Refreshes the adapter so the emptied patient list shows at once.
	        adapter.refresh();
	        break;
	    case R.id.empty_ref:
	        RefertoDB.deleteAllReferti(AuthData.getDb(), 0);
	        break;
	    default:
	        // Items not handled here go to Toolkit's shared handler first, then to the framework.
	        if (!Toolkit.onOptionsItemSelected(item, this))
	            res = super.onOptionsItemSelected(item);
	        
	    }
	    return res;
	}

}
