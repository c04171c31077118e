/*
 * Backs a two-group expandable list of reports: group 0 lists reports offered online that are not
 * yet in the local database, and group 1 lists the highlighted ones. The constructor loads the
 * current patient's stored reports from the database. When a network is active, it then decrypts
 * the patient's report password and starts a ConnectionThread with this adapter as its listener.
 * The listener callbacks fill the online list or put a status text in the result field, which the
 * online group's header shows, and each redraws the list through notifyDataSetChanged. A child
 * click opens RefertoActivity for the chosen report.
 */
package com.nortaren.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nortaren.beans.Paziente;
import com.nortaren.beans.Referto;
import com.nortaren.mobile.db.RefertoDB;
import com.nortaren.utils.Crittografia;
import com.nortaren.utils.FileUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterMain extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener,
		ConnectionThread.ConnectionListener {
	
	/**
	 * Group positions; getGroupCount returns 2 to match these two indices, and every switch on a
	 * group position below uses them.
	 */
	public static final int IDX_REFERTI_ONLINE = 0;
	public static final int IDX_REFERTI_EVIDENTI = IDX_REFERTI_ONLINE + 1;
	
	/**
	 * Every report stored locally for the patient; besides being filled here, it is used to test
	 * whether an incoming online report is already saved.
	 */
	private ArrayList<Referto> refertiDb;
	/**
	 * Highlighted reports: filled at construction from the stored ones whose isEvidenziato is set,
	 * then changed by toggleEvidenzia.
	 */
	private ArrayList<Referto> refertiEvidenziati;
	/**
	 * Reports received online that are not in refertiDb; setSalvato removes them one at a time.
	 */
	private ArrayList<Referto> refertiOnline;
	private LayoutInflater inflater;
	private Context context;
	private static Configuration configuration;
	/**
	 * Report password decrypted in the constructor and handed to the ConnectionThread; it stays
	 * null if decryption throws.
	 */
	String pswd;
	/**
	 * Status text shown in parentheses in the online group's header: a count written as a string,
	 * or a loading or error message.
	 */
	String result;
	
	private void mockupOnline(){
		Referto referto= new Referto();
		referto.setData("13/02/2013");
		referto.setTipo("RX TORACE");
		referto.setUrl("https://reports.lab.example/refertipdfbasedir/003/201210/003_20121000907_0002528162.PDF");
		referto.setIdPaziente(AuthData.getPaziente().getId());
		referto.setNote("(Nessun appunto)");
		referto.setOnline(!refertiDb.contains(referto));
		if (referto.isOnline()) refertiOnline.add(referto);
		Log.d("REFERTO ONLINE", referto.toString());
	}
	
	private void mockupOffline(){
		
		Referto referto= new Referto();
		referto.setData("12/02/2013");
		referto.setTipo("RX TORACE");
		referto.setUrl("https://reports.lab.example/refertipdfbasedir/003/201210/003_20121000907_0002528162.PDF");
		referto.setIdPaziente(AuthData.getPaziente().getId());
		referto.setNote("(Nessun appunto)");
		referto.setOnline(!refertiDb.contains(referto));
		if (referto.isOnline()) refertiOnline.add(referto);
		Log.d("REFERTO ONLINE", referto.toString());
		
		referto= new Referto();
		referto.setData("12/02/2013");
		referto.setTipo("TC TORACE");
		referto.setUrl("https://reports.lab.example/refertipdfbasedir/003/201210/003_20121000907_0002528163.PDF");
		referto.setIdPaziente(AuthData.getPaziente().getId());
		referto.setNote("(Nessun appunto)");
		referto.setOnline(!refertiDb.contains(referto));
		if (referto.isOnline()) refertiOnline.add(referto);
		Log.d("REFERTO ONLINE", referto.toString());
		
		referto= new Referto();
		referto.setData("12/02/2013");
		referto.setTipo("Esami di laboratorio");
		referto.setUrl("https://reports.lab.example/refertipdfbasedir/003/201210/003_20121000910_0002528169.PDF");
		referto.setIdPaziente(AuthData.getPaziente().getId());
		referto.setNote("(Nessun appunto)");
		referto.setOnline(!refertiDb.contains(referto));
		if (referto.isOnline()) refertiOnline.add(referto);
		Log.d("REFERTO ONLINE", referto.toString());
		
		result=String.valueOf(refertiOnline.size());
	}

	/**
	 * Needs AuthData to already hold a patient, because its id is read below without a null check.
	 */
	public AdapterMain(Context context){
		this.context= context;
		refertiDb = new ArrayList<Referto>();
		refertiEvidenziati = new ArrayList<Referto>();
		refertiOnline = new ArrayList<Referto>();
		inflater = LayoutInflater.from(context);
		// Set before getDb and isOnline below, which both use the stored context.
		AuthData.setContext(context);
		Log.d("adapter", "db=" + AuthData.getDb());
		Log.d("adapter", "paziente=" + AuthData.getPaziente());
		Log.d("adapter", "paziente id=" + AuthData.getPaziente().getId());
		
		// leggo i referti nel db locale
		Cursor c = RefertoDB.getReferti(AuthData.getDb(), AuthData.getPaziente().getId());
		// An empty cursor skips the loop and leaves both lists empty; the cursor is closed in
		// either case.
		if (c.moveToFirst()){
			do{
				Referto referto= RefertoDB.fromCursor(c);
				Log.d("REFERTO DB", referto.toString());
				refertiDb.add(referto);
				// se sono evidenziati li inserisco nella lista apposita
				if (referto.isEvidenziato()) refertiEvidenziati.add(referto);
			}while(c.moveToNext());
		}
		c.close();
		
			// Without a network no thread is started, so the online group stays empty and its
			// header shows the error text.
			if (AuthData.isOnline()){
				
				try {
					// Any crypto failure here is only printed, and execution goes on to start the
					// thread.
					Crittografia crypto = new Crittografia(Paziente.PASSWORD);
					pswd = crypto.decrypt(AuthData.getPaziente().getPasswordReferti());
				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				}
	
				//se sono online verifico in tempo reale, prima di connettermi, se ci sono nuovi referti
				result="In scaricamento...";
				Toolkit.showLongToast("Attendere....", context);
				ConnectionThread thread= new ConnectionThread(context);
				thread.setPassword(pswd);
				// This adapter receives the thread's outcome through the ConnectionListener
				// callbacks at the end of the class.
				thread.setListener(this);
				thread.execute();
			}
			else result="Errore di connessione";
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int i) {
		int count;
		// An unknown position counts as 0 children, so the list shows no rows for it.
		switch(i){
		case IDX_REFERTI_ONLINE:
			count= refertiOnline.size();
			break;
		case IDX_REFERTI_EVIDENTI:
			count= refertiEvidenziati.size();
			break;
			default:
				count= 0;
				break;
		}
		return count;
	}

	@Override
	public Object getGroup(int i) {
		String title;
		switch(i){
		case IDX_REFERTI_ONLINE:
			// E.g. with 3 new reports result is "3" and the title reads "Referti online (3)".
			title="Referti online (" + result +")";
			break;
		case IDX_REFERTI_EVIDENTI:
			title="Referti in evidenza (" + refertiEvidenziati.size()+")";
			break;
			default:
				title="";
				break;
		}
		return title;
	}

	@Override
	public Object getChild(int i, int j) {
		Object obj;
		// j must be below the size of the chosen list, since ArrayList.get throws otherwise.
		switch(i){
		case IDX_REFERTI_ONLINE:
			obj= refertiOnline.get(j);
			break;
		case IDX_REFERTI_EVIDENTI:
			obj= refertiEvidenziati.get(j);
			break;
			default:
				obj= "";
				break;
		}
		return obj;
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int j) {
		return j;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int i, boolean isExpanded, View view,
			ViewGroup viewGroup) {
		// A recycled view is reused, and the text is set on every call so the view never keeps an
		// old title.
		if (view==null){
			view= inflater.inflate(R.layout.main_parent, viewGroup, false);
		}
		TextView textView= (TextView) view.findViewById(R.id.list_item_text_view);
		textView.setText(getGroup(i).toString());
		return view;
	}

	@Override
	public View getChildView(int i, int j, boolean isLastChild, View view,
			ViewGroup viewGroup) {
		if (view==null){
			view= inflater.inflate(R.layout.main_child, viewGroup, false);
		}
		// The row text is whatever Referto.toString returns.
		TextView textView= (TextView) view.findViewById(R.id.list_item_text_child);
		textView.setText(getChild(i,j).toString());
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		return true;
	}
	
	/**
	 * Matches by Referto.equals: it removes the first equal entry, or appends ref when none is
	 * found, and redraws in both cases.
	 */
	public void toggleEvidenzia(Referto ref){
		// cerco nella lista tra quelli evidenziati
		for (Referto referto: refertiEvidenziati){
			// se lo trovo lo rimuovo dall'elenco dei referti evidenziati
			if (referto.equals(ref)){
				refertiEvidenziati.remove(referto);
				notifyDataSetChanged();
				// Returning right after the removal ends the for-each, which would otherwise keep
				// iterating over a list it has just changed.
				return;
			}
		}
		// se non lo trovo lo aggiungo ai referti da evidenziare
		refertiEvidenziati.add(ref);
		notifyDataSetChanged();
	}
	/**
	 * Shows a dialog that can only be closed with its button, then prints the stack trace.
	 */
	private void error(Exception ex){
		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setTitle("Problemi di connessione ");
		builder.setIcon(R.drawable.icona_informazioni_tra);
		builder.setMessage("Se il problema persiste verificare la copertura di rete o riprovare piu' tardi....");
		builder.setCancelable(false);
		builder.setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
		ex.printStackTrace();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Referto referto;
		boolean consumed= true;
		// Both groups open RefertoActivity with the report as the REFERTO extra; the highlighted
		// group also passes its caller name and SINGLE_TOP, so an instance already on top is
		// reused.
		switch (groupPosition){
		case IDX_REFERTI_ONLINE:
			referto=(Referto) getChild(groupPosition, childPosition);
			context.startActivity(new Intent(context, RefertoActivity.class).putExtra("REFERTO", referto));
			break;
		case IDX_REFERTI_EVIDENTI:
			referto=(Referto) getChild(groupPosition, childPosition);
			context.startActivity(new Intent(context, RefertoActivity.class).
					putExtra("REFERTO", referto).
					putExtra("classeChiamante","MainActivity").
					addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			break;
			default:
				// Returning false lets the list handle clicks in any other group itself.
				consumed= false;
				break;
		}
		return consumed;
	}

	/**
	 * Removes referto from the online group by equals and recomputes the header count, e.g. "3"
	 * becomes "2"; a report not in the list leaves the count as it is.
	 */
	public void setSalvato(Referto referto) {
		refertiOnline.remove(referto);
		result=String.valueOf(refertiOnline.size());
		notifyDataSetChanged();
	}

	/**
	 * A dialog that cannot be cancelled and has two exits: Esci deletes the external report
	 * folder, closes the shared database and ends the process, while Servizi offline starts
	 * MainActivity.
	 */
	public void Alert(String titolo,String messaggio) {
			
		
		// Alert di errore (popup).
		AlertDialog.Builder miaAlert= new AlertDialog.Builder(context);
		miaAlert.setTitle(titolo);
		miaAlert.setMessage(messaggio)
		
		.setIcon(R.drawable.icona_informazioni_tra)
		.setCancelable(false)
		.setPositiveButton(
				"Esci",
				new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int id) {
						// The folder is deleted and the database closed before System.exit,
						// because nothing runs after the process ends.
						FileUtils.deleteRecursive(AuthData.getRefertiFolderAdobe());
						AuthData.closeDb();
						System.exit(0);
					}
				}
		)
		.setNegativeButton(
				"Servizi offline",
				new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int id) {
						context.startActivity(new Intent(context, MainActivity.class));
					}
				}
		);
		miaAlert.create().show();
		
	}
	
	@Override
	public void onPasswordErrata() {
		// Alert di errore (popup).
				AlertDialog.Builder miaAlert= new AlertDialog.Builder(context);
				// Offers three choices: fix the password in the app (PazienteActivity with the
				// current patient), fix it on the website (DocWebActivity), or do it later.
				miaAlert.setTitle("Errore password o username");
				miaAlert.setIcon(R.drawable.icona_informazioni_tra);
				miaAlert.setMessage("La password per scaricare i referti online (sul sito) e per accedere all'applicativo sono diverse. " +
						"Vi ricordiamo che ogni volta che cambiate password bisogna cambiarla sia sul sito che sull'applicativo.")
				.setCancelable(false)
				.setPositiveButton(
						"Modifica applicativo",
						new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();								
								// CLEAR_TOP together with SINGLE_TOP brings back an existing
								// PazienteActivity, removing the activities above it, instead of
								// stacking a new one.
								context.startActivity(new Intent (context,PazienteActivity.class).
										putExtra(PazienteActivity.PAZIENTE, AuthData.getPaziente()).
										addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).
										addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								
							}
						}
				)
				.setNeutralButton(
						"Modifica sul sito",
						new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								context.startActivity(new Intent (context,DocWebActivity.class).
									putExtra(DocWebActivity.URL, "https://www.lab.example/portale/Default.aspx?ids=3").
								addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).
								addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
							}
						}
				)				
				.setNegativeButton(
						"Modifica dopo",
						new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Only this choice changes the header; the other two buttons leave
								// result as it was.
								result="Errore password o username";
								notifyDataSetChanged();
							}
						}
				);
				miaAlert.create().show();
				notifyDataSetChanged();
		
	}

	@Override
	public void onNessunReferto() {
		Log.d("sono nella funzione on ùNessuno", "ciaooooooooooooooooooooo");
		// Zero online reports; the list contents are left untouched.
		result="0";
		Log.d("sono nella funzione onNessunReferto il context è:", String.valueOf(context));
		
		AlertDialog.Builder miaAlert= new AlertDialog.Builder(context);
		miaAlert.setTitle("Nessun referto da scaricare");
		miaAlert.setIcon(R.drawable.icona_informazioni_tra);
		miaAlert.setMessage("Se il referto non risulta online allora:" +
				"\n -manca l'impegnativa (ticket/esente)" +
				"\n -ancora in lavorazione" +
				"\n -con saldo attivo" +
				"\n -sono trascorsi i giorni previsti dalla legge per la 'pubblicazione' online di dati sensibili" +
				"\n -sono stati già tutti da Lei scaricati" +
				"\n -non ci sono referti da scaricare ") 
		.setCancelable(false)
		.setPositiveButton(
				"Ok",
				new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
								
					}
				}
		); 
		miaAlert.create().show();
				notifyDataSetChanged();
	}

	@Override
	public void onArrayDisponibile(JSONArray array) throws JSONException {
		Log.d("sono nella funzione on Arrayyyyyyyyy", "ciaooooooooooooooooooooo");
		// per ogni elemento dell'array costruisco il Referto e lo salvo
		for (int a=0;a<array.length();a+=4){
			Referto referto= new Referto();
			referto.setData((String) array.get(a+1));
			referto.setTipo((String) array.get(a+2));
			referto.setUrl((String) array.get(a+3));
			referto.setNome(referto.getNomeFileDefault());
			referto.setIdPaziente(AuthData.getPaziente().getId());
			referto.setNote("(Nessun appunto)");
			// A report equal to one already in the local database is not added to the online
			// group.
			referto.setOnline(!refertiDb.contains(referto));
			// salvo i referti online nella lista apposita, se non erano già nel database
			if (referto.isOnline()){
				refertiOnline.add(referto);
			}
			Log.d("REFERTO ONLINE", referto.toString());
		}
		// The count covers every online report held so far, including any added before this call.
		result=String.valueOf(refertiOnline.size());
		notifyDataSetChanged();
		}

	@Override
	public void onErrore(Exception e, String msg) {
		result="Errore di connessione";
		// A message from the thread is shown as a toast; without one, the generic dialog appears
		// and the stack trace is printed.
		if (msg != null){
			Toolkit.showLongToast(msg, context);
		} else {
			error(e);
			}
		notifyDataSetChanged();
	}
}
