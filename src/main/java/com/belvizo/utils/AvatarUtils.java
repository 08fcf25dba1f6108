/*
 * Builds a rounded-corner avatar from a bitmap, saves it as a PNG in the activity's cache
 * directory and hands the file to the chat client's avatar upload. Callers enter through one of
 * three processAndUploadAvatar overloads: a content Uri is resolved to a file path, a path is
 * decoded to a bitmap, and the bitmap is rounded, saved and uploaded. The caller's listener is
 * wrapped so that every upload event is forwarded first, then the temporary file is removed and
 * the chat client's user state is updated with the new avatar name.
 */
package com.belvizo.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import chat.utils.Log;

import chatClient.client.AvatarUpload;
import chatClient.client.Client;

import com.belvizo.doodlechat.App_;
import com.belvizo.doodlechat.BaseActivity;
import com.belvizo.doodlechat.U;

import java.io.File;

public class AvatarUtils {
	
	public static final String TAG = "AvatarUtils";
	public static final boolean debug = false;
	
	/**
	 * create avatar bitmap's copies that have rounded corners
	 * @param srcBitmap the source bitmap, scaled to the 200 by 200 result
	 * @return 200 by 200 Bitmap 
	 */
	private static Bitmap getRoundedCornerAvatar(Bitmap srcBitmap) {
		Bitmap dstBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBitmap);

		final Paint paint = new Paint();
		final Rect src = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		final RectF dst = new RectF(0, 0, 200, 200);

		final int color = 0xffffffff;
		paint.setAntiAlias(true);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		paint.setColor(color);
		canvas.drawRoundRect(dst, 35, 35, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(srcBitmap, src, dst, paint);

		return dstBitmap;
	}
	@SuppressWarnings("resource")
	public static Uri processAndUploadAvatar(BaseActivity activity, final Bitmap bitmap, final AvatarUpload.UploadEventListener l) {
		final Bitmap bitmap2 = AvatarUtils.getRoundedCornerAvatar(bitmap);
		// The bitmap's hash code serves as a cache file name.
		String fileName = ""+bitmap2.hashCode();
		String path = activity.getCacheDir().getAbsolutePath();
		final File file = U.saveBitmap(bitmap2, fileName, path, Bitmap.CompressFormat.PNG);
		// The saved PNG now holds the pixels, so the rounded copy is released right away.
		recycleBitmap(bitmap2);
		
		// Forwards each event to the caller's listener before doing its own cleanup. The temporary
		// file is deleted once the upload reports finished or when an error is reported.
		AvatarUpload.UploadEventListener callBack = new AvatarUpload.UploadEventListener(){
			
			@Override
			public void ok(String msg, boolean finished) {
				l.ok(msg, finished);
				if(finished){
					file.delete();
				}
				Log.d(TAG, msg);
			}

			@Override
			public void error(String errorInfo) {
				l.error(errorInfo);
				if(file!=null){
					file.delete();
				}
				chat.utils.Log.e(TAG, errorInfo);
				activity.showToast("avatar upload failed...reason is "+errorInfo);
			}

			@Override
			public void updateAvatarFileName(String avatarFileName) {
				l.updateAvatarFileName(avatarFileName);
				Client chatClient = App_.getInstance().getChatClient();
				if(chatClient!=null){
					chatClient.getUserStateManager().updateNativeUserAvatar(avatarFileName);
				}else{
					chat.utils.Log.e(TAG, "chatClient is null, can not fix avatarFileName:"+avatarFileName);
				}
			}
			
		};
		
		uploadAvatar(file, callBack);
		
		// The Uri points at the cache file, which the callback deletes when the upload finishes or
		// fails.
		return file==null? null : Uri.fromFile(file);
	}
	
	private static void uploadAvatar(File file, AvatarUpload.UploadEventListener l){
		uploadAvatar(App_.getInstance().getChatClient(), file, l);
	}
	
	/**
	 * Accepts null and ignores any exception thrown by recycle.
	 */
	public static void recycleBitmap(Bitmap bitmap){
		if(bitmap!=null){
			try {
				bitmap.recycle();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * resolve the image path behind a content uri, then process and upload it
	 */
	public static Uri processAndUploadAvatar(BaseActivity activity, Uri uri, AvatarUpload.UploadEventListener l) {
		String[] proj = {"_data"};
		// Reads the "_data" column from the first row of the query result to obtain the image's
		// file path.
		Cursor actualimagecursor = activity.managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow("_data");
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return processAndUploadAvatar(activity, l, img_path);
	}
	
	public static Uri processAndUploadAvatar(BaseActivity activity, AvatarUpload.UploadEventListener l, String img_path) {
		Bitmap bitmap = BitmapFactory.decodeFile(img_path);
		// Undecodable or missing files are reported through the listener rather than thrown, and
		// null is returned.
		if(bitmap==null){
			l.error("can not decode image:"+img_path);
			return null;
		}
		Uri resUri = processAndUploadAvatar(activity, bitmap, l);
		// The decoded source is owned by this method, so it is recycled after the rounded copy has
		// been made from it.
		recycleBitmap(bitmap);
		return resUri;
	}
	
	private static void uploadAvatar(Client client, File file, AvatarUpload.UploadEventListener l) {
		AvatarUpload.uploadAvatar(client, file, l);
	}

}
