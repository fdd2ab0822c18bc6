/*
 * Starts the app under Robolectric and prints its launcher list as an outline. The launcher
 * activity is found by resolving the package's MAIN/LAUNCHER intent, not by naming a class, so the
 * test follows the manifest. The list's adapter is then read as a SectionIndexer: a chapter title
 * is printed before the first row of each section, and each row is printed indented below it.
 */
package com.garrirex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric: launches the manifest's launcher activity and prints the
 * chapter titles and category names its list shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// The resolved name comes from the manifest, so the cast to an Activity class is
		// unchecked.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		ListAdapter list = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		SectionIndexer sections = (SectionIndexer) list;
		for (int i = 0; i < list.getCount(); i++) {
			int section = sections.getSectionForPosition(i);
			// A row starts its section only when getPositionForSection returns that row. With
			// counts {3, 4}, titles print before rows 0 and 3.
			if (sections.getPositionForSection(section) == i) {
				System.out.println(sections.getSections()[section]);
			}
			System.out.println("    " + list.getItem(i));
		}
	}
}
