/*
 * Renders one row per entry of the activity's filtered hymn list and turns each row's trailing
 * image button into a download, delete or add-to-playlist control depending on the app's mode
 * flags. The activity rebuilds this adapter on every search and calls notifyDataSetChanged when a
 * mode flag changes, and getView then reads those flags again. A confirmed download runs on a
 * worker thread that fetches into a ".download" file, renames it to ".mp3" and posts a status
 * string to the handler, which shows a toast, refreshes the rows on success and closes the
 * progress dialog.
 */
package com.calmefen.tjc_hymn_uk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TjcHymnBaseAdapter extends BaseAdapter{

	/**
	 * The same ArrayList object the activity clears and refills in populate_list, so getCount
	 * follows it without copying.
	 */
	private ArrayList<HashMap<String, Integer>> list = null;
	private LayoutInflater myInflater;
	TjcHymnActivity  context;
	TjcHymnApp app;
	ProgressDialog pDialog;
	/**
	 * Static, so every adapter instance shares it; it is written just before a delete dialog opens
	 * or a download starts, and the confirm handler and worker thread read it later.
	 */
	static String download_filename;
	
	public TjcHymnBaseAdapter(TjcHymnActivity context, 
			ArrayList<HashMap<String, Integer>> list) {
		myInflater = LayoutInflater.from(context);
		
		this.list = list;
		this.context = context;
		app = (TjcHymnApp) context.getApplication();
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
	 * Recycled rows keep their child views in a ViewTag, so findViewById runs only when a row is
	 * first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {	
		ViewTag view_tag = null;
		
		// reduce findView effort
		if (convertView==null)
		{
			convertView = myInflater.inflate(R.layout.custom_row_table_hymn, null);
			view_tag = new ViewTag((TextView)convertView.findViewById(R.id.textView_hymn_num),
					(TextView)convertView.findViewById(R.id.textView_hymn_name),
					(ImageButton)convertView.findViewById(R.id.imageButton_download));
			convertView.setTag(view_tag);
		}
		else
		{
			view_tag = (ViewTag)convertView.getTag();
		}
			
		int hymn_index = list.get(position).get("hymn_index");
		// Names are expected as "number_name", e.g. "12_Title" splits into "12" and "Title"; index
		// 1 is read, so a name needs at least one underscore.
		String hymn_name_split[] = app.hymn_name[hymn_index].split("_");
		view_tag.hymn_num.setText(hymn_name_split[0]);
		view_tag.hymn_name.setText(hymn_name_split[1]);
		
		// Download mode is checked first, so it takes precedence if both flags are set; entering
		// add-playlist mode from the menu clears the download flag.
		if (app.is_download_mode)
		{
			// file exists, show delete. File doesn't exist, show download
			File file_dest = new File(app.sd_path+app.midi_name[hymn_index]+".mp3");
			// The icon is chosen by whether the finished ".mp3" exists, so a file that is still
			// downloading shows as not present.
			if (file_dest.exists())
			{
				view_tag.download.setImageResource(R.drawable.delete);
				view_tag.download.setOnClickListener(new ImageButton_delete(
											app.midi_name[hymn_index]));
			}
			else
			{
				view_tag.download.setImageResource(R.drawable.download);
				view_tag.download.setOnClickListener(new ImageButton_download(
                                                     app.midi_name[hymn_index]));
			}
			// 40 dp is converted to pixels through the activity, so the button has the same
			// physical size on any screen density.
			view_tag.download.getLayoutParams().width = context.dp_to_pixel(40);
			view_tag.download.getLayoutParams().height = context.dp_to_pixel(40);
		}
		else if (app.is_add_playlist_mode)
		{
			view_tag.download.setImageResource(R.drawable.add);
			view_tag.download.setOnClickListener(new ImageButton_add_playlist(hymn_index));
			view_tag.download.getLayoutParams().width = context.dp_to_pixel(40);
			view_tag.download.getLayoutParams().height = context.dp_to_pixel(40);
		}
		else
		{
			// hide the button by collapsing its width
			view_tag.download.getLayoutParams().width = 0;
			// The height stays at 40 dp so rows keep the same height in every mode.
			view_tag.download.getLayoutParams().height = context.dp_to_pixel(40);
		}
		
		// A focusable child would take clicks away from the ListView's item click and long-click
		// listeners.
		view_tag.download.setFocusable(false);
		
		return convertView;	
	}
	
	// Inner class 
	class ImageButton_add_playlist implements View.OnClickListener
	{	
		private int cur_hymn_index;
		
		// Constructor
		ImageButton_add_playlist(int index)
		{
			cur_hymn_index = index;
		}
		
		public void onClick(View v) {
			// Uses the activity's playlist helper with the same "_NEW_PLAYLIST" name as the
			// long-press menu.
			context.playlist_db.add("_NEW_PLAYLIST", cur_hymn_index);
			Toast.makeText(context, "Added to [New playlist]", Toast.LENGTH_SHORT).show();
		}	
	}
	
	
	// Inner class 
	class ImageButton_download implements View.OnClickListener
	{
		
		private String file_name;
		
		// Constructor
		ImageButton_download(String name)
		{
			file_name = name;
		}
		
		public void onClick(View v) 
		{
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	// Only the positive button acts; the negative case just lets the dialog
			        	// close.
			        	download_mp3(file_name);
			            break;

			        case DialogInterface. BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};
			
			AlertDialog.Builder builder = new AlertDialog.Builder( context);
			builder.setMessage("確定下載MP3嗎？").setPositiveButton("確定", dialogClickListener)
			    .setNegativeButton("取消", dialogClickListener).show();
		}
	}
	
	// Inner class 
	class ImageButton_delete implements View.OnClickListener
	{
		
		private String file_name;
		
		// Constructor
		ImageButton_delete(String name)
		{
			file_name = name;
		}
		
		public void onClick(View v) 
		{
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
			{
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	// The path is built from the shared download_filename, set just before
			        	// this dialog opened; the refresh then flips the row's icon back to
			        	// download.
			        	app.DeleteRecursive(new File
			        			(app.sd_path+download_filename+".mp3"));
			        	context.adapter.notifyDataSetChanged();			         
			            break;

			        case DialogInterface. BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};
			// Set before the dialog is shown so the confirm handler has a name to delete.
			download_filename = file_name;
			
			AlertDialog.Builder builder = new AlertDialog.Builder( context );
			builder.setMessage("確定刪除MP3嗎？").setPositiveButton("確定", dialogClickListener)
			    .setNegativeButton("取消", dialogClickListener).show();
		}
	}
	
	// View cache
	public class ViewTag
	{
		TextView hymn_num;
		TextView hymn_name;
		ImageButton download;
		public ViewTag(TextView hymn_num,
				TextView hymn_name,
				ImageButton download)
		{
			this.hymn_num = hymn_num;
			this.hymn_name = hymn_name;
			this.download = download;
		}
	}
	
	// Called to actually download mp3 
	public void download_mp3(String file_name)
	{
		download_filename = file_name;
		// With no network only a toast is shown and no dialog or thread is started.
		if (!app.haveInternet())
		{	
			 Toast.makeText(context, 
			 "無網路連線，請檢查您的網路設定！", 
			 Toast.LENGTH_SHORT).show();
		}
		else
		{		
			pDialog = new ProgressDialog(context);
			pDialog.setTitle("請稍候");
			pDialog.setMessage("下載中");
			// The dialog can't be cancelled by the user; the handler dismisses it in each outcome.
			pDialog.setCancelable(false);
			pDialog.show();
			
			new Thread() {

				 public void run() {
					 
					 String msg_str;
					 // Writing to ".download" first and renaming on success means a failed
					 // download never leaves an ".mp3" that getView would show as present.
					 if (!app.downloadAFile(
							 download_filename + ".mp3", 
							 download_filename + ".download"))
							 msg_str = "Download_Fail";
					 else
					 {
						 File sdCard = new File(app.sd_path);
						 File from = new File(sdCard, 
								 download_filename+".download" );
						 boolean success = from.renameTo(new File(sdCard,download_filename+".mp3"));	 
						 if (success)
							 msg_str = "Download_Success";
						 else
							 msg_str = "Moving_File_Fail";
					 }
					 // The handler reads only the status string, never the what code 1.
					 Message msg = handler.obtainMessage(1,msg_str);
					 handler.sendMessage(msg);
				 }
			 }.start();
		}		
	}
	
	// (UI thread) Receive messages from the thread above
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only "Download_Success" refreshes the rows; any status ends by dismissing the
			// progress dialog.
			String msg_str = (String)msg.obj;
			if (msg_str.equals("Download_Fail") )
			{
				Toast.makeText(context, 
			    "下載檔案失敗！", Toast.LENGTH_SHORT).show();
			}
			else if (msg_str.equals("Download_Success") )
			{
				Toast.makeText(context, 
				"MP3下載完成，您可以離線聆聽了！", 
				Toast.LENGTH_SHORT).show();
				context.adapter.notifyDataSetChanged();
			}
			else if (msg_str.equals("Moving_File_Fail") )
			{
				Toast.makeText(context, "標案移動失敗", Toast.LENGTH_SHORT).show();
			}
			pDialog.dismiss();
		}
	};
}
