/*
 * Renders the playlist index rows built by PlaylistIndexActivity.populate_list, each a map holding
 * "playlist_index_name" and "playlist_index_total". Only row 0, the scratch list, shows a save
 * button, which asks for a name, renames all "_NEW_PLAYLIST" rows to it through the activity's
 * playlist_db and calls populate_list to redraw.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistIndexBaseAdapter extends BaseAdapter{

	private LayoutInflater myInflater;
	private ArrayList<HashMap<String, String>> list = null;
	PlaylistIndexActivity context;

	public PlaylistIndexBaseAdapter(PlaylistIndexActivity context, ArrayList<HashMap<String, String>> list){
		this.myInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows keep their old layout params, so the icon size and the save button width are
	 * set again on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewTag viewTag;

		// General ListView optimization code.
		if (convertView == null) {
			convertView = myInflater.inflate(
					R.layout.custom_row_table_playlist_index, null);

			viewTag = new ViewTag(
					(TextView) convertView
					.findViewById(R.id.textView_playlist_index_name),
					(TextView) convertView
					.findViewById(R.id.textView_playlist_index_total),
					(ImageView) convertView
					.findViewById(R.id.imageView_playlist_icon),
					(ImageButton) convertView
					.findViewById(R.id.imageButton_save_playlist));

			convertView.setTag(viewTag);

		} else {
			viewTag = (ViewTag) convertView.getTag();
		}
		viewTag.name.setText(list.get(position).get("playlist_index_name"));
		viewTag.total.setText(list.get(position).get("playlist_index_total"));

		viewTag.icon.getLayoutParams().width = context.dp_to_pixel(40);
		viewTag.icon.getLayoutParams().height = context.dp_to_pixel(40);

		viewTag.save.getLayoutParams().height = context.dp_to_pixel(40);
		// The save button gets a 40 dp width only on the scratch row at position 0; every other
		// row hides it by setting its width to 0.
		if(position == 0){
			viewTag.save.getLayoutParams().width = context.dp_to_pixel(40);
			viewTag.save.setOnClickListener(new ImageButton_save());
		}
		else{
			viewTag.save.getLayoutParams().width = 0;
		}
		
		// Avoid the imagebutton stealing the listview focus
		viewTag.save.setFocusable(false);
		
		return convertView;
	}

	//Pass user data to viewTag.
	public class ViewTag {
		TextView name;
		TextView total;
		ImageView icon;
		ImageButton save;

		public ViewTag(TextView text_name, TextView text_total, ImageView icon, ImageButton save) {
			this.name = text_name;
			this.total = text_total;
			this.icon = icon;
			this.save = save;
		}
	}
	
	/**
	 * Saves the scratch list under a new name by renaming its rows; the prompt starts filled with
	 * "playlist".
	 */
	class ImageButton_save implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			LayoutInflater inflater2 = LayoutInflater.from(context);
			final View dialog_view = inflater2.inflate(R.layout.dialog_rename, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Rename");
			builder.setMessage("Please rename the playlist");
			builder.setView(dialog_view);

			final AlertDialog dialog_rename = builder.create();
			dialog_rename.show();

			Button button_rename_ok = (Button)dialog_rename.findViewById(R.id.button_rename_ok);	
			Button button_rename_cancel = (Button)dialog_rename.findViewById(R.id.button_rename_cancel);
			final EditText text_rename_name = (EditText)dialog_rename.findViewById(R.id.editText_rename_name);
			text_rename_name.setText("playlist");
			
			button_rename_ok.setOnClickListener(new Button.OnClickListener(){												
				@Override
				public void onClick(View v) {
					//Rename
					String new_item_name = text_rename_name.getText().toString();					
					dialog_rename.dismiss();

					SQLiteDatabase db_write = context.playlist_db.getWritableDatabase();
					// Moves every "_NEW_PLAYLIST" row to the typed name, which empties the scratch
					// list; populate_list then shows the scratch list with 0 hymns and the new
					// name as its own row, or merged into an existing playlist of that name.
					db_write.execSQL("UPDATE Playlist SET _NAME = ? " +
							"WHERE _NAME = '_NEW_PLAYLIST';", new Object[]{new_item_name});
					db_write.close();
					context.populate_list();
				}
			});

			button_rename_cancel.setOnClickListener(new Button.OnClickListener(){		
				@Override
				public void onClick(View v) {
					dialog_rename.dismiss();
				}
			});
		}
	}

}
