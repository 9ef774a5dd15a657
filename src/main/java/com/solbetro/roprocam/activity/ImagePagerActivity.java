/*
 * Shows local photos one per page, loading each URI with the universal image loader, and keeps an
 * "n/total" counter in step with the pager. The delete button asks for confirmation. deleteCurrent
 * then removes the current URI from imageUrls, deletes the file, records its path for the album
 * and rebuilds the pages. Removing the last photo closes the screen.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garretro.campalviper.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Full-screen pager over the "file://" URIs in "dataArray", opened at "dataPosition". A deleted
 * photo is removed from disk and its bare path is added to LocalFileActivity.selectedImgPaths,
 * which the album drops from its list when it resumes.
 */
public class ImagePagerActivity extends Activity {
    private ViewPager pager;
    private TextView indexText;
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        String[] data = getIntent().getStringArrayExtra("dataArray");
        if (data != null) {
            // Without the extra the list stays empty: the pager shows nothing, the counter is
            // blank and delete returns at once.
            Collections.addAll(imageUrls, data);
        }
        indexText = (TextView) findViewById(R.id.image_pager_index);
        pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndex();
            }
        });
        // ViewPager clamps a position past the end to the last page; for example, 7 with 5 photos
        // opens page index 4.
        pager.setCurrentItem(getIntent().getIntExtra("dataPosition", 0));
        // Called directly because ViewPager does not report onPageSelected when the opening page
        // is already 0.
        updateIndex();

        findViewById(R.id.image_pager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.image_pager_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrls.size() == 0) {
                    return;
                }
                // As in the players: the positive button is cancel, the negative one deletes.
                new AlertDialog.Builder(ImagePagerActivity.this)
                        .setMessage(getResources().getString(R.string.dev_file_delete_one_tip_msg))
                        .setPositiveButton(getResources().getString(R.string.cancel), null)
                        .setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCurrent();
                            }
                        }).show();
            }
        });
    }

    private void updateIndex() {
        // Page index 2 of 5 photos shows "3/5"; an empty list shows nothing.
        indexText.setText(imageUrls.size() == 0 ? "" : (pager.getCurrentItem() + 1) + "/" + imageUrls.size());
    }

    private void deleteCurrent() {
        int position = pager.getCurrentItem();
        String path = imageUrls.remove(position).substring("file://".length());
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored.
            file.delete();
        }
        // Added even when the file was already gone, so the album still drops that row.
        LocalFileActivity.selectedImgPaths.add(path);
        if (imageUrls.size() == 0) {
            finish();
            return;
        }
        // Every page is rebuilt, so the photo that followed the deleted one now sits at the
        // current index.
        pager.getAdapter().notifyDataSetChanged();
        updateIndex();
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh ImageView for each page is returned as the page key, which is why
            // isViewFromObject compares by identity.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Runs when ViewPager drops a page outside its offscreen range or rebuilds after a
            // delete.
            container.removeView((View) object);
        }

        // Pages are rebuilt after a delete, so the remaining photos shift into place.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
