/*
 * Builds room thumbnail views for a horizontal strip from a list of Room objects. It is a plain
 * class rather than an Android adapter, so its caller must call getCount and getView itself and
 * rebuild the views when the list changes. getView shows a loading image, then finds the room's
 * online or offline image in the image cache directory. It downloads a missing file on a new
 * thread, or checks an existing file's MD5 before decoding it. Decoded bitmaps are stored on the
 * Room for later calls.
 */
package com.privedor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privedor.R;
import com.privedor.bean.Room;
import com.privedor.config.Global;
import com.privedor.util.IOUtils;
import com.privedor.util.ImageUtil;

import java.io.File;
import java.util.List;

public class MyHorizontalScrollAdapter {

	public List<Room> channelList;
	private Context context;
	private LayoutInflater mInflater;
	private int channle_image_list_item;

	public MyHorizontalScrollAdapter(Context context, List<Room> channelList,int channle_image_list_item) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.channelList = channelList;
		this.channle_image_list_item = channle_image_list_item;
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

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated with no parent on every call; convertView is not read.
		View view = mInflater.inflate(channle_image_list_item, null);
		ImageView roomThumbnail = (ImageView)view.findViewById(R.id.room_thumbnail);
		TextView roomIntroduction = (TextView)view.findViewById(R.id.room_introduction);
		TextView roomName = (TextView)view.findViewById(R.id.room_name);
		// A position at or beyond the list size returns the bare inflated layout with nothing
		// bound.
		if (position < channelList.size()) {
			Room room = channelList.get(position);
			if(room.getImageBitMap() == null){
				Resources res = context.getResources();
				String loadingPath;
				File localFile=null;
				Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.image_loading);
				bitmap = ImageUtil.toRoundCorner(bitmap, 5);
				String serverPath="";
				roomThumbnail.setImageBitmap(bitmap);
				// State 0 picks imgsrc and room_<id>, and any other state picks offlineimgsrc and
				// room_offline_<id>. For example, a source ending in b.png for room 3 in state 1
				// gives room_offline_3.png. The source must contain a dot, or substring(-1)
				// throws. An empty source leaves only the loading image.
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
				// Only the raw bitmap is cached on the Room, so it is rounded again each time a
				// view is built.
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
		}
		return view;
	}

	@SuppressWarnings("deprecation")
	private void loadChannelImageCheckMd5(Room room, ImageView roomThumbnail, File localFile, String serverPath) {
		// A mismatch with the MD5 for the room's state triggers a new download. States other than
		// 0 and 1 skip the check, and the local file is decoded on the calling thread.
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
		// Each call starts its own thread. The empty AsyncTask exists only to run onPostExecute,
		// which rounds the bitmap and sets it on the view. If either the download or the decode
		// returns null, the loading image stays.
		new Thread() {
			public void run() {
				byte[] iconbyte = IOUtils.loadServerImageToLocal(file, serverPath);
				if (iconbyte != null) {
					final Bitmap bitmap = BitmapFactory.decodeByteArray(iconbyte, 0, iconbyte.length);
					if (bitmap != null) {
						room.setImageBitMap(bitmap);
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								return null;
							}
							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								Bitmap roundBtmp = ImageUtil.toRoundCorner(bitmap, 5);
								roomThumbnail.setImageBitmap(roundBtmp);
							}
						}.execute();
					}
				}
			}
		}.start();
	}
	private class ViewHolder {
		ImageView mImg;
		TextView mText;
	}
}
