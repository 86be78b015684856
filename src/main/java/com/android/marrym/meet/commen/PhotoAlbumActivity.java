/*
 * Lists the device's picture folders with their picture counts, below a first row for all
 * pictures, and opens PhotoWallActivity for the tapped row. folders and the row labels are built
 * in the same order, so a row's position is the index of its folder path.
 */
package com.android.marrym.meet.commen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.marrym.R;
import com.android.marrym.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's picture folders; the first row is all pictures.
 */
public class PhotoAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * folders.get(i) is the path for row i; entry 0 is null for the all-pictures row.
	 */
	private final List<String> folders = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		setTitle("相册");
		// LinkedHashMap keeps folders in first-seen order, and query returns the newest pictures
		// first, so the folder holding the newest picture is listed first.
		Map<String, Integer> counts = new LinkedHashMap<>();
		List<String> all = SelectPictuerController.query(this, null);
		for (String path : all) {
			String folder = new File(path).getParent();
			// Counts pictures per parent folder. For example, two pictures in /a and one in /b
			// give /a→2 and /b→1, which become the labels a（2） and b（1） after the first row,
			// 所有照片（3）.
			counts.put(folder, counts.containsKey(folder) ? counts.get(folder) + 1 : 1);
		}
		List<String> rows = new ArrayList<>();
		folders.add(null);
		rows.add("所有照片（" + all.size() + "）");
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			folders.add(e.getKey());
			rows.add(new File(e.getKey()).getName() + "（" + e.getValue() + "）");
		}
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PhotoWallActivity.class);
		if (position == 0) {
			// Row 0 asks for all pictures and passes no folder path.
			intent.putExtra("code", SelectPictuerController.ALL);
		} else {
			intent.putExtra("code", SelectPictuerController.ONE_FOLDER);
			intent.putExtra("folderPath", folders.get(position));
		}
		startActivity(intent);
		// Closes the album, so going back from the wall does not return here.
		finish();
	}
}
