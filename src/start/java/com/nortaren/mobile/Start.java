package com.nortaren.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host (Robolectric) launches LoginActivity, the app's launcher, the patient list
 * is opened as a user taps it, and what the screen shows is printed.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ExpandableListView lista = (ExpandableListView) activity.findViewById(R.id.expandable_list);
		lista.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListAdapter adapter = lista.getExpandableListAdapter();
		StringBuilder schermo = new StringBuilder("== " + activity.getTitle() + " ==\n");
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			schermo.append(adapter.getGroup(g)).append('\n');
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				schermo.append("  ").append(((TextView) adapter.getChildView(g, c, false, null, lista)
						.findViewById(R.id.list_item_text_child)).getText()).append('\n');
		}
		System.out.println(schermo);
	}
}
