// Stand-in for the multi image selector's me.nereo.multi_image_selector.MultiImageSelectorActivity:
// a picker built in code that lists the device's pictures (MediaStore, newest first) and returns the
// tapped picture's path as RESULT_OK with the ArrayList<String> extra "select_result" (the app asks only
// for single selection without the camera).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the MediaStore's pictures newest first, dropping rows whose path is not an existing file,
 * shows a text row when none remain, and on the first tap finishes with RESULT_OK and a
 * one-element path list.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        TextView empty = new TextView(this);
        empty.setText("没有图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
        listView.setEmptyView(empty);
        adapter = new ArrayAdapter<String>(this, 0, queryImages()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return bindRow(convertView, getItem(position));
            }
        };
        listView.setAdapter(adapter);
        // This stub reads no extras from its starting intent, unlike the library's activity, which
        // takes its selection mode, count and camera option from them.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<>();
                result.add(adapter.getItem(position));
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(root);
    }

    /** Paths of the pictures that exist, newest first; empty when the media store has none. */
    private ArrayList<String> queryImages() {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).isFile()) {
                        paths.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return paths;
    }

    private View bindRow(View convertView, String path) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int size = Math.round(72 * getResources().getDisplayMetrics().density);
            row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(thumb, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(this);
            name.setPadding(size / 6, 0, size / 6, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
        }
        Glide.with(this).load(new File(path)).into((ImageView) row.getChildAt(0));
        ((TextView) row.getChildAt(1)).setText(new File(path).getName());
        return row;
    }
}
