/*
 * Shows the app's saved PNG creations in a grid and keeps that grid in step with deletions made on
 * the share screen. loadCreations fills the creations list from the folder on external storage
 * named after the app_name string, and CreationsAdapter draws from that same list. A tap opens
 * ShareActivity for a result and remembers the tapped index in selectedPosition. When
 * ShareActivity returns RESULT_OK, onActivityResult removes that index from the list and refreshes
 * the adapter.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralrodor.mobile.photo.frames.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationsActivity extends AppCompatActivity {
    /**
     * Half of the display width and height in pixels. onCreate sets them before the adapter
     * exists, and getView gives every grid cell this size.
     */
    int halfWidth;
    int halfHeight;
    /**
     * Holds the files in the order listFiles returned them, which Java does not guarantee to be
     * sorted. getView and the click handler index into this list by grid position.
     */
    ArrayList<File> creations = new ArrayList<>();
    private GridView gridView;
    private CreationsAdapter adapter;
    private ImageButton emptyImageButton;
    /**
     * Tags the ShareActivity launch so onActivityResult ignores results from any other request.
     */
    private int requestCode = 400;
    /**
     * Holds the index of the creation that is open in ShareActivity. The value -1 means none, and
     * onActivityResult clears it back to -1 after use.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creations);
        gridView = findViewById(R.id.creation_grid_view);
        emptyImageButton = findViewById(R.id.noImage);
        // Must run after both views are found, because loadCreations switches their visibility.
        loadCreations();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        halfWidth = displayMetrics.widthPixels / 2;
        halfHeight = displayMetrics.heightPixels / 2;

        adapter = new CreationsAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent shareIntent = new Intent(MyCreationsActivity.this, ShareActivity.class);
                // isFrom=true tells ShareActivity to show its delete control, which only makes
                // sense for a file from this list.
                shareIntent.putExtra("share_path", creations.get(position).getAbsolutePath());
                shareIntent.putExtra("isFrom", true);
                startActivityForResult(shareIntent, requestCode);
                selectedPosition = position;
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps only names that end in .png and contain the M_P_F marker, so other files in the folder
     * stay out of the grid. listFiles returns null if the folder cannot be listed, and that is
     * treated like an empty folder: the empty-state button shows and the grid is hidden.
     */
    private void loadCreations() {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name)+"/");
        if (!folder.exists())
            folder.mkdirs();

        File[] list = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // For example, "M_P_F_12.png" is accepted, while "M_P_F_12.jpg" and "photo.png"
                // are rejected.
                return name.endsWith(".png") && name.contains("M_P_F");
            }
        });
        if(list == null || list.length == 0){
            emptyImageButton.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
            return;
        }
        emptyImageButton.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // Appends rather than replaces, so calling this twice on one instance would list each file
        // twice.
        Collections.addAll(creations, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In ShareActivity, RESULT_OK is only set after the image has been deleted, so this branch
        // means the file at selectedPosition is gone. After a recreation selectedPosition is -1,
        // and creations, listed again from the folder, already lacks that file.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (selectedPosition != -1)
                creations.remove(selectedPosition);
            selectedPosition = -1;
            // Hides the grid once the last creation is removed, which mirrors the empty-folder
            // branch of loadCreations.
            if (creations.isEmpty()) {
                emptyImageButton.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.INVISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Backs the grid straight from the creations list. getItem and getItemId return placeholders
     * because the click listener only uses the position.
     */
    public class CreationsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return creations.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new cell is inflated on every call, and the recycled view passed in is not reused.
            view = ((LayoutInflater) (MyCreationsActivity.this).
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.creations_gridview_with_dailogbox, parent, false);
            // Overrides the cell size from the layout so each cell is half the screen wide and
            // half the screen tall.
            view.getLayoutParams().width = halfWidth;
            view.getLayoutParams().height = halfHeight;
            ImageView img = view.findViewById(R.id.image_View_1);
            String imagePath = creations.get(position).getAbsolutePath();
            // The folder filter already requires .png, so every listed file passes this check.
            if (imagePath.endsWith(".png")) {
                Glide.with(MyCreationsActivity.this)
                        .load(creations.get(position).getAbsolutePath())
                        .dontAnimate()
                        .into(img);
            }
            return view;
        }
    }
}
