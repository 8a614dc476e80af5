package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import entities.Chanson;

import java.util.List;

/**
 * Shows each song of an album as a row of the given layout, by its title.
 */
public class ListAdapter extends ArrayAdapter<Chanson> {

	/**
	 * resource must be a layout whose root is a TextView, since getView casts the row to one.
	 */
	public ListAdapter(Context context, int resource, List<Chanson> chansons) {
		super(context, resource, chansons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates or recycles the row. It throws if the layout root is not a
		// TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		// This replaces the toString text that ArrayAdapter puts in the row.
		row.setText(getItem(position).getTitre());
		return row;
	}
}
