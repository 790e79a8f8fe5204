/*
 * Android Application subclass that sets up app-wide state when the process starts. On creation it
 * stores itself in a static field, configures the shared image loader, and builds two tables that
 * map text tokens to drawable ids: emoticons and level titles. It then registers a crash handler
 * backed by a file cache. onCreate runs these steps in a fixed order, and each table is filled by
 * its private init method before it is copied into the public static caches imageCache and
 * levelCache. Those caches stay null until onCreate has run. The getters return the live private
 * maps, and the key-list methods copy their keys in insertion order.
 */
package com.privedor.application;

import android.app.Application;
import android.content.Context;

import com.privedor.R;
import com.privedor.cache.FileCache;
import com.privedor.config.Global;
import com.privedor.handler.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UILApplication extends Application{

	/**
	 * Assigned in onCreate, so getInstance returns null if it is called before the framework has
	 * created the application.
	 */
	private static UILApplication application;
	
	/**
	 * Emoticon token to drawable id, kept in insertion order and filled only by initFaceMap.
	 */
	private Map<String,Integer> mFaceMap; //显示表情
	private Map<String,Integer> mFaceGetMap;
	private Map<String,String> mFaceSendMap;
	public static int NUM = 14;  
    public static int rowNun = 4;  
    /**
     * Equals the 28 entries that initFaceMap puts.
     */
    public static int faceImageTotal = 28;  
    //匹配这种{呀}的字符串
    public static String ZHENGZE = "\\{[^\\}]+\\}";
    //匹配这种[LEVEL0]的字符串
    public static String ZHENGZELevel = "\\[[^\\]]+\\]";
    /**
     * Keys match ZHENGZE. For example, "{微笑}" opens with '{', has one or more characters other
     * than '}', and closes with '}'. The value is the drawable id to draw in place of the token.
     */
    public static Map<String,Integer> imageCache = null;//表情图片缓存
    
    /**
     * Keys match ZHENGZELevel. For example, "[LEVEL12]" is '[' followed by non-']' characters and
     * then ']'.
     */
    public static Map<String,Integer> levelCache = null;//等级图片缓存
    public static final int NUM_PAGE = 2; 
    
    // 等级（头衔）
    private Map<String,Integer> mLevelMap;
    
    /**
     * Returns the instance stored by onCreate, or null before then.
     */
    public static synchronized UILApplication getInstance(){
    	return application;
    }
    
    @Override   
    public void onCreate() {
        // Android requires the superclass onCreate to run before the subclass does its own setup.
        super.onCreate();
        
        // Stored first, so that code reached later in this method can already call getInstance.
        application = this;
        
        // 初始化图片加载器
    	initImageLoader(getApplicationContext());
    	
    	// ---------------表情----------------
    	this.initFaceMap();
    	
    	// A LinkedHashMap keeps insertion order, so iterating yields the 28 emoticons in
    	// initFaceMap order followed by "{乐币}", for 29 entries in total.
    	imageCache = new LinkedHashMap<String, Integer>();
    	
    	imageCache.putAll(mFaceMap);
    	// This token exists only in imageCache, so getFaceMap and getMFaceMapKeysByList never
    	// include it.
    	imageCache.put("{乐币}", R.drawable.lebi);
    	
    	// -------------等级（头衔）-------------
    	this.initLevelMap();
    	
    	// Filled after initLevelMap, so it holds the same 28 entries in the same order as
    	// mLevelMap.
    	levelCache = new LinkedHashMap<String, Integer>();
    	
    	levelCache.putAll(mLevelMap);
    	
    	// 初始化程序监听器
        CrashHandler crashHandler = CrashHandler.getInstance();
        
    	String cachePath = "lebo_cache";
		// The cache directory is "lebo_cache" under the path returned by Global.getSdCard().
		FileCache fcache = new FileCache(this, new File(Global.getSdCard(), cachePath), "");
        // 注册crashHandler
        crashHandler.init(getApplicationContext(), fcache);
        // 发送以前没发送的报告
        crashHandler.sendPreviousReportsToServer();
    }

    // 初始化图片加载器
    public void initImageLoader(Context context) {
    	// Lowers loader threads to NORM_PRIORITY - 2, which is 3. It keeps one decoded size per
    	// image in the memory cache and names disk-cache files by MD5. LIFO ordering starts the
    	// most recently queued image first.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
    		.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
    		.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
    		.writeDebugLogs()
    		.build();
    	// The singleton loader must be initialised once before any image is requested from it.
    	ImageLoader.getInstance().init(config);
    }
    
    /**
     * Returns the live mFaceMap rather than a copy, or null when the map holds no entries.
     */
    public Map<String, Integer> getFaceMap(){
    	if(!mFaceMap.isEmpty()){
    		return mFaceMap;
    	}
    	
    	return null;
    }
    
    /**
     * Copies the face-map keys into a new list in insertion order, so index 0 is "{呲牙}" and the
     * list has 28 entries.
     */
    public List<String> getMFaceMapKeysByList(){  
        Set<String> keySet = getFaceMap().keySet();  
        List<String> mFaceMapKeys = new ArrayList<String>();  
        mFaceMapKeys.addAll(keySet);  
        return mFaceMapKeys;  
    }  
	
	/**
	 * Reuses an existing map. Calling it again overwrites the same 28 keys, so the size stays 28.
	 */
	private void initFaceMap(){

        if(mFaceMap == null){
            mFaceMap = new LinkedHashMap<String, Integer>();
        }
        mFaceMap.put("{呲牙}", R.drawable.f_static_000);  
        mFaceMap.put("{调皮}", R.drawable.f_static_001);  
        mFaceMap.put("{流汗}", R.drawable.f_static_002);  
        mFaceMap.put("{偷笑}", R.drawable.f_static_003);  
        mFaceMap.put("{再见}", R.drawable.f_static_004);  
        mFaceMap.put("{敲打}", R.drawable.f_static_005);  
        mFaceMap.put("{擦汗}", R.drawable.f_static_006);  
        mFaceMap.put("{猪头}", R.drawable.f_static_007);  
        mFaceMap.put("{流泪}", R.drawable.f_static_009);  
        mFaceMap.put("{大哭}", R.drawable.f_static_010);  
        mFaceMap.put("{嘘}", R.drawable.f_static_011);  
        mFaceMap.put("{酷}", R.drawable.f_static_012);  
        mFaceMap.put("{抓狂}", R.drawable.f_static_013);  
        mFaceMap.put("{委屈}", R.drawable.f_static_014);  
        mFaceMap.put("{便便}", R.drawable.f_static_015);  
        mFaceMap.put("{可爱}", R.drawable.f_static_018);  
        mFaceMap.put("{色}", R.drawable.f_static_019);  
        mFaceMap.put("{害羞}", R.drawable.f_static_020);  
        mFaceMap.put("{得意}", R.drawable.f_static_021);  
        mFaceMap.put("{吐}", R.drawable.f_static_022);  
        mFaceMap.put("{微笑}", R.drawable.f_static_023);  
        mFaceMap.put("{发怒}", R.drawable.f_static_024);  
        mFaceMap.put("{尴尬}", R.drawable.f_static_025);  
        mFaceMap.put("{惊恐}", R.drawable.f_static_026);  
        mFaceMap.put("{白眼}", R.drawable.f_static_030);  
        mFaceMap.put("{惊讶}", R.drawable.f_static_033);  
        mFaceMap.put("{疑问}", R.drawable.f_static_034);  
        mFaceMap.put("{憨笑}", R.drawable.f_static_037);
	}
	
	/**等级（头衔图片）**/
	
	public Map<String, Integer> getLevelMap(){
    	// Returns the live mLevelMap, or null when the map holds no entries.
    	if(!mLevelMap.isEmpty()){
    		return mLevelMap;
    	}
    	
    	return null;
    }
    
    /**
     * Copies the level keys in insertion order, from "[LEVEL0]" first to "[LEVEL1001]" last, for
     * 28 entries.
     */
    public List<String> getMLevelMapKeysByList(){  
        Set<String> keySet = getLevelMap().keySet();  
        List<String> mLevelMapKeys = new ArrayList<String>();  
        mLevelMapKeys.addAll(keySet);  
        return mLevelMapKeys;  
    }  
    
    /**
     * Puts levels 0 to 25 and then 1000 and 1001. Within each five-level tier, the drawable suffix
     * counts down as the level rises: LEVEL1 maps to bronze_levels_5 and LEVEL5 to
     * bronze_levels_1.
     */
    private void initLevelMap(){
    	if(mLevelMap == null){
    		mLevelMap = new LinkedHashMap<String, Integer>();
    	}
    	
    	mLevelMap.put("[LEVEL0]", R.drawable.buyi);
    	mLevelMap.put("[LEVEL1]", R.drawable.bronze_levels_5);
    	mLevelMap.put("[LEVEL2]", R.drawable.bronze_levels_4);
    	mLevelMap.put("[LEVEL3]", R.drawable.bronze_levels_3);
    	mLevelMap.put("[LEVEL4]", R.drawable.bronze_levels_2);
    	mLevelMap.put("[LEVEL5]", R.drawable.bronze_levels_1);
    	mLevelMap.put("[LEVEL6]", R.drawable.silver_levels_5);
    	mLevelMap.put("[LEVEL7]", R.drawable.silver_levels_4);
    	mLevelMap.put("[LEVEL8]", R.drawable.silver_levels_3);
    	mLevelMap.put("[LEVEL9]", R.drawable.silver_levels_2);
    	mLevelMap.put("[LEVEL10]", R.drawable.silver_levels_1);
    	mLevelMap.put("[LEVEL11]", R.drawable.gold_levels_5);
    	mLevelMap.put("[LEVEL12]", R.drawable.gold_levels_4);
    	mLevelMap.put("[LEVEL13]", R.drawable.gold_levels_3);
    	mLevelMap.put("[LEVEL14]", R.drawable.gold_levels_2);
    	mLevelMap.put("[LEVEL15]", R.drawable.gold_levels_1);
    	mLevelMap.put("[LEVEL16]", R.drawable.white_levels_5);
    	mLevelMap.put("[LEVEL17]", R.drawable.white_levels_4);
    	mLevelMap.put("[LEVEL18]", R.drawable.white_levels_3);
    	mLevelMap.put("[LEVEL19]", R.drawable.white_levels_2);
    	mLevelMap.put("[LEVEL20]", R.drawable.white_levels_1);
    	mLevelMap.put("[LEVEL21]", R.drawable.diamond_levels_5);
    	mLevelMap.put("[LEVEL22]", R.drawable.diamond_levels_4);
    	mLevelMap.put("[LEVEL23]", R.drawable.diamond_levels_3);
    	mLevelMap.put("[LEVEL24]", R.drawable.diamond_levels_2);
    	mLevelMap.put("[LEVEL25]", R.drawable.diamond_levels_1);
    	mLevelMap.put("[LEVEL1000]", R.drawable.dashi);
    	mLevelMap.put("[LEVEL1001]", R.drawable.wangzhe);
    }
}
