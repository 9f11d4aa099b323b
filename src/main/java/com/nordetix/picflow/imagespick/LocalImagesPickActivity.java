package com.nordetix.picflow.imagespick;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.apps.bean.MediaData;
import com.nordetix.picflow.R;
import com.nordetix.picflow.activity.BaseActivity;
import com.nordetix.picflow.activity.SortActivity;
import com.nordetix.picflow.bean.ImageDirBean;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.util.DialogUtil;
import com.nordetix.picflow.util.EventUtil;
import com.nordetix.picflow.util.FileSystemUtil;
import com.nordetix.picflow.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's photos by folder, in a grid; tapping picks and unpicks them, in pick order. Type
 * "normal" opens the sort screen with the picked photos, type "add_photo" hands them back.
 */
public class LocalImagesPickActivity extends BaseActivity {
	private final Map<String, ImageDirBean> mDirs = new LinkedHashMap<String, ImageDirBean>();
	private final List<String> mDirNames = new ArrayList<String>();
	private final ArrayList<String> mPicked = new ArrayList<String>();
	private List<MediaData> mShown = new ArrayList<MediaData>();
	private int mMax;
	private boolean mAddMode;
	private TextView mCount;
	private ImageAdapter mAdapter;
	private ArrayAdapter<String> mDirAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_images_pick);
		mAddMode = Constants.AlbumPickType.TYPE_ADD_PHOTO.equals(getIntent().getType());
		mMax = Constants.MAX_SELECTED_ALBUM_PHOTO - (mAddMode ? getIntent().getIntExtra(Constants.PHOTO_COUNT, 0) : 0);
		mCount = (TextView) findViewById(R.id.pick_count);
		GridView grid = (GridView) findViewById(R.id.image_grid);
		grid.setNumColumns(Constants.IMAGEDIR_GRIDVIEW_COLUMNS);
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mShown.get(position));
			}
		});
		ListView dirs = (ListView) findViewById(R.id.folder_list);
		mDirAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		dirs.setAdapter(mDirAdapter);
		dirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDir(mDirNames.get(position));
			}
		});
		findViewById(R.id.pick_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		if (!FileSystemUtil.isExternalStorageMounted()) {
			DialogUtil.noSdcardDialog(this).show();
			return;
		}
		loadImages();
		if (!mDirNames.isEmpty()) {
			showDir(mDirNames.get(0));
		}
		updateCount();
	}

	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String dir = cursor.getString(1);
				if (path == null || path.toLowerCase().endsWith(Constants.REMOVE_GIF)) {
					continue;
				}
				ImageDirBean bean = mDirs.get(dir);
				if (bean == null) {
					bean = new ImageDirBean();
					bean.setImages(new ArrayList<MediaData>());
					mDirs.put(dir, bean);
					mDirNames.add(dir);
				}
				bean.getImages().add(new MediaData(path, dir));
			}
		} finally {
			cursor.close();
		}
	}

	private void showDir(String name) {
		mShown = mDirs.get(name).getImages();
		mAdapter.notifyDataSetChanged();
	}

	private void toggle(MediaData image) {
		ImageDirBean dir = mDirs.get(image.getBucketName());
		if (mPicked.remove(image.getPath())) {
			dir.setSelected_num(dir.getSelected_num() - 1);
		} else if (mPicked.size() >= mMax) {
			Toast.makeText(this, getString(R.string.toast_to_max_photos, Constants.MAX_SELECTED_ALBUM_PHOTO),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			mPicked.add(image.getPath());
			dir.setSelected_num(dir.getSelected_num() + 1);
		}
		mAdapter.notifyDataSetChanged();
		updateCount();
	}

	private void updateCount() {
		mDirAdapter.clear();
		for (String name : mDirNames) {
			ImageDirBean dir = mDirs.get(name);
			mDirAdapter.add(getString(R.string.pick_folder, name, dir.getImages().size(), dir.getSelected_num()));
		}
		mCount.setText(getString(R.string.pick_count, mPicked.size(), mMax));
	}

	private void done() {
		if (mPicked.isEmpty()) {
			return;
		}
		EventUtil.ChoosePhoto.choosephoto(this, mPicked.size());
		if (mAddMode) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra(Constants.PARAM_PATHS, mPicked));
		} else {
			startActivity(new Intent(this, SortActivity.class).putStringArrayListExtra(Constants.PARAM_PATHS,
					mPicked));
		}
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public MediaData getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_local_image, parent, false);
			}
			String path = getItem(position).getPath();
			ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
			ImageLoaderHelper.getInstance().displayLocalImage(path, image,
					new ImageSize(Constants.THUMBNAIL_LENGTH, Constants.THUMBNAIL_LENGTH),
					R.drawable.ic_local_image_loading, R.drawable.ic_local_image_load_failed);
			convertView.findViewById(R.id.item_check).setVisibility(
					mPicked.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
