/*
 * Keeps one gift list for a room, fetched from the server on a background thread and then checked
 * asset by asset against files in the local cache. updateGift clears the list and starts the
 * fetch, and getGiftList returns null until that fetch parses a reply. The public isLoad flag is
 * shared between updateGift and the fetch thread, and blocks a second fetch while one is running.
 * After parsing, each gift's image, button image, chat image and sound are compared by MD5 with
 * cached files. Matching files set the gift's local path at once, while missing or stale files are
 * downloaded on further threads that set the local path when they finish.
 */
package com.privedor.event;

import android.content.Context;

import com.google.gson.Gson;
import com.privedor.bean.GiftBean;
import com.privedor.bean.GiftListBean;
import com.privedor.bean.UserInfo;
import com.privedor.config.Global;
import com.privedor.util.Checks;
import com.privedor.util.IOUtils;
import com.privedor.util.OkHttpUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
* @ClassName: GiftManager
* @Description: 礼物业务管理统一入口-单例模式
*/
public class GiftManager {
	/*员工id集合*/
	Map<Integer, String> employeeIdMap;
	/*礼物列表*/
	private volatile GiftListBean giftList;
	/*礼物请求是否正再加载*/
	public volatile boolean isLoad = false; 
	
	
	private GiftManager() {
		super();
	}

	/**
	 * Holder-class idiom: INSTANCE is built when getInstance first touches this class, and class
	 * initialisation runs that creation once.
	 */
	private static class SingletonHolder {
		private static GiftManager INSTANCE = new GiftManager();
	}
	
	public static GiftManager getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * 检查id是否属于员工
	 * @param id
	 * @return
	 */
	public boolean checkEmployeePhone(Integer id){
		// Returns true only for the ten ids put below. Membership rests on key presence, since get
		// returns null for any absent key, including a null id.
		if(employeeIdMap == null){
			employeeIdMap = new HashMap<Integer, String>();
			employeeIdMap.put(79, "");
			employeeIdMap.put(58, "");
			employeeIdMap.put(76, "");
			employeeIdMap.put(78, "");
			employeeIdMap.put(44, "");
			employeeIdMap.put(75, "");
			employeeIdMap.put(67, "");
			employeeIdMap.put(83, "");
			employeeIdMap.put(74, "");
			employeeIdMap.put(65, "");
		}
		
		return employeeIdMap.get(id) == null ? false : true;
	}
	
	public void updateGift(final Context context,final int roomdId){
		// A call made while a fetch is in flight is ignored, so a different room id passed
		// meanwhile is dropped.
		if(!isLoad){
			isLoad = true;
			// Clearing first makes getGiftList return null until the new list is ready, rather
			// than handing out the previous room's list.
			giftList = null;
			doUpdateGift(context,roomdId);
		}
	}
	
	private void doUpdateGift(final Context context,final int roomId){
		doUpdateGift(context, roomId, Comm.RETRIES);
	}

	private void doUpdateGift(final Context context,final int roomId,final int retries){
		new Thread(){
			public void run() {
				try {
					UserInfo userInfo = Comm.getUserInfo(context);
					// The ids go through String.valueOf because MessageFormat would format a
					// number with grouping, for example 12345 as "12,345".
					String paramUrl = MessageFormat.format(
							"liwu/getLiwuList.htm?userid={0}&dengluma={1}&roomid={2}",
							String.valueOf(userInfo.getId()),userInfo.getDengluma(),String.valueOf(roomId));
					StringBuffer sb = new StringBuffer(Global.HOST);
					sb.append(paramUrl);
					String respJson = OkHttpUtil.get(sb.toString());
					Gson gson=new Gson();  
					// This local list shadows the field. It is published through GiftManager.this
					// only after the cache check below, so readers see matching cached files
					// already marked with local paths.
					GiftListBean giftList = gson.fromJson(respJson,GiftListBean.class);
					
					// File reads and MD5 sums run here on the fetch thread, but downloads start
					// threads of their own, so this returns before they finish.
					imageListCheckMd5(giftList);  
					
					GiftManager.this.giftList = giftList;  //全局变量 赋值
					 
					// isLoad is cleared here, or in the catch once the retries are spent. Until
					// then further updateGift calls are ignored.
					isLoad = false;
				} catch (Exception e) {
					// Any exception reissues the whole request a second later, on a new thread, until
					// a list is parsed or the retries are spent.
					if (retries == 0) {
						isLoad = false;
						return;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// With a count of 2 left, the request can run three times in all, ending when
					// retries reaches 0. In that case giftList stays null.
					doUpdateGift(context, roomId, retries - 1);
				}
			}
		}.start();
	};
	
	/**
	 * 礼物图片集合检查更新
	 * @param giftList
	*/
	private void imageListCheckMd5(GiftListBean giftList){
		if(giftList != null){
			for(GiftBean gift : giftList.getGiftList()){
				imageCheckMd5(gift);
			}
		}
	}
	
	/**
	 * 礼物图片检查更新
	 * @param gift
	 */
	private void imageCheckMd5(GiftBean gift){ 
		if(!Checks.isNull(gift.getImgsrc())){  // url地址不能为空
			// The extension is everything from the last dot, so ".../rose.png" gives ".png". A URL
			// with no dot makes substring(-1) throw, which reaches doUpdateGift's catch and starts
			// the fetch again.
			String ext = gift.getImgsrc().substring(gift.getImgsrc().lastIndexOf("."));
			// The cache name depends only on the gift id and the extension, not on the URL, so a
			// changed URL is noticed only through the MD5 comparison.
			File file = cacheFile(Global.getImagePath(null).getMCacheDir(),
					("gift_" + gift.getId()) + ext);  
			// A null file, meaning the name resolved outside the cache dir, skips this asset:
			// nothing is downloaded and no local path is set.
			if (file != null && file.exists()) {	
				String md5 = IOUtils.getMd5ByFile(file);  
				// On a mismatch the local path is left unset here and is set only by the download
				// thread, once bytes arrive.
				if (!md5.equals(gift.getImgsrcMd5())) { 
					loadChannelImage(file, gift.getImgsrc(), gift, 0);	//md5不相等重新获取
				} else {
					gift.setImgsrc_local(file.getAbsolutePath());
				}
			}else if (file != null) {
				loadChannelImage(file, gift.getImgsrc(), gift, 0);
			}
		}
		
		if(!Checks.isNull(gift.getImgButton())){
			String ext = gift.getImgButton().substring(gift.getImgButton().lastIndexOf("."));
			File file = cacheFile(Global.getImagePath(null).getMCacheDir(),
					("gift_button_" + gift.getId()) + ext);
			if (file != null && file.exists()) {
				String md5 = IOUtils.getMd5ByFile(file);
				if (!md5.equals(gift.getImgButtonMd5())) { 
					loadChannelImage(file, gift.getImgButton(), gift, 1);
				} else {
					gift.setImgButton_local(file.getAbsolutePath());
				}
			}else if (file != null) {
				loadChannelImage(file, gift.getImgButton(), gift, 1);
			}
		}
		
		if(!Checks.isNull(gift.getLiaotianImg())){
			String ext = gift.getLiaotianImg().substring(gift.getLiaotianImg().lastIndexOf("."));
			// This file is named from getName() rather than the id, so gifts sharing a name share
			// one cached chat image.
			File file = cacheFile(Global.getImagePath(null).getMCacheDir(),
					("gift_liaotian_" + gift.getName()) + ext);
			if (file != null && file.exists()) {
				String md5 = IOUtils.getMd5ByFile(file);
				if (!md5.equals(gift.getLiaotianImgMd5())) { 
					loadChannelImage(file, gift.getLiaotianImg(), gift, 2);
				} else {
					gift.setLiaotianImg_local(file.getAbsolutePath());
				}
			}else if (file != null) {
				loadChannelImage(file, gift.getLiaotianImg(), gift, 2);
			}
		}
		
		if(!Checks.isNull(gift.getGiftSound())){
			String ext = gift.getGiftSound().substring(gift.getGiftSound().lastIndexOf("."));
			// Sounds go to the sound cache dir rather than the image one.
			File file = cacheFile(Global.getSoundPath(null).getMCacheDir(),
					("gift_sound_" + gift.getId()) + ext);
			if (file != null && file.exists()) {
				String md5 = IOUtils.getMd5ByFile(file);
				if (!md5.equals(gift.getGiftSoundMd5())) { 
					loadChannelImage(file, gift.getGiftSound(), gift, 3);
				} else {
					gift.setGiftSound_local(file.getAbsolutePath());
				}
			}else if (file != null) {
				loadChannelImage(file, gift.getGiftSound(), gift, 3);
			}
		}
		
	}
	
	/**
	 * 缓存目录下的文件，不在该目录内时返回null
	 * @param dir
	 * @param name
	 */
	private File cacheFile(File dir, String name){
		// The path is built by joining strings, so a name containing separators or ".." is only
		// resolved by the canonical check below.
		File file = new File(dir.getPath() + File.separator + name);
		try {
			// The trailing separator stops a sibling such as "cache2" matching the prefix "cache".
			// For example, with dir /c/cache, the name "../x.png" resolves to /c/x.png, fails the
			// test and yields null.
			String base = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			// An IOException while resolving falls through to null, the same result as a name that
			// escapes the dir.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	*  下载网络图片
	 * @param file
	 * @param url
	 * @param imgType 0:imgsrc,1:imgButton,2:liaotianImg 3:giftSound
	*/
	private void loadChannelImage(final File file,final String url,final GiftBean gift,final int imgType){
		loadChannelImage(file, url, gift, imgType, Comm.RETRIES);
	}

	/**
	 * Unlike doUpdateGift, a retry here starts at once with no pause. If every attempt fails, that
	 * asset's local-path field stays unset.
	 */
	private void loadChannelImage(final File file,final String url,final GiftBean gift,final int imgType,final int retries){
		new Thread(){
			public void run() {
				// A null result starts the same download again on a new thread, repeating until
				// bytes arrive or the retries are spent. imgType picks which local-path field is set.
				byte[] bytes = IOUtils.loadServerImageToLocal(file, url);
				if (bytes == null) { 
					if (retries > 0) {
						loadChannelImage(file, url, gift, imgType, retries - 1);
					}
				} else {
					// Any imgType other than 0 to 3 sets nothing, even though the file was
					// written.
					if(imgType == 0){
						gift.setImgsrc_local(file.getAbsolutePath());
					}else if(imgType == 1){
						gift.setImgButton_local(file.getAbsolutePath());
					}else if(imgType == 2){
						gift.setLiaotianImg_local(file.getAbsolutePath());
					}else if(imgType == 3){
						gift.setGiftSound_local(file.getAbsolutePath());
					}
				}
			}
		}.start();
	}
	
	/**
	 * Returns null before the first updateGift, while a fetch is running, and after a fetch has
	 * spent its retries.
	 */
	public GiftListBean getGiftList(){
		return giftList;
	}
}
