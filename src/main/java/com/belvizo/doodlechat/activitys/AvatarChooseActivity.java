/*
 * Shows a grid of saved avatar images and returns the path of the one tapped. afterViews first
 * builds one AvatarInfo per grid cell from the save path for its gender and round count, keeping
 * only those whose file exists. It then binds the array in order to the row-by-column cells,
 * loading each image with ImageLoader. A tap sets the file path under RES_KEY on the launching
 * intent, reports RESULT_OK and finishes; cells without an entry are blanked and their frame
 * hidden.
 */
package com.belvizo.doodlechat.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import chat.utils.RemoveNull;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvizo.avatar.R;
import com.belvizo.doodlechat.App;
import com.belvizo.doodlechat.ChatBaseActivity;

import lorveRel.belvizo.avatar.ui.mainMenu.AlbumScene;
import lorveRel.belvizo.avatar.ui.portrait.Portrait;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_choose_avatar)
public class AvatarChooseActivity extends ChatBaseActivity {
	public static final String TAG = "AvatarChooseActivity";
	public static final String RES_KEY = "AvatarChooseActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearMemory();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Per-cell avatar data: gender flag, round count from AlbumScene and the saved image file.
	 */
	public static class AvatarInfo{
		int gender;
		int roundCount;
		File file;
	}
	
	/**
	 * 4 rows by 3 columns gives 12 cells; the first half of the rows holds gender 1 and the rest
	 * gender 0.
	 */
	final int rowIds[] = { R.id.row1,
			R.id.row2,
			R.id.row3,
			R.id.row4 };
	final int colIds[] = { R.id.col1,
			R.id.col2,
			R.id.col3,
	};
	
	AvatarInfo[] avatarInfos;
	View[][] avatars;
	
	@AfterViews
	public void afterViews(){
		avatarInfos = new AvatarInfo[rowIds.length * colIds.length];
		int avatarIndex = 0;
		for (int i = 0; i < rowIds.length; i++) {
			for (int j = 0; j < colIds.length; j++) {
				// With 4 rows, rows 0 and 1 give gender 1 and rows 2 and 3 give gender 0.
				int gender =  i < rowIds.length / 2 ? 1 : 0;
				// The id wraps at half the cell count, so each gender uses ids 0 to 5; cell 7 (row
				// 2) is id 1 for gender 0.
				int roundCount = AlbumScene.getRoundCountById(avatarIndex % (rowIds.length * colIds.length / 2), gender, this);
				avatarIndex ++;
				AvatarInfo avatarInfo = new AvatarInfo();
				avatarInfo.roundCount = roundCount;
				avatarInfo.gender = gender;
				File avatarFile  = new File(Portrait.getFullSavePath(gender, roundCount));
				avatarInfo.file = avatarFile;
				// Only avatars whose file exists on disk get an entry; the rest are stored as
				// null.
				if(avatarFile.exists()){
					avatarInfos[avatarIndex - 1] = (avatarInfo);
				}else{
					avatarInfos[avatarIndex - 1] = (null);
				}
			}
		}
		
		RemoveNull.removeNull(avatarInfos);
		
		avatarIndex = 0;
		avatars = new View[rowIds.length][];
		for (int i = 0; i < rowIds.length; i++) {
			avatars[i] = new View[colIds.length];
			for (int j = 0; j < colIds.length; j++) {
				View avatarContainer = findAvatar(i, j);
				avatars[i][j] = avatarContainer;
				// Cells read the array in row-major order, the same order used to fill it.
				final AvatarInfo info = avatarInfos[avatarIndex++];
				ImageView userAvatar = (ImageView) avatarContainer.findViewById(R.id.user_avatar);
				View userAvatarFrame = (View) avatarContainer.findViewById(R.id.user_avatar_frame);
				if(info != null){
					ImageLoader il = ImageLoader.getInstance();
					il.displayImage(getImageContentUri(info.file).toString(),
							userAvatar, App.justForAvatarChoose);
					userAvatar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = getIntent();
							// The launching intent is reused as the result, carrying the file's
							// absolute path.
							intent.putExtra(RES_KEY, info.file.getAbsolutePath());
							AvatarChooseActivity.this.setResult(RESULT_OK, intent);
							AvatarChooseActivity.this.finish();
						}
					});
					
				}else{
					// A cell without an entry is made transparent and its frame is removed from
					// layout.
					userAvatar.setImageResource(android.R.color.transparent);
					userAvatarFrame.setVisibility(View.GONE);
				}
			}
		}
	}

	private Uri getImageContentUri(File image) {
		Uri uri = null;
		// From API level 8 a file URI is used. Below that, the MediaStore row with this file path
		// supplies a content URI, and if no row matches the method returns null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			uri = Uri.fromFile(image);
		} else {
			String filePath = image.getAbsolutePath();
			Cursor cursor = this.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { BaseColumns._ID },
					MediaStore.Images.ImageColumns.DATA + "=? ",
					new String[] { filePath }, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			}
		}
		return uri;
	}

	protected View findAvatar(int row, int col){
		// Indexes wrap into range, and abs turns a negative remainder positive: row 5 becomes 1,
		// and row -1 also becomes 1.
		row = Math.abs(row % rowIds.length);
		col = Math.abs(col % colIds.length);
		int rowId = rowIds[row];
		int colId = colIds[col];
		View v = findViewById(rowId).findViewById(colId);
		return v;
		
	}

}
