/*
 * Builds the home list from two parallel string-array resources, showing each album as its folder
 * and year joined by a space. Tapping an album starts ListDisplay with that album's folder and
 * year as the "dossier" and "year" extras.
 */
package com.norsaria.rai2016;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// Ecran d'accueil : la liste des albums, chacun ouvert dans ListDisplay
public class MainActivity extends Activity {

	/**
	 * Kept as fields so the click listener can map a tapped position back to the raw folder and
	 * year; positions line up because albums is filled in the same index order.
	 */
	String[] dossiers, years;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		dossiers = getResources().getStringArray(R.array.dossiers);
		years = getResources().getStringArray(R.array.years);
		// Sized by dossiers, so years needs at least as many entries, or the loop throws
		// ArrayIndexOutOfBoundsException.
		String[] albums = new String[dossiers.length];
		for (int i = 0; i < dossiers.length; i++) {
			albums[i] = dossiers[i] + " " + years[i];
		}
		ListView listView = findViewById(R.id.albums);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, albums));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this, ListDisplay.class);
				intent.putExtra("dossier", dossiers[position]);
				intent.putExtra("year", years[position]);
				startActivity(intent);
			}
		});
	}
}
