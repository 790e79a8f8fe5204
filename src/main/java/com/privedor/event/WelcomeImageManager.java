/*
 * Keeps the local welcome-image folder in step with a list fetched from the server. updateWelcome
 * starts one worker thread, guarded by isLoad, that fetches and parses the list. The worker then
 * deletes every local file that no entry's image url names, and checks each entry. A file that is
 * missing, or whose MD5 differs from the listed value, is downloaded again on its own thread. Any
 * exception in the worker ends the pass silently, and isLoad is cleared once the downloads have
 * been started, not when they finish.
 */
package com.privedor.event;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.privedor.bean.WelcomeBean;
import com.privedor.bean.WelcomeListBean;
import com.privedor.cache.FileCache;
import com.privedor.config.Global;
import com.privedor.util.Checks;
import com.privedor.util.IOUtils;
import com.privedor.util.OkHttpUtil;

import java.io.File;

public class WelcomeImageManager {
    // 是否加载中
    public boolean isLoad = false;

    private WelcomeImageManager() {
    }

    private static class SingletonHolder{
        private static WelcomeImageManager INSTANCE = new WelcomeImageManager();
    }

    public static WelcomeImageManager getInstance(){
        return WelcomeImageManager.SingletonHolder.INSTANCE;
    }
    /**
     * 更新欢迎图片
     */
    public void updateWelcome() {
        // A call made while a pass is running is dropped, not queued.
        if (!isLoad) {
            isLoad = true;
            doUpdateWelcome();
        }
    }

    /**
     * 检测欢迎图片,下载或删除服务端已经更新的图片
     */
    private void doUpdateWelcome() {
        new Thread() {
            @Override
            public void run() {
                try {
                    isLoad = true;

                    String paramUrl = "config/getWelcomeImg.htm";

                    StringBuffer sb = new StringBuffer(Global.HOST);
                    sb.append(paramUrl);

                    String respJson = OkHttpUtil.get(sb.toString());

                    Gson gson = new Gson();
                    WelcomeListBean welcomeListBean = gson.fromJson(respJson,WelcomeListBean.class);

                    // Stale files are removed before downloads begin. Both steps do nothing when
                    // parsing gave null.
                    checkImages(welcomeListBean);
                    imageListCheckMd5(welcomeListBean);
                } catch (Exception e) {
                }

                isLoad = false;
            }

        }.start();
    }

    /**
     * 判断本地图片集是否与服务端字段一致,如果不一致则删除本地的图片集
     *
     * @param welcomeListBean
     */
    private void checkImages(WelcomeListBean welcomeListBean) {
        if (welcomeListBean != null) {
            // 根据欢迎页面图片字段获取到本地存储图片集
            FileCache welcomePath = Global.getWelcomeImagePath(Comm.currentActivity);
            File head = welcomePath.getMCacheDir();

            if (head.isDirectory()) {
                boolean flag;
                File f1;
                File f2;

                File[] faceFiles = head.listFiles();
                for (File face : faceFiles) {
                    flag = false;
                    for (WelcomeBean welcomeBean : welcomeListBean.getWelcomeList()) {
                        // The name keeps its leading slash: an imgurl ending in /a.png yields
                        // "/a.png". The path dir + separator + "/a.png" normalizes to dir/a.png,
                        // so it compares equal to the local file. An imgurl with no slash makes
                        // substring(-1) throw, which ends the whole pass in run's catch.
                        String nameStr = welcomeBean.getImgurl().substring(welcomeBean.getImgurl().lastIndexOf("/"));

                        f1 = new File(Global.getWelcomeImagePath(null).getMCacheDir().getPath() + File.separator + nameStr);
                        f2 = face;

                        // A local file survives only if some entry maps to exactly its absolute
                        // path; every entry is scanned for each file.
                        if (f2.getAbsolutePath().equals(f1.getAbsolutePath())) {
                            flag = true;
                            break;
                        }
                    }
                    // 如果本地欢迎图片集合与服务端字段不一致则删除本地图片集
                    if (!flag) {
                        face.delete();
                    }
                }
            }
        }
    }

    /**
     * 下载欢迎图片,如果图片MD5与服务端字段一致不进行下载
     *
     * @param welcomeListBean
     */
    private void imageListCheckMd5(WelcomeListBean welcomeListBean) {
        if (welcomeListBean != null) {
            for (WelcomeBean welcomeBean : welcomeListBean.getWelcomeList()) {
                imageCheckMd5(welcomeBean);
            }
        }
    }

    /**
     * 下载欢迎图片,如果图片MD5与服务端字段一致不进行下载
     *
     * @param welcomeBean
     */
    private void imageCheckMd5(WelcomeBean welcomeBean) {
        // Entries whose imgurl Checks.isNull rejects are skipped. The file name is derived the
        // same way as in checkImages.
        if (!Checks.isNull(welcomeBean.getImgurl())) {
            String nameStr = welcomeBean.getImgurl().substring(welcomeBean.getImgurl().lastIndexOf("/"));

            File imageFile = new File(Global.getWelcomeImagePath(null).getMCacheDir().getPath() + File.separator + nameStr);

            if (imageFile.exists()) {
                String md5 = IOUtils.getMd5ByFile(imageFile);

                // 图片md5与服务器字段不一致重新加载
                if (!md5.equals(welcomeBean.getImgurl_md5())) {
                    loadWelcomeImage(imageFile, welcomeBean.getImgurl());
                }
            } else {
                loadWelcomeImage(imageFile, welcomeBean.getImgurl());
            }
        }
    }

    /**
     * 下载欢迎图片
     */
    private void loadWelcomeImage(final File imageFile, final String imageUrl) {
        loadWelcomeImage(imageFile, imageUrl, Comm.RETRIES);
    }

    /**
     * Each attempt runs on a new thread. The decoded bitmap serves only as a check. Bytes that do
     * not decode start another attempt with one retry fewer, giving at most retries + 1 downloads
     * in all. A null download ends without any retry.
     */
    private void loadWelcomeImage(final File imageFile, final String imageUrl, final int retries) {
        new Thread() {
            @Override
            public void run() {
                byte[] img = IOUtils.loadServerImageToLocal(imageFile, imageUrl);

                if (img != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
                    if (bitmap == null) {
                        if (retries == 0) {
                            return;
                        }
                        loadWelcomeImage(imageFile, imageUrl, retries - 1);
                    }
                }
            }

        }.start();
    }

    /**
     * 删除本地欢迎图片
     */
    private void deleteWelcomeImages() {
        // 根据欢迎页面图片字段获取到本地存储图片集
        FileCache welcomePath = Global.getWelcomeImagePath(Comm.currentActivity);
        File head = welcomePath.getMCacheDir();

        // Removes every file in the welcome folder, whatever the server list holds.
        if (head.isDirectory()) {
            for (File face : head.listFiles()) {
                face.delete();
            }
        }
    }
}
