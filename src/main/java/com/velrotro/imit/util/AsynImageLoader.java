/*
 * Loads images from file paths in the background and puts them into ImageViews, keyed by each
 * view's tag. loadBitmap serves a cache hit straight away. On a miss it shows the default bitmap
 * and queues the path on one LoaderThread, which is started on the first miss. The worker takes
 * queued paths oldest first, decodes each one down-sampled, caches it, and posts the view update
 * through the handler. The handler must run on the thread that owns the views. Tags are checked
 * again on both threads, so a view that now shows another path keeps its image.
 */
package com.velrotro.imit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrotro.imit.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 
 *        类说明:有序队列的加载图片
 */

public class AsynImageLoader
{
	/**
	 * Keyed by file path; soft references let bitmaps be reclaimed under memory pressure, so a hit
	 * may be empty. Synchronized, since the worker thread fills it while the UI thread reads it.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;
	/**
	 * Null until the first cache miss. After that, every miss is queued on this same worker.
	 */
	private LoaderThread thread;


	private Handler handler = null;
	BaseAdapter myAdapter;
	
	Bitmap bm;
	BitmapFactory.Options options;
	FileInputStream probeStream;
	BitmapDrawable bd;
	
	public AsynImageLoader(BaseAdapter myAdapter, Handler handler){
		probeStream = null;
		options = null;
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		bd= null;
		this.handler = handler;
		this.myAdapter = myAdapter; 
	}

	public void loadBitmap(ImageView imageView, Bitmap defauBitmap){
		// The tag must hold the file path; that path is both the cache key and the queue key.
		String path=(String) imageView.getTag();
		if (imageCache.containsKey(path))
		{//缓存中已经存在
			SoftReference<Bitmap> sofrReference = imageCache.get(path);
			Bitmap bitmap = sofrReference.get();
			if (bitmap != null)
			{
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				if (!imageView.getTag().equals("")) {
					if(imageView.getTag().equals(path))
						imageView.setBackgroundDrawable(bd);
				}
				return;
			}
			else
			{
				//该软引用已经被回收
				imageCache.remove(path);
			}
		}
		
		// The default image stays until the worker posts the decoded one.
		imageView.setBackgroundDrawable(new BitmapDrawable(defauBitmap));

		if (thread == null){
			thread = new LoaderThread(imageView, path);
			thread.start();
		}
		else
			thread.load(imageView, path);
	}
	
	public void releaseBitmapCache(){
			// Iterating a synchronizedMap needs its lock held. This recycles every bitmap that is
			// still live, then empties the cache.
			if (imageCache != null)
			synchronized (imageCache)
			{
				Set<Map.Entry<String, SoftReference<Bitmap>>> set = imageCache.entrySet();
				Iterator<Map.Entry<String, SoftReference<Bitmap>>> it = set.iterator();
				for (; it.hasNext();)
				{
					Map.Entry<String, SoftReference<Bitmap>> e = it.next();
					SoftReference<Bitmap> s = e.getValue();
					Bitmap b = s.get();
					if (b != null)
					{
						b.recycle();
					}
				}
				imageCache.clear();
			}
	}

	public void recycleBmp(){
			// Recycles only the bitmap the worker decoded most recently.
			if (bm != null)
				bm.recycle();
	}
	
	public class LoaderThread extends Thread{
		
		public LoaderThread(ImageView imageView, String path){
			mTaskMap.put(path, imageView);
		}

		/**
		 * Removing the path before putting it back moves it to the end of the insertion order. A
		 * newer view for the same path replaces the older one. The worker is notified only when it
		 * has marked itself as waiting.
		 */
		public synchronized void load(ImageView imageView, String path){
			mTaskMap.remove(path);
			mTaskMap.put(path, imageView);
			if (mIsWait)
			{
				synchronized (this){
					notify();
				}
			}
		}

		public void run(){
			while (mTaskMap.size() > 0){
				mIsWait = false;
				String path;
				final ImageView imageView;
				// Oldest queued path first, taken under the lock load() queues under.
				synchronized (this){
					path = mTaskMap.keySet().iterator().next();
					imageView = mTaskMap.remove(path);
				}
				// This is a reference comparison, so the path is skipped unless the view's tag is
				// still the same String object. That leaves views already rebound to another path
				// alone.
				if (imageView.getTag() == path){
					try
					{
						// This only checks that the file can be opened. If it can't, the fallback
						// drawable is posted, and the decode below still runs.
						probeStream = new FileInputStream(path);
						probeStream.close();
					}
					catch (IOException e)
					{
						handler.post(new Runnable(){
							public void run(){
									imageView.setImageResource(R.drawable.imit_case_data_img2);
									myAdapter.notifyDataSetChanged();
								}
							});
					}
					
					options = new BitmapFactory.Options();
					// BitmapFactory rounds inSampleSize down to a power of two, so 10 acts as 8.
					// For example, a 4000x3000 file decodes to 500x375.
					options.inSampleSize = 10;
					bm = BitmapFactory.decodeFile(path,options);
					// The posted runnable shows this bitmap, not whatever bm holds when it runs. A
					// missing or unreadable file decodes to null, which is neither cached nor shown.
					final Bitmap bitmap = bm;
					if (bitmap != null)
						imageCache.put(path, new SoftReference<Bitmap>(bitmap));
					if (bitmap != null && path == imageView.getTag())
						handler.post(new Runnable(){
							public void run(){
								bd = new BitmapDrawable(bitmap);
								// This is checked again on the handler's thread, because the view
								// may have been rebound after the post.
								if (!imageView.getTag().equals("")) {
									if(imageView.getTag().equals(path)) {
										imageView.setBackgroundDrawable(bd);
										myAdapter.notifyDataSetChanged();
									}
								}
							}
						});
					}
					// When the queue is empty, the worker waits instead of ending, and load()
					// wakes it.
					if (mTaskMap.isEmpty()){
						try{
							mIsWait = true;
							synchronized (this){
								// Checked again under the lock, so a load() since the check above
								// is not missed.
								if (mTaskMap.isEmpty())
									wait();
							}
						}
						catch (InterruptedException e){
							e.printStackTrace();
						}
					}
				}
			}

		private boolean mIsWait;
		LinkedHashMap<String, ImageView> mTaskMap = new LinkedHashMap<String, ImageView>();
	}
}
