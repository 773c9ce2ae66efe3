/*
 * Runs a six-page intro in which a ViewPager shows one image per page. Each page change fades in
 * that page's caption, updates the indicator images in the content row, hides the title of the
 * matching slot in the bottom row and moves an indicator image under that slot. On the last page
 * the skip button fades out, next slides into its place and a second, flipped indicator appears
 * instead. Next on the last page, skip and back each open MainActivity with this activity's
 * extras. The first-install flag is cleared as soon as the screen is created.
 */
package com.jalraro.favechic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.SherlockActivity;
import com.jalraro.favechic.listener.SimpleAnimatorListener;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.util.ViewsMover;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class TutorialAct extends SherlockActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    @InjectView(R.id.lyBottom)
    LinearLayout mBottomLayout;
    @InjectView(R.id.lyContent)
    LinearLayout mContentLayout;
    @InjectView(R.id.txtTitle)
    TextView txtCaption;
    @InjectView(R.id.btnSubmit)
    ImageButton btnNext;
    @InjectView(R.id.imgIndicator)
    ImageView imgIndicator;
    @InjectView(R.id.imgProduct)
    ImageView imgIndicatorTop;
    @InjectView(R.id.btnCancel)
    ImageButton btnSkip;

    @InjectView(R.id.pager)
    ViewPager mPager;

    private TutorialPagerAdapter  mPagerAdapter;
    private LayoutInflater mInflater;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, and injection needs the
        // inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tutorial);
        Views.inject(this);
        mInflater = LayoutInflater.from(this);
        mPagerAdapter = new TutorialPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);
        // Setting the adapter does not report page 0 as selected, so it is called here for the
        // first caption and indicators.
        onPageSelected(0);
        btnNext.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        // Runs once, just before the first frame after layout, then removes itself; returning
        // false skips that frame while ViewsMover animates the content row.
        mBottomLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mBottomLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewsMover.animateGroup(mContentLayout);
                return false;
            }
        });

        ViewHelper.setRotation(imgIndicatorTop,180);
        ViewHelper.setAlpha(imgIndicatorTop,0f);
        imgIndicator.setVisibility(View.GONE);
        // The earlier onPageSelected(0) ran before layout, when getWidth() returns 0, so the
        // indicator position is worked out again once widths are real; the indicator stays GONE
        // until then.
        imgIndicator.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imgIndicator.getViewTreeObserver().removeOnPreDrawListener(this);
                imgIndicator.setVisibility(View.VISIBLE);
                onPageSelected(0);
                return false;
            }
        });
        // Cleared on creation, not when the tutorial is finished.
        PrefUtils.setIsFirstInstall(this,false);
    }

    @Override
    public void onClick(View v) {
        if (v == btnNext){
            doNext();
        }
        else if (v == btnSkip){
            navigateToApp();
        }
    }

    /**
     * Goes one page forward, or to the app from the last page; for example, with 6 pages it goes
     * from page 2 to page 3.
     */
    private void doNext() {
        if (mPager.getCurrentItem() == mPagerAdapter.getCount() - 1){
            navigateToApp();
        }
        else{
            int i = (mPager.getCurrentItem() + 1 )> mPagerAdapter.getCount() ? mPager.getCurrentItem() : mPager.getCurrentItem() + 1;
            mPager.setCurrentItem(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Fades the caption out in 100 ms, then sets this page's string, moves it 40 px down and
        // slides it up while fading back in; clearing the listener stops the fade-in's end from
        // rerunning this callback.
        ViewPropertyAnimator.animate(txtCaption).alpha(0).setDuration(100).setListener(new SimpleAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                txtCaption.setText(mPagerAdapter.getItems()[position]);
                ViewHelper.setTranslationY(txtCaption,40);
                ViewPropertyAnimator.animate(txtCaption).translationY(0).alpha(1).setListener(null);
            }
        });
        invalidateIndicator(position);
        invalidateMenu(position);
        // On the last page skip fades out and next shifts right by skip's width into its slot.
        if (position == mPagerAdapter.getCount() - 1){
            ViewPropertyAnimator.animate(btnSkip).alpha(0).start();
            ViewPropertyAnimator.animate(btnNext).translationX(btnSkip.getWidth());

        }
        else{
            // Skip is only less than fully shown after leaving the last page, so only then are the
            // buttons put back.
            if (ViewHelper.getAlpha(btnSkip) != 1f){
                ViewPropertyAnimator.animate(btnNext).translationX(0);
                ViewPropertyAnimator.animate(btnSkip).alpha(1).start();
            }
        }
    }

    /**
     * Forwards any extras to MainActivity with no transition and finishes, so the tutorial leaves
     * the back stack.
     */
    private void navigateToApp() {
        Intent it = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null){
            it.putExtras(getIntent().getExtras());
        }
        startActivity(it);
        overridePendingTransition(0,0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes on to the app, as Skip does, instead of closing the tutorial with no main
        // screen behind it; once finishing, the main screen is already on its way.
        if (!isFinishing()){
            navigateToApp();
        }
        else
            super.onBackPressed();
    }

    /**
     * Children of the content row must be ImageViews, at most six to fit the indicator arrays; the
     * child at index gets its active image and the rest get their off image.
     */
    private void invalidateIndicator(int index){
        for(int i = 0; i < mContentLayout.getChildCount();i++){
            ImageView imgView = (ImageView) mContentLayout.getChildAt(i);
            if(index == i){
                imgView.setImageResource(indicatorActive[index]);
            }
            else{
                imgView.setImageResource(indicatorOff[i]);
            }
        }
    }

    /**
     * Each bottom child is a FrameLayout whose second child is a title; the current slot's title
     * is made INVISIBLE, which keeps its space.
     */
    private void invalidateMenu(final int index){
        for (int i = 0; i < mBottomLayout.getChildCount();i++) {
            FrameLayout container = (FrameLayout) mBottomLayout.getChildAt(i);
            View titleMenu = container.getChildAt(1);
            if (index == i) {
                titleMenu.setVisibility(View.INVISIBLE);
            } else {
                titleMenu.setVisibility(View.VISIBLE);
            }
        }

        // The second slot's width is used for all slots, so they must be equal; it is read now and
        // kept for the animation.
        final int finalWidth = mBottomLayout.getChildAt(1).getWidth();

        if(index < mPagerAdapter.getCount() - 1){
            if (ViewHelper.getAlpha(imgIndicatorTop) != 0) {
                ViewPropertyAnimator.animate(imgIndicatorTop).alpha(0).setDuration(100);
            }
            ViewPropertyAnimator.animate(imgIndicator).alpha(0).setDuration(100).setListener(new SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Centres the indicator under slot index: with 120 px slots, a 20 px indicator
                    // and index 2, 3*120 - 60 - 10 = 290, which puts its centre at 300, the middle
                    // of the third slot.
                    ViewHelper.setTranslationX(imgIndicator, (index + 1)* finalWidth - finalWidth / 2 - imgIndicator.getWidth() / 2 );
                    ViewHelper.setTranslationY(imgIndicator,-40);
                    ViewPropertyAnimator.animate(imgIndicator).translationY(0).alpha(1).setListener(null);
                }
            });
        }
        else{
            // On the last page the bottom indicator fades out and the top one rises 40 px into
            // place while fading in.
            ViewPropertyAnimator.animate(imgIndicator).alpha(0);
            ViewHelper.setTranslationY(imgIndicatorTop,40);
            ViewPropertyAnimator.animate(imgIndicatorTop).translationY(0).alpha(1).setListener(null);

        }
    }

    /**
     * Each page is keyed by its own view: instantiateItem adds an ImageView showing
     * background[position] and returns it, and destroyItem removes it.
     */
    private class TutorialPagerAdapter extends PagerAdapter {
        private String[] items;

        /**
         * The drawable arrays and the tutorial_items string array are indexed by page, so each
         * needs at least this many entries.
         */
        private static  final int PAGE_COUNT = 6;

        public TutorialPagerAdapter(){
            items = getResources().getStringArray(R.array.tutorial_items);
        }

        public  String[] getItems(){
            return items;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = (ImageView) mInflater.inflate(R.layout.list_item_pager_tutorial,null);
            view.setImageResource(background[position]);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }
    };

    private int[] background = new int[]{
            R.drawable.tutorial_1,
            R.drawable.tutorial_2,
            R.drawable.tutorial_3,
            R.drawable.tutorial_4,
            R.drawable.tutorial_5,
            R.drawable.tutorial_6,
    };

    private int[] indicatorActive = new int[]{
            R.drawable.ic_indicator_1_active,
            R.drawable.ic_indicator_2_active,
            R.drawable.ic_indicator_3_active,
            R.drawable.ic_indicator_4_active,
            R.drawable.ic_indicator_5_active,
            R.drawable.ic_indicator_6_active,
    };

    private int[] indicatorOff = new int[]{
            R.drawable.ic_indicator_1_off,
            R.drawable.ic_indicator_2_off,
            R.drawable.ic_indicator_3_off,
            R.drawable.ic_indicator_4_off,
            R.drawable.ic_indicator_5_off,
            R.drawable.ic_indicator_6_off,
    };
}
