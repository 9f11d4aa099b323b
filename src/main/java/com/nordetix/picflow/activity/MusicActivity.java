package com.nordetix.picflow.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordetix.picflow.R;
import com.nordetix.picflow.constants.Constants;
import com.nordetix.picflow.util.FileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The music the video can have: the bundled songs and the device's audio. The chosen file goes
 * back as the result's data.
 */
public class MusicActivity extends BaseActivity {
	private final List<String> mPaths = new ArrayList<String>();
	private final List<String> mAssets = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		try {
			String[] songs = getAssets().list(Constants.ASSETS_MUSIC_PATH);
			for (String song : songs == null ? new String[0] : songs) {
				mAssets.add(song);
				mPaths.add(null);
				adapter.add(song);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE }, null, null,
				MediaStore.Audio.Media.TITLE);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mAssets.add(null);
				mPaths.add(cursor.getString(0));
				adapter.add(cursor.getString(1));
			}
			cursor.close();
		}
		ListView list = (ListView) findViewById(R.id.music_list);
		list.setEmptyView(findViewById(R.id.music_empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(position);
			}
		});
	}

	private void choose(int position) {
		String path = mPaths.get(position);
		if (path == null) {
			// a bundled song is copied out so that the player and the encoder can read it
			try {
				FileSystemUtil.copyAssetFileToSD(this, mAssets.get(position));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			path = Constants.LOCAL_MUSIC_SAVE_PATH + mAssets.get(position);
		}
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		finish();
	}
}
