package com.nortaren.mobile;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nortaren.beans.Paziente;
import com.nortaren.mobile.db.PazienteDB;

import java.util.ArrayList;

/**
 * List adapter of the login screen: one group with the stored patients, followed by a patient with
 * id 0, the entry for a new patient. AuthData.setContext must run first.
 */
public class AdapterLogin extends BaseExpandableListAdapter {

	private ArrayList<Paziente> pazienti = new ArrayList<Paziente>();
	private LayoutInflater inflater;

	public AdapterLogin(Context context) {
		inflater = LayoutInflater.from(context);
		carica();
	}

	private void carica() {
		pazienti.clear();
		Cursor c = PazienteDB.getAllPazienti(AuthData.getDb());
		if (c.moveToFirst()) {
			do {
				pazienti.add(PazienteDB.fromCursor(c));
			} while (c.moveToNext());
		}
		c.close();
		// id 0: the entry for a new patient
		pazienti.add(new Paziente());
	}

	/**
	 * Reloads the patients from the database and refreshes the list.
	 */
	public void refresh() {
		carica();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int i) {
		return pazienti.size();
	}

	@Override
	public Object getGroup(int i) {
		return "Pazienti (" + (pazienti.size() - 1) + ")";
	}

	@Override
	public Object getChild(int i, int j) {
		return pazienti.get(j);
	}

	@Override
	public long getGroupId(int i) {
		return i;
	}

	@Override
	public long getChildId(int i, int j) {
		return pazienti.get(j).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.login_parent, viewGroup, false);
		}
		TextView textView = (TextView) view.findViewById(R.id.list_item_text_view);
		textView.setText(getGroup(i).toString());
		return view;
	}

	@Override
	public View getChildView(int i, int j, boolean isLastChild, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.login_child, viewGroup, false);
		}
		Paziente paziente = pazienti.get(j);
		TextView textView = (TextView) view.findViewById(R.id.list_item_text_child);
		textView.setText(paziente.getId() == 0 ? "Nuovo paziente" : paziente.getNome());
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int j) {
		return true;
	}
}
