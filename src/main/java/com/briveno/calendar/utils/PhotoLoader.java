/*
 * Loads bitmaps for ImageViews in the background through a caller-supplied download callback and
 * caches them as soft references keyed by id, showing a placeholder meanwhile. loadPhoto records
 * the view and id as pending and posts a request to the main-thread handler, which lazily starts a
 * HandlerThread. That thread picks pending ids whose holder is NEEDED, marks them LOADING,
 * downloads and caches them, then posts a message back. The main thread then retries the cache for
 * every pending view and requests another pass while any remain. pause, resume, stop and clear
 * control this cycle.
 */
package com.briveno.calendar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoLoader implements Handler.Callback {

	/**
	 * Called on the loader thread. A null result marks the id NEEDED again, and an
	 * OutOfMemoryError ends the current pass.
	 */
	public interface IDownloadBitmap {
		Bitmap download(String pId) throws OutOfMemoryError;
	}

	private static final String LOADER_THREAD_NAME = "IFLYAPhotoLoader";

	private static final int MESSAGE_REQUEST_LOADING = 1;

	private static final int MESSAGE_PHOTOS_LOADED = 2;

	/**
	 * Shared by the main and loader threads, which is why a concurrent map is used.
	 */
	private final ConcurrentHashMap<String, BitmapHolder> mBitmapCache = new ConcurrentHashMap<String, BitmapHolder>();

	/**
	 * Holds the latest id requested for each view; a reused view overwrites its earlier id, so
	 * only the newest request is displayed.
	 */
	private final ConcurrentHashMap<ImageView, String> mPendingRequests = new ConcurrentHashMap<ImageView, String>();

	/**
	 * Binds to the looper of the thread that constructs the loader, so construction must happen on
	 * a thread that has one.
	 */
	private final Handler mMainThreadHandler = new Handler(this);


	private LoaderThread mLoaderThread;

	/**
	 * Collapses repeated requestLoading calls into one queued message until handleMessage clears
	 * it.
	 */
	private boolean mLoadingRequested;
	private boolean isBackground = true;





	private final int mDefaultResourceId;
	private final Bitmap mDefaultBitmap;
	private final Context mContext;

	private IDownloadBitmap mDownloadCallBack;

	/**
	 * With resource id 0 and a null bitmap, setImageBitmap leaves views untouched, so this form
	 * shows no placeholder.
	 */
	public PhotoLoader(Context context, IDownloadBitmap pCallBack) {
		mDefaultResourceId = 0;
		mContext = context;
		mDownloadCallBack = pCallBack;
		mDefaultBitmap = null;
	}

	public PhotoLoader(Context context, IDownloadBitmap pCallBack,
			int defaultResourceId) {
		mDefaultResourceId = defaultResourceId;
		mContext = context;
		mDownloadCallBack = pCallBack;
		mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				mDefaultResourceId);
	}

	public PhotoLoader(Context context, IDownloadBitmap pCallBack,
			int defaultResourceId, boolean pIsBackground) {
		this(context, pCallBack, defaultResourceId);
		isBackground = pIsBackground;
	}



	private void setImageBitmap(ImageView pView) {

		if (isBackground) {
			if (mDefaultResourceId != 0) {
				pView.setBackgroundResource(mDefaultResourceId);
			}
		} else {
			if (mDefaultBitmap != null) {
				pView.setImageBitmap(mDefaultBitmap);
			}
		}
	}

	/**
	 * A blank id shows the placeholder and cancels any pending load for the view.
	 */
	public void loadPhoto(ImageView pView, String pId) {
		if (pView == null)
			return;
		if (pId == null || pId.trim().equals("")) {
			setImageBitmap(pView);

			mPendingRequests.remove(pView);

			return;
		}

		boolean loaded = loadCachedPhoto(pView, pId);
		if (loaded) {
			mPendingRequests.remove(pView);
		} else {
			setImageBitmap(pView);
			mPendingRequests.put(pView, pId);
			if (!mPaused) {
				requestLoading();
			}
		}
	}

	/**
	 * Returns true only when a live bitmap was put on the view. Every other case shows the
	 * placeholder and leaves the holder NEEDED for the loader to pick up.
	 */
	private boolean loadCachedPhoto(ImageView view, String pId) {
		BitmapHolder holder = mBitmapCache.get(pId);
		if (holder == null) {
			holder = new BitmapHolder();
			mBitmapCache.put(pId, holder);
		} else if (holder.state == BitmapHolder.LOADED) {
			// A loaded entry without a reference has had its bitmap released: the placeholder is
			// shown and the id is marked NEEDED so it is loaded again.
			if (holder.bitmapRef == null) {
				setImageBitmap(view);
				holder.state = BitmapHolder.NEEDED;
				return false;
			}

			Bitmap bitmap = holder.bitmapRef.get();
			if (bitmap != null) {
				if (isBackground) {
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));
				} else {
					view.setImageBitmap(bitmap);
				}
				return true;
			}
			// soft reference was cleared, the bitmap must be loaded again
			holder.bitmapRef = null;
		}
		setImageBitmap(view);
		holder.state = BitmapHolder.NEEDED;
		return false;
	}


	/**
	 * Clears everything and drops the thread, so the next pass starts a new one; the loader stays
	 * paused until resume is called.
	 */
	public void stop() {
		pause();

		if (mLoaderThread != null) {
			mLoaderThread.quit();
			mLoaderThread = null;
		}

		destroyMem();
		mPendingRequests.clear();
		mBitmapCache.clear();
	}

	/**
	 * Releases bitmaps and forgets all requests, but keeps the thread and the paused state as they
	 * are.
	 */
	public void clear() {
		destroyMem();
		mPendingRequests.clear();
		mBitmapCache.clear();
	}

	/**
	 * Recycles every bitmap still reachable and nulls its reference. Holders stay LOADED, which
	 * loadCachedPhoto treats as needing a reload.
	 */
	public void destroyMem() {

		Set<Map.Entry<String, BitmapHolder>> set = mBitmapCache.entrySet();
		Iterator<Map.Entry<String, BitmapHolder>> iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, BitmapHolder> entry = iter.next();
			BitmapHolder val = entry.getValue();

			if (val != null) {
				if (val.bitmapRef != null) {
					Bitmap bitmap = val.bitmapRef.get();
					if (bitmap != null) {
						bitmap.recycle();
					}
					val.bitmapRef = null;

				}
			}
		}

		System.gc();
	}

	/**
	 * While paused, no pass is requested, loaded results are not shown, and cacheBitmap discards
	 * downloads.
	 */
	public void pause() {
		mPaused = true;
	}

	private boolean mPaused;

	public void resume() {
		mPaused = false;
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	private void requestLoading() {
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	/**
	 * Runs on the handler's thread. A request starts the loader thread on first use, and a loaded
	 * notice refreshes the pending views.
	 */
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING: {
			mLoadingRequested = false;
			if (!mPaused) {
				if (mLoaderThread == null) {
					mLoaderThread = new LoaderThread();
					mLoaderThread.start();
				}

				mLoaderThread.requestLoading();
			}
			break;
		}

		case MESSAGE_PHOTOS_LOADED: {
			if (!mPaused) {
				processLoadedImages();
			}
			break;
		}
		default:
			result = false;
		}

		return result;
	}

	/**
	 * Removing through the key-set iterator deletes the view's entry. Views still pending, such as
	 * failed downloads or newly added requests, trigger another pass.
	 */
	private void processLoadedImages() {
		Iterator<ImageView> iterator = mPendingRequests.keySet().iterator();
		while (iterator.hasNext()) {
			ImageView view = iterator.next();
			String photoId = mPendingRequests.get(view);
			boolean loaded = loadCachedPhoto(view, photoId);
			if (loaded) {
				iterator.remove();
			}
		}

		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	/**
	 * Runs on the loader thread and replaces the holder. A null bitmap leaves the id NEEDED so a
	 * later pass retries it.
	 */
	private void cacheBitmap(String pId, Bitmap pBmp) {
		if (mPaused) {
			return;
		}
		BitmapHolder holder = new BitmapHolder();
		if (pBmp != null) {
			holder.state = BitmapHolder.LOADED;
			holder.bitmapRef = new SoftReference<Bitmap>(pBmp);
		} else {
			holder.state = BitmapHolder.NEEDED;
		}
		
		mBitmapCache.put(pId, holder);
	}

	private class LoaderThread extends HandlerThread implements Handler.Callback {

		private Handler mLoaderThreadHandler;

		private final ArrayList<String> mPhotoIds = new ArrayList<String>();

		public LoaderThread() {
			super(LOADER_THREAD_NAME);
		}

		/**
		 * getLooper waits until the thread's looper exists, and the handler is created on the
		 * first call.
		 */
		public void requestLoading() {
			if (mLoaderThreadHandler == null) {
				mLoaderThreadHandler = new Handler(getLooper(), this);
			}
			mLoaderThreadHandler.sendEmptyMessage(0);
		}

		public boolean handleMessage(Message msg) {
			loadPhotosFromDatabase();
			mMainThreadHandler.sendEmptyMessage(MESSAGE_PHOTOS_LOADED);
			return true;
		}

		@Override
		public boolean quit() {
			Looper looper = getLooper();
			if (looper != null) {
				looper.quit();
				return true;
			}
			return false;
		}

		private void loadPhotosFromDatabase() {

			obtainPhotoIdsToLoad(mPhotoIds);

			int count = mPhotoIds.size();
			if (count == 0) {
				return;
			}

			try {

				// Walking backwards keeps lower indices valid after remove(i), and leaves in the
				// list only the ids not yet downloaded when memory ran out.
				for (int i = mPhotoIds.size() - 1; i >= 0; i--) {
					Bitmap pBmp = mDownloadCallBack
							.download(mPhotoIds.get(i));
					cacheBitmap(mPhotoIds.get(i), pBmp);
					mPhotoIds.remove(i);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			// ids left over after running out of memory are marked as needed again
			count = mPhotoIds.size();
			for (int i = 0; i < count; i++) {
				cacheBitmap(mPhotoIds.get(i), null);
			}
		}


	}

	/**
	 * Works from a snapshot of pending ids. When two views share an id, the first marks it LOADING
	 * and the second is skipped, so each id downloads once per pass.
	 */
	private void obtainPhotoIdsToLoad(ArrayList<String> photoIds) {

		photoIds.clear();

		Collection<String> collection = mPendingRequests.values();
		String[] photoIdArr = collection.toArray(new String[] {});
		for (String id : photoIdArr) {
			
			BitmapHolder holder = mBitmapCache.get(id);

			if (holder != null && holder.state == BitmapHolder.NEEDED) {
				holder.state = BitmapHolder.LOADING;
				photoIds.add(id);
			}
		}
	}

	/**
	 * Load state for one id: NEEDED waits for the loader, LOADING is being downloaded, and LOADED
	 * holds a soft reference that may be cleared.
	 */
	private static class BitmapHolder {
		static final int NEEDED = 0;
		static final int LOADING = 1;
		static final int LOADED = 2;

		int state;
		SoftReference<Bitmap> bitmapRef;
	}
}
