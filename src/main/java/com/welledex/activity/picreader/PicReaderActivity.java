/*
 * Shows a swipeable, full-screen gallery of images given as URL strings, starting at a chosen
 * page. Callers go through open, which puts the URL array and start index into the Intent.
 * onCreate reads them back, builds the view holder and hands the ViewPager an inner adapter that
 * reads the activity's pics array. Each page is a new ImageView filled asynchronously by Glide.
 * The back button, which the view holder wires to this activity, closes the screen.
 */
package com.welledex.activity.picreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welledex.activity.BaseActivity;
import com.welledex.feiqu.R;

public class PicReaderActivity extends BaseActivity {


    /**
     * 当前展示的图片是第几张
     */
    int position;


    /**
     * 所有图片的URL地址
     */
    String[] pics;

    /**
     * The extra keys "pics" and "position" must match the ones onCreate reads back.
     */
    public static void open(Activity activity, String[] pics, int position) {

        Intent intent = new Intent(activity, PicReaderActivity.class);
        intent.putExtra("pics", pics);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    PicReaderActivityViewHolder activityViewHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PicReaderActivityViewHolder.getLayoutResID());
        pics = getIntent().getStringArrayExtra("pics");
        // A missing start index falls back to the first image.
        position = getIntent().getIntExtra("position", 0);
        activityViewHolder = new PicReaderActivityViewHolder(this);

        activityViewHolder.vp_pic.setAdapter(new SamplePagerAdapter());
        // Called after the adapter is set so the pager has pages to jump to; for example, open(a,
        // urls, 2) starts on the third URL.
        activityViewHolder.vp_pic.setCurrentItem(position);

    }

    class SamplePagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {

            // Without a "pics" extra the array is null and the pager shows no pages instead of
            // failing.
            if(pics == null){
                return 0;
            }
            return pics.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            ImageView imageView = new ImageView(container.getContext());

            // 异步加载图片
            Glide.with(PicReaderActivity.this).load(pics[position]).into(imageView);

            container.addView(imageView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            // The page key is the view itself, which is why isViewFromObject compares by identity
            // and destroyItem can cast the object back to a View.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onClick(View view) {

        // Only the back button is handled here; clicks from any other id are ignored.
        int id = view.getId();
        if(id == R.id.iv_back){
            finish();
        }
    }
}
