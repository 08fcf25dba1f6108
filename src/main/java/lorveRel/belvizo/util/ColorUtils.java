package lorveRel.belvizo.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import lorveRel.belvizo.avatar.DoodleMobileActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ColorUtils {
	/**
	 * set this alpha for a color.
	 * 
	 * @param color
	 *            origin color
	 * @param alpha
	 *            alpha range from [0~255]
	 * @return new color
	 */
	public static int setAlpha(int color,int alpha){
		// Alpha must be 0-255: setAlpha(0xFF112233, 0x80) gives 0x80112233. A value of 256 shifts
		// out and leaves alpha 0.
		return  (alpha<<24) | (color & 0xffffff);
	}

	/**
	 * let byte color1 multiply byte color2 and divide 255
	 */
	public static int mulColor(int color1, int color2) {
		// Each channel is multiplied and divided by 255 with truncation, so results stay 0-255.
		// For example, 200*100/255 = 78, and 255*128/255 = 128.
		int a = Color.alpha(color1) * Color.alpha(color2) / 255;
		int r = Color.red(color1) * Color.red(color2) / 255;
		int g = Color.green(color1) * Color.green(color2) / 255;
		int b = Color.blue(color1) * Color.blue(color2) / 255;
		return (a << 24) | (r<<16) | (g<<8) | b;
	}
	
	public static String colorToString(int color){
		return "alpha:"+Color.alpha(color)+"  red:"+Color.red(color)+
				"green:"+Color.green(color)+" blue:"+Color.blue(color);
	}
	
	/**
	 * save bitmap in jpg format.
	 * @param saveMap
	 * @param fileName ,without postfix filename
	 * @param path
	 * @return the file's absolute path if save successfuly. if not, return null
	 */
	public static String saveBitmap(Bitmap saveMap,String fileName,String path){
		return saveBitmap(saveMap,fileName,path,CompressFormat.JPEG);
	}
	
	public static boolean checkSDCard(final DoodleMobileActivity activity ){
		final String fallStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(fallStatus)) {
			Log.d(ColorUtils.class, fallStatus+" begin");
			// The toast is posted to the UI thread; this method returns false without waiting for
			// it.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "SD card is not avaliable, please check SD card.", Toast.LENGTH_LONG).show();
				}
			});
			Log.d(ColorUtils.class, fallStatus+" end");
			return false;
		} else {
			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Available space in MiB by integer division; anything under 1048576 bytes counts as
			// full. Both factors are long, so the product does not overflow int.
			long availableSpare = ((blocks * blockSize)/1048576);
			
			if (availableSpare < 1) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "SD card is full, can not save.", Toast.LENGTH_LONG).show();
					}
				});
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Save the bitmap with the given format, return the file's full name (with absolute
	 * path), or null if saving failed
	 */
	public static String saveBitmap(Bitmap saveMap, String fileName, String path,
			CompressFormat format) {
		
		// Any format other than PNG gets ".jpg".
		String fileSuffix = ".jpg";
		if (format == CompressFormat.JPEG) {
			fileSuffix = ".jpg";
		} 
		if(format==CompressFormat.PNG){
			fileSuffix = ".png";
		}
		OutputStream outputStream = null;
		// The suffix is added only if missing: "a.jpg" stays as is, but "a.png" saved as JPEG
		// becomes "a.png.jpg".
		if(!fileName.endsWith(fileSuffix)){
			fileName += fileSuffix;
		}
		try {
			
			File filePath = new File(path);
			if(!filePath.exists()){
				// mkdir creates only the last directory and its result is not checked; a missing
				// parent ends in FileNotFoundException and null.
				filePath.mkdir();
			}
			File file = new File(path, fileName);
			outputStream = new FileOutputStream(file);
			// Quality 90; PNG is lossless and ignores it.
			saveMap.compress(format, 90, outputStream);
			outputStream.flush();
			outputStream.close();
			Log.d(ColorUtils.class, "bitmap saved in:"+path);
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

}
