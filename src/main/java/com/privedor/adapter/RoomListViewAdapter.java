/*
 * Lists Room objects as rows with a thumbnail, a name and a description, and opens video playback
 * for a room when its row is tapped. The thumbnail is either the bitmap already stored on the Room
 * or a loading image. The real image is then read from the cache directory after an MD5 check, or
 * downloaded on a new thread and posted back to the view. Data-set observers are not recorded, so
 * notifyDataSetChanged on this adapter reaches no list.
 */
package com.privedor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privedor.R;
import com.privedor.activity.VideoPlayActivity;
import com.privedor.bean.Room;
import com.privedor.config.Global;
import com.privedor.util.IOUtils;
import com.privedor.util.ImageUtil;

import java.io.File;
import java.util.List;

public class RoomListViewAdapter extends BaseAdapter {

	public List<Room> channelList;
	private Context context;
	private LayoutInflater mInflater;

	public RoomListViewAdapter(Context context, List<Room> channelList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.channelList = channelList;
	}

	/**
	 * This override drops the observer instead of passing it to BaseAdapter, so the attached list
	 * is never told of changes.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	public int getCount() {
		return channelList.size();
	}

	public Object getItem(int paramInt) {
		return channelList.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row without a parent and attaches a new click listener.
		// convertView is not reused.
		View view = mInflater.inflate(R.layout.dingyue_list_item, null);
		LinearLayout itemContent = (LinearLayout)view.findViewById(R.id.itemContent);
		itemContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The room is looked up again at click time by the position captured when the row
				// was built. If the list has changed since then, this may return a different room
				// or throw.
				Room room = (Room) getItem(position);
				if (room != null) {
					Bundle bundle = new Bundle(); 
					Intent intent = new Intent();
					// VideoPlayActivity receives the room id, its video source as playPath and the
					// string "false" as created.
					bundle.putInt("roomId", room.getId());
					bundle.putString("playPath", room.getVideosrc());
					bundle.putString("created", "false");
					intent.putExtras(bundle);
					intent.setClass(context, VideoPlayActivity.class);  
					context.startActivity(intent);
				}
			}
		});
		ImageView roomThumbnail = (ImageView)view.findViewById(R.id.room_thumbnail);
		TextView roomIntroduction = (TextView)view.findViewById(R.id.room_introduction);
		TextView roomName = (TextView)view.findViewById(R.id.room_name);
		Room room = channelList.get(position);
		if(room.getImageBitMap() == null){
			Resources res = context.getResources();
			String loadingPath;
			File localFile=null;
			Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.image_loading);
			bitmap = ImageUtil.toRoundCorner(bitmap, 5);
			String serverPath="";
			roomThumbnail.setImageBitmap(bitmap);
			// State 0 uses imgsrc and room_<id>, and any other state uses offlineimgsrc and
			// room_offline_<id>. For example, x/c.jpg for room 9 in state 0 gives room_9.jpg. A
			// source without a dot makes substring(-1) throw. An empty source leaves localFile
			// null and the loading image in place.
			if(room.getStates()==0){
				if(!room.getImgsrc().equals("")){
					loadingPath = room.getImgsrc().substring(room.getImgsrc().lastIndexOf("."));
					localFile = new File(Global.getImagePath(context).getMCacheDir().getPath() + File.separator + "room_" + room.getId() + loadingPath);
					serverPath = room.getImgsrc();
				}
			}else{
				if(!room.getOfflineimgsrc().equals("")){
					loadingPath = room.getOfflineimgsrc().substring(room.getOfflineimgsrc().lastIndexOf("."));
					localFile = new File(Global.getImagePath(context).getMCacheDir().getPath() + File.separator + "room_offline_" + room.getId() + loadingPath);
					serverPath = room.getOfflineimgsrc();
				}
			}
			if (localFile != null) {
				if (!localFile.exists()) {
					loadChannelImage(room, roomThumbnail, localFile, serverPath);
				}else{
					loadChannelImageCheckMd5(room, roomThumbnail, localFile, serverPath);
				}
			}
		}else{
			// Only the unrounded bitmap is stored on the Room, so rounding is repeated each time
			// the row is built.
			Bitmap bitmap = room.getImageBitMap();
			bitmap = ImageUtil.toRoundCorner(bitmap, 5);
			roomThumbnail.setImageBitmap(bitmap);
		}
		if (room.getName() != null) {
			roomName.setText(room.getName());
		}
		if (room.getDesc() != null) {
			roomIntroduction.setText(room.getDesc());
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private void loadChannelImageCheckMd5(Room room, ImageView roomThumbnail, File localFile, String serverPath) {
		// The file is fetched again when its MD5 does not match the value for the room's state. A
		// state other than 0 or 1 skips the check. Decoding and rounding happen on the calling
		// thread.
		String localImagemd5 = IOUtils.getMd5ByFile(localFile);
		if(room.getStates()==0){
			if(!localImagemd5.equals(room.getImgmd5())){
				loadChannelImage(room, roomThumbnail, localFile, serverPath);
				return ;
			}
		}else if(room.getStates()==1){
			if(!localImagemd5.equals(room.getOfflineimgmd5())){
				loadChannelImage(room, roomThumbnail, localFile, serverPath);
				return ;
			}
		}
		Bitmap bitmap = ImageUtil.decodeFile(localFile);
		room.setImageBitMap(bitmap);
		bitmap = ImageUtil.toRoundCorner(bitmap, 5);
		roomThumbnail.setImageBitmap(bitmap);
	}

	private void loadChannelImage(final Room room,final ImageView roomThumbnail, final File file, final String serverPath) {
		// The download, decode and rounding all run on the new thread. If the download or the
		// decode yields null, nothing is posted and the loading image remains.
		new Thread() {
			public void run() {
				byte[] iconbyte = IOUtils.loadServerImageToLocal(file, serverPath);
				if (iconbyte != null) {
					final Bitmap bitmap = BitmapFactory.decodeByteArray(iconbyte, 0, iconbyte.length);
					if (bitmap != null) {
						room.setImageBitMap(bitmap);
						final Bitmap roundBtmp = ImageUtil.toRoundCorner(bitmap, 5);
						// views may only be touched on the UI thread
						roomThumbnail.post(new Runnable() {
							public void run() {
								roomThumbnail.setImageBitmap(roundBtmp);
							}
						});
					}
				}
			}
		}.start();
	}
}
