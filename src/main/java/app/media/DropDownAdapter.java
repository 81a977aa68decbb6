package app.media;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * The media type filter list of the library's drop-down. A click lists that type and closes the
 * drop-down.
 */
public class DropDownAdapter extends BaseAdapter {

	public String[] labels = new String[0];
	private final Activity activity;

	public DropDownAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView label = convertView instanceof TextView ? (TextView) convertView
				: (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		label.setText(labels[position]);
		label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectionListener listener = (SelectionListener) activity;
				listener.onShowContents(typeOf(labels[position]));
				listener.onDropDownClosed();
			}
		});
		return label;
	}

	// The inverse of StorageUtils.getCategoryName: "All" is every type (5) where audio is offered
	// too, and images and videos (0) otherwise.
	private int typeOf(String label) {
		for (int type = 1; type <= 4; type++) {
			if (label.equals(StorageUtils.getCategoryName(type, activity))) {
				return type;
			}
		}
		return Arrays.asList(labels).contains(StorageUtils.getCategoryName(3, activity)) ? 5 : 0;
	}
}
