/*
 * Fills each row of a playlist screen from a list of maps whose "hymn_index" points into the app's
 * hymn arrays, showing the hymn number, the title, a playing marker on app.playlist_cur_position
 * and one action button. Outside download mode the button stores the hymn and row in TjcHymnApp
 * and opens OneHymnActivity. In download mode it offers download or delete, chosen by whether the
 * mp3 exists under app.sd_path. Downloads run on a background thread that posts a status string to
 * handler, which toasts, refreshes context.adapter and closes the progress dialog. The static
 * download_filename carries the chosen file between the click, the thread and the dialog.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistContentBaseAdapter extends BaseAdapter{

	private LayoutInflater myInflater;
	/**
	 * Each entry maps the key "hymn_index" to an index into app.hymn_name, app.midi_name and
	 * app.hymn_content; a row's position in this list is what app.playlist_cur_position refers to.
	 */
	private ArrayList<HashMap<String, Integer>> list = null;
	PlaylistContentActivity context;
	TjcHymnApp app;
	/**
	 * Created anew by each download_mp3 call that has a connection, and dismissed by handler once
	 * the background thread reports back.
	 */
	ProgressDialog pDialog;

	public PlaylistContentBaseAdapter(PlaylistContentActivity context, ArrayList<HashMap<String, Integer>> list){
		this.myInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.app = (TjcHymnApp)context.getApplication();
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
	 * Reuses convertView and its ViewTag when one is given, so every icon, listener and width
	 * below is set on every call, including widths reset to 0; otherwise a recycled row would keep
	 * another row's state.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewTag viewTag;

		// General ListView optimization code.
		if (convertView == null) {
			convertView = myInflater.inflate(
					R.layout.custom_row_table_playlist_content, null);

			viewTag = new ViewTag(
					(TextView) convertView.findViewById(R.id.textView_hymn_num),
					(TextView) convertView.findViewById(R.id.textView_hymn_name),
					(ImageView) convertView.findViewById(R.id.imageView_playing),
					(ImageButton) convertView.findViewById(R.id.imageButton_lyrics));

			convertView.setTag(viewTag);

		} else {
			viewTag = (ViewTag) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		int hymn_index = list.get(position).get("hymn_index");

		// The stored name holds the number and the title separated by underscores, e.g. "12_Title"
		// gives "12" and "Title"; only the first two pieces are shown.
		String[] hymn_name_split = app.hymn_name[hymn_index].split("_");
		viewTag.hymn_num.setText(hymn_name_split[0]);
		viewTag.hymn_name.setText(hymn_name_split[1]);

		// This file check runs on every bind, so the notifyDataSetChanged after a download or a
		// delete flips the button between download and delete.
		if(app.is_download_mode){
			File file_dest = new File(app.sd_path + app.midi_name[hymn_index] + ".mp3");

			// If mp3 file is exist
			if(file_dest.exists()){
				viewTag.lyrics.setImageResource(R.drawable.delete);
				viewTag.lyrics.setOnClickListener(new ImageButton_delete(app.midi_name[hymn_index]));
			}
			else{
				viewTag.lyrics.setImageResource(R.drawable.download);
				viewTag.lyrics.setOnClickListener(new ImageButton_download(app.midi_name[hymn_index]));
			}
		}
		else{
			viewTag.lyrics.setImageResource(R.drawable.next_page);
			viewTag.lyrics.setOnClickListener(new ImageButton_lyrics(hymn_index, position));
		}
		viewTag.lyrics.getLayoutParams().height = context.dp_to_pixel(40);
		viewTag.lyrics.getLayoutParams().width = context.dp_to_pixel(40);

		viewTag.playing.getLayoutParams().height = context.dp_to_pixel(40);
		// Only the current row gets a 40 dp playing icon, which shows playing_pause while the
		// player is playing and playing when it is paused or null; every other row collapses the
		// icon to zero width.
		if(position == app.playlist_cur_position){
			viewTag.playing.getLayoutParams().width = context.dp_to_pixel(40);

			if(app.mediaPlayer != null){
				if(app.mediaPlayer.isPlaying()){
					viewTag.playing.setImageResource(R.drawable.playing_pause);
				}
				else{
					viewTag.playing.setImageResource(R.drawable.playing);
				}
			}
			else{
				viewTag.playing.setImageResource(R.drawable.playing);
			}
		}
		else{
			viewTag.playing.getLayoutParams().width = 0;
		}

		// Avoid the imagebutton stealing the listview focus
		viewTag.lyrics.setFocusable(false);

		return convertView;
	}

	//Pass user data to viewTag.
	public class ViewTag{
		TextView hymn_num;
		TextView hymn_name;
		ImageView playing;
		ImageButton lyrics;

		public ViewTag(TextView num, TextView name, ImageView playing, ImageButton lyrics) {
			this.hymn_num = num;
			this.hymn_name = name;
			this.playing = playing;
			this.lyrics = lyrics;
		}
	}

	//Click the button to start OneHymnActivity
	class ImageButton_lyrics implements View.OnClickListener{
		private int hymn_index;
		private int position;
		ImageButton_lyrics(int hymn_index, int position){
			this.hymn_index = hymn_index;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Stores the chosen hymn, row and section range in app before starting
			// OneHymnActivity; cur_total_section is the hymn_content length minus one, e.g. 4
			// entries give sections 1 to 3.
			app.cur_hymn = hymn_index;
			// The hymn screen's previous and next in playlist mode start from this row.
			app.playlist_cur_position = position;
			app.cur_section = 1;
			app.cur_total_section = app.hymn_content[hymn_index].length - 1;
			app.is_playlist_mode = true;
			Intent intent = new Intent(context, OneHymnActivity.class);
			context.startActivity(intent);
		}
	}

	//Click the button to download mp3 file
	static String download_filename;
	class ImageButton_download implements View.OnClickListener{
		private String file_name;
		ImageButton_download(String file_name){
			this.file_name = file_name;
		}
		@Override
		public void onClick(View v) {
			// Both dialog buttons share one listener; only the positive button starts download_mp3
			// with this row's file name, and the negative one just lets the dialog close.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						download_mp3(file_name);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}          
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("確定下載MP3嗎？").setPositiveButton("確定", dialogClickListener)
			.setNegativeButton("取消", dialogClickListener).show();
		}
	}

	//Click the button to delete mp3 file
	class ImageButton_delete implements View.OnClickListener{
		private String file_name;
		ImageButton_delete(String file_name){
			this.file_name = file_name;
		}
		@Override
		public void onClick(View v) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						// Deletes the name download_filename holds when the user confirms, which
						// this onClick set just before showing the dialog; the refresh then shows
						// the download icon on that row again.
						app.DeleteRecursive(new File(app.sd_path + download_filename + ".mp3"));
						context.adapter.notifyDataSetChanged();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					}          
				}
			};
			download_filename = file_name;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("確定刪除MP3嗎？").setPositiveButton("確定", dialogClickListener)
			.setNegativeButton("取消", dialogClickListener).show();
		}
	}

	/**
	 * Must run on the UI thread, since it builds a dialog and a toast. Without a connection it
	 * only toasts; otherwise it shows a non-cancelable progress dialog, downloads on a new thread
	 * and reports the result through handler.
	 */
	public void download_mp3(final String file_name){
		download_filename = file_name;
		if(!app.haveInternet()) {
			Toast.makeText(context, "無網路連線，請檢查您的網路設定！", Toast.LENGTH_SHORT).show();
		}
		else{
			pDialog = new ProgressDialog(context);
			pDialog.setTitle("請稍候");
			pDialog.setMessage("下載中");
			pDialog.setCancelable(false);
			pDialog.show();

			new Thread() {
				public void run() {
					String msg_str;
					//Download the audio file into a temporary ".download" file
					if(!app.downloadAFile(download_filename + ".mp3", download_filename + ".download"))
						msg_str = "Download_Fail";
					else{
						//Rename the downloaded file to .mp3
						File from = new File(app.sd_path, download_filename + ".download");
						// Writing to a ".download" name first and renaming only after a successful
						// download means the ".mp3" name, which getView treats as already
						// downloaded, appears only for a finished file.
						boolean success = from.renameTo(new File(app.sd_path, download_filename  + ".mp3"));
						if(success)
							msg_str = "Download_Success";
						else
							msg_str = "Moving_File_Fail";
					}

					// The result goes back as a message with what 1 and a string object, which
					// handler compares against "Download_Fail", "Download_Success" and
					// "Moving_File_Fail".
					Message msg = handler.obtainMessage(1, msg_str);
					handler.sendMessage(msg);
				}
			}.start();

		}
	}

	/**
	 * Built with no looper argument, so it handles messages on the thread that created the
	 * adapter, where it can show toasts and refresh views.
	 */
	private Handler handler = new Handler(){		
		public void handleMessage(Message msg){
			String msg_str = (String)msg.obj;

			if(msg_str.equals("Download_Fail"))
				Toast.makeText(context, "下載檔案失敗！", Toast.LENGTH_SHORT).show();
			else if(msg_str.equals("Download_Success")){
				Toast.makeText(context, "MP3下載完成，您可以離線聆聽了！", Toast.LENGTH_SHORT).show();
				context.adapter.notifyDataSetChanged();
			}
			else if(msg_str.equals("Moving_File_Fail"))
				Toast.makeText(context, "標案移動失敗", Toast.LENGTH_SHORT).show();

			// Dismissed for every message, including an unmatched string, because the dialog was
			// made non-cancelable.
			pDialog.dismiss();
		}
	};

}
