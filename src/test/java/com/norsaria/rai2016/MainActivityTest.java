/*
 * Checks that the home list shows one "folder year" row per album and that tapping a row starts
 * ListDisplay with that album's folder and year as extras.
 */
package com.norsaria.rai2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsTheAlbumsAndOpensTheOneTapped() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		ListView albums = home.findViewById(R.id.albums);
		// Two albums come from the resource arrays; row 1 joins "chaabi" and "2015" with a space.
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("chaabi 2015", albums.getAdapter().getItem(1));

		// Clicking position 1 with no view still reaches the item-click listener.
		albums.performItemClick(null, 1, 1);

		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(ListDisplay.class.getName(), started.getComponent().getClassName());
		assertEquals("chaabi", started.getStringExtra("dossier"));
		assertEquals("2015", started.getStringExtra("year"));
	}
}
