/*
 * Keeps a fixed table of 26 width/height pairs and answers whether a given size is in it, ignoring
 * orientation. Each instance builds its own list in the constructor.
 */
package com.privedor.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的屏幕分辨率
 */
public class Screen {

	private List<int[]> list;

	public Screen(){
		list= new ArrayList<int[]>();
		
		list.add(new int[] { 400, 320 });
		list.add(new int[] { 480, 320 });
		list.add(new int[] { 800,  480});
		list.add(new int[] { 854,  480});
		list.add(new int[] { 960,  540});
		list.add(new int[] { 960,  640});
		list.add(new int[] { 961,  600});
		list.add(new int[] { 1024, 600});
		list.add(new int[] { 1024,  768});
		list.add(new int[] { 1184,  720});
		list.add(new int[] { 1196,  720});
		list.add(new int[] { 1200,  720});
		list.add(new int[] { 1220, 720});
		list.add(new int[] { 1280, 720});
		list.add(new int[] { 1280, 768});
		list.add(new int[] { 1280, 800});
		list.add(new int[] { 1794, 1080});
		list.add(new int[] { 1800, 1080});
		list.add(new int[] { 1812, 1080});
		list.add(new int[] { 1830, 1200});
		list.add(new int[] { 1920, 1080});
		list.add(new int[] { 1920, 1152});
		list.add(new int[] { 2048, 1440});
		list.add(new int[] { 2048, 1536});
		list.add(new int[] { 2560, 1440});
		list.add(new int[] { 2560, 1536});
	}
	
	/**
	 * A linear scan that compares both orders, so checkScreen(720, 1280) and checkScreen(1280,
	 * 720) both match {1280, 720}; a size not in the table returns false.
	 */
	public boolean checkScreen(int i , int j){
		
		for(int[] i1 : list){
			if((i1[0]==i && i1[1]== j)||(i1[0]==j && i1[1]== i)){
				return true;
			}
		}
		return false;
		
	}
	
}
