package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.ixnetro.nt.Global1;

/**
 * A row per font name, each shown in its own typeface. The context is the application.
 */
public class FontListAdapter extends ArrayAdapter<String> {

	public FontListAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, ((Global1) context).fontNames);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setTypeface(((Global1) getContext()).typefaces.get(position));
		return tv;
	}
}
