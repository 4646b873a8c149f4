/*
 * Shows a four-page swipeable introduction with a row of dot indicators and a close button.
 * onCreate inflates each page layout, loads its drawable through ImageLoader, and adds one dot per
 * page to the layout's dot group. It then installs an adapter that serves those prebuilt page
 * views and a listener that restyles the dots when the page changes. Tapping a dot jumps the pager
 * to that dot's index through where(). The close button shuts down ImageLoader, opens
 * EasyLoginActivity and writes a preference flag, while Back and Menu presses are swallowed.
 */
package com.welvizo.angelcare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.welvizo.angelcare_cn_kiss.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 主要實現即爲左右滑動到其中一個界面，點擊結束按鈕進入主啟動界面。
 */
public class IntroViewPager extends BaseActivity {
    // The running intro, for the pages' close buttons (IntroPage1-4).
    public static Activity activity;
    // 滑动指示点，选中页与未选中页使用不同的背景
    private ImageView imageView;
    /**
     * One dot per page, sharing its index with pageViews; where() and onPageSelected both depend
     * on this matching.
     */
    private ImageView[] imageViews;
    public int a = 0;
    /**
     * Used as the dot-building loop counter in onCreate, so it holds the page count (4) once that
     * loop ends.
     */
    public int i = 0;
    private ImageView intro_close;
    private ViewGroup group;
    private ViewPager viewPager;

    /**
     * 引导图片列表
     */
    private ArrayList<View> pageViews;
    private ViewGroup main;

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Must run before content is set, which is why setContentView comes only at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<>();

        final int[] item_id = new int[]{R.layout.intro_page1, R.layout.intro_page2, R.layout.intro_page3, R.layout.intro_page4};
        final int[] item_id2 = new int[]{R.drawable.into_page1, R.drawable.into_page2, R.drawable.into_page3, R.drawable.into_page4};

        for (int i = 0; i < item_id.length; i++) {
            View view = inflater.inflate(item_id[i], null);
            final ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageLoader.getInstance().displayImage("drawable://" + item_id2[i], image);
            pageViews.add(view);
        }

        // Sized from the page list so dot k stands for page k.
        imageViews = new ImageView[pageViews.size()];
        main = (ViewGroup) inflater.inflate(R.layout.intro_viewpager, null);

        intro_close = (ImageView) main.findViewById(R.id.intro_close);

        // group是R.layout.main中的負責包裹圓點的ViewGroup
        group = (ViewGroup) main.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) main.findViewById(R.id.viewpager);
        // 圓點指示器
        for (i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(IntroViewPager.this);
            // Dot side length scales with screen density, e.g. densityDpi 480 gives 480 / 6.8 ≈
            // 70.6, truncated to 70 px square.
            imageView.setLayoutParams(new ViewGroup.LayoutParams((int) (MyApplication.densityDpi / 6.8), (int) (MyApplication.densityDpi / 6.8)));
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;

            if (i == 0) {
                // 預設選中第一張圖片
                imageViews[i].setBackgroundResource(R.drawable.intro_dot_big);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.intro_dot_bit);
            }
            imageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, which by click time is the page count rather than this
                    // dot's index; it is only logged.
                    int i = IntroViewPager.this.i;
                    // The clicked view is found by reference in imageViews, so its position is the
                    // page to show.
                    viewPager.setCurrentItem(where(imageViews, (ImageView) v));
                    Log.d("-------", "-------------" + i);
                }

            });

            group.addView(imageViews[i]);
        }
        intro_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IntroViewPager.this, EasyLoginActivity.class);
                try {
                    // ImageLoader is torn down before leaving, so later screens need it
                    // initialised again before use.
                    ImageLoader.getInstance().clearDiskCache();
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().destroy();
                    startActivity(intent);
                    IntroViewPager.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    // If any earlier step throws, the catch only prints the trace and this
                    // preference write is skipped.
                    PrefConstant.setFistUserInstructions(IntroViewPager.activity, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setContentView(main);
        // 設置適配器
        viewPager.setAdapter(new GuidePageAdapter());
        // 設置事件監聽
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * Empty body consumes Back, keeping the user on the intro.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void clickBack() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 覆写menu事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the Menu key before the base class sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Only detaches the cached view; it stays in pageViews, so re-instantiating reuses the
         * same view and its loaded image.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter has no state for the pager to save or restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < imageViews.length; i++) {
                // Marks the selected dot large on every pass and the rest small, e.g. position 2
                // leaves dots 0, 1 and 3 small and dot 2 large.
                imageViews[position].setBackgroundResource(R.drawable.intro_dot_big);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.intro_dot_bit);
                }
            }

        }

    }

    /**
     * Linear search by reference; returns the first matching index, or -1 if the view is not in
     * the array.
     */
    public int where(ImageView[] imageviews, ImageView imageview) {
        for (int i = 0; i < imageviews.length; i++) {
            if (imageviews[i] == imageview) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void setLayoutTextSize() {

    }
}
