/*
 * Caches bitmaps loaded through ImageLoaderFun, from either a resource ID or a file path, keyed by
 * source plus requested size. The bitmaps are held by SoftReference, so the garbage collector may
 * drop them. Each public getBitmap overload funnels into the private loader, which reuses a live
 * cached bitmap or retries the load. quitBitmap recycles one entry, and disposeAllBitmap empties
 * the cache.
 */
package lorveRel.belvizo.util;

import android.graphics.Bitmap;

import lorveRel.belvizo.avatar.DoodleMobileActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BitMapManager {
	
	final DoodleMobileActivity doodleActiviy;
	//hash map of bitmap resource
	final HashMap<String,SoftReference<Bitmap>> bitmaps;
	final static public boolean debug = false;
	/**
	 * Counts entries recycled through quitBitmap since the last System.gc() call. It is reset to 0
	 * once it passes gcCount.
	 */
	int quitCount = 0;
	final int gcCount = 100;
	
	public BitMapManager(DoodleMobileActivity doodleActiviy){
		this.doodleActiviy = doodleActiviy;
		bitmaps = new HashMap<String, SoftReference<Bitmap>>();
		quitCount = 0;
	}
	
	/**
	 * get bitmap from resource, if it already loaded and not recycled, then return it directly. else load it from resfile
	 * @param resID
	 * @return bitmap if exist or it is load successful, null otherwise
	 */
	@Deprecated
	public Bitmap getBitmap(int resID){
		return this.getBitmap(resID, -1, -1);
	}
	
	public Bitmap getBitmap(int resID, int width, int height){
		// Non-positive IDs return null without touching the cache.
		if(resID > 0){
			return getBitmap(null,resID,width,height);
		}
		return null;
	}
	
	/**
	 * get bitmap from custom path
	 */
	public Bitmap getBitmap(String path, int width, int height){
		return getBitmap(path, 0, width, height);
	}
	
	private Bitmap getBitmap(String path, int resID, int width, int height) {
		boolean isPath = (path!=null);
		String mapName = (isPath ? path : Integer.toString(resID));
		// The key is the source alone when either size is 0 or less, otherwise
		// source_width_height. For example, path a.png at 100x50 gives a.png_100_50, and resource
		// 42 at -1x-1 gives 42.
		String key = (isPath ? getKey(path, width, height) : getKey(resID, width, height));
		SoftReference<Bitmap> reference = bitmaps.get(key);
		Bitmap oldBitmap = (reference == null) ? null : reference.get();
		// Reloads when nothing is cached, when the soft reference was cleared, or when the bitmap
		// was recycled elsewhere.
		if (oldBitmap == null || oldBitmap.isRecycled()) {
			// Makes up to three attempts and stops at the first non-null result.
			Bitmap bitmap = null;
			//try 3 times to get the bitmap
			for (int i = 0; i < 3 && bitmap==null; i++) {
				try {
					if (isPath) {
						bitmap = ImageLoaderFun.getBitMap(doodleActiviy, path, width, height);
					} else {
						// load the bitmap from resource
						bitmap = ImageLoaderFun.getBitMap(doodleActiviy, resID, width, height);
					}
					if (i > 0)
						Log.d(BitMapManager.class, mapName
								+ " is not success at the first time. it is "
								+ (i + 1));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					// An OutOfMemoryError recycles and drops every cached bitmap before the next
					// attempt, including ones that callers still hold.
					disposeAllBitmap();
				} catch (Exception e) {
					Log.d(BitMapManager.class, mapName + " load failed at try " + (i + 1) + ": " + e);
				}
			}
			if (bitmap == null) {
				// All attempts failed, so nothing new is cached and any old entry stays in the
				// map.
				return null;
			}
		
			reference = new SoftReference<Bitmap>(bitmap);
			bitmaps.put(key, reference);
			
			//clear bitmaps that recycled
			if(oldBitmap!=null && oldBitmap.isRecycled()){
				// A sweep runs only when the replaced bitmap had been recycled. Entries cleared by
				// the collector stay until such a sweep.
				clearRecycleBitmap();
			}
		}
		return reference.get();
	}

	private void clearRecycleBitmap(){
		// Keys are gathered first and removed afterwards, because removing from the HashMap while
		// iterating its keySet would throw ConcurrentModificationException.
		ArrayList<String> removes = new ArrayList<String>();
		for(String key : bitmaps.keySet()){
			SoftReference<Bitmap> value = bitmaps.get(key);
			if(value!=null){
				Bitmap bitmap = value.get();
				if(bitmap==null || bitmap.isRecycled()){
					removes.add(key);
				}
			}
		}
		
		int size = removes.size();
		for(int i=0;i<size;++i){
			String remove = removes.get(i);
			Log.d(BitMapManager.class, "remove "+remove +": "+i+"/"+size);
			//remove empty key's element
			bitmaps.remove(remove);
		}
	}
	
	public String getResName(int resid){
		return doodleActiviy.getResources().getResourceName(resid);
	}

	private String getKey(String path, int width, int height) {
		String key = path;
		if (width > 0 && height > 0) {
			key += "_" + width + "_" + height;
		}
		return key;
	}

	private String getKey(int resID, int width, int height) {
		String key = Integer.toString(resID);
		if (width > 0 && height > 0) {
			key += "_" + width + "_" + height;
		}
		return key;
	}
	
	/**
	 * recycle and remove the key's bitmap
	 * @param resID
	 * @param width
	 * @param height
	 */
	public void quitBitMap(int resID,int width,int height){
		if(resID > 0){
			String key = getKey(resID, width, height);
			quitBitmap(key);
		}
	}
	
	public void quitBitmap(String path,int width,int height){
		if(path != null){
			String key = getKey(path, width, height);
			quitBitmap(key);
		}
	}

	private void quitBitmap(String key) {
		// The entry is removed even when its bitmap is already gone. quitCount only grows when the
		// key was present.
		SoftReference<Bitmap> ref = bitmaps.remove(key);
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			ref.clear();
			quitCount++;
			
			// The 101st quit since the last reset is the first to exceed gcCount of 100, so it
			// triggers System.gc().
			if(quitCount>gcCount){
				quitCount = 0;
				if(debug)
					Log.d(BitMapManager.class, "call system.gc()");
				System.gc();
			}
		}
	}
	
	/**
	 * dispose all bitmaps
	 */
	public void disposeAllBitmap(){
		// count covers only bitmaps that were still live and got recycled. Cleared or already
		// recycled references are simply dropped along with the map.
		int count = 0;
		for(SoftReference<Bitmap> ref : bitmaps.values()){
			Bitmap bitmap = ref.get();
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
				ref.clear();
				count++;
			}
		}
		bitmaps.clear();
		System.gc();
		if(debug)
			Log.d(BitMapManager.class, "reset " + count + "bitmaps");
	}
}
