/*
 * Shows another user's profile from the name, face image URL and fid passed in the launching
 * intent, and lets the signed-in user follow or unfollow them. Below the header sits either a
 * two-page ViewPager (favorites at 0, fave moments at 1) or a container holding a follower or
 * following fragment, and only one of them is visible at a time. Loaders fetch follower and
 * following data and the shown user's counts. The follow state comes from whether fid is in the
 * signed-in user's following list and is kept as the button's tag.
 */
package com.jalraro.favechic.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.UserProfilePagerAdapter;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.UserDao;
import com.jalraro.favechic.listener.OnFeedCountListener;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FollowModifierLoader;
import com.jalraro.favechic.loader.FollowerLoader;
import com.jalraro.favechic.loader.FollowingLoader;
import com.jalraro.favechic.loader.UserLoader;
import com.jalraro.favechic.shop.SingleImageAct;
import com.jalraro.favechic.social.FragmentFollower;
import com.jalraro.favechic.social.FragmentFollowing;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserProfileAct extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        OnFeedCountListener {
    /**
     * Extra keys the launching intent must use; onCreate reads NAME, FACE and FID.
     */
    public class UserCons {
        public static final String NAME = "userCons.Name";
        public static final String FACE = "UserCons.Face";
        public static final String FID = "UserCons.Fid";
        public static final String CUSTOMER_ID = "UserCons.CustomerID";
    }

    @InjectView(R.id.imgFace)
    ImageView imgFace;
    @InjectView(R.id.tvName)
    TextView tvName;
    @InjectView(R.id.btnFollowModifier)
    ImageButton btnFollowModifier;
    @InjectView(R.id.tvFaveMoments)
    TextView tvFaveMoments;
    @InjectView(R.id.tvFavorites)
    TextView tvFavorites;
    @InjectView(R.id.pager)
    ViewPager mPager;
    @InjectView(R.id.labelFollowers)
    LinearLayout mLabelFollower;
    @InjectView(R.id.labelFollowing)
    LinearLayout mLabelFollowing;
    @InjectView(R.id.txtFollowing)
    TextView txtFollowing;
    @InjectView(R.id.txtFollower)
    TextView txtFollower;
    @InjectView(R.id.lyContainer)
    FrameLayout mContainer;

    private UserProfilePagerAdapter mPagerAdapter;
    /**
     * First is the display name, second the face image URL.
     */
    private Pair<String, String> mUserData;
    private FollowerLoader mFollowerLoader;
    private FollowingLoader mFollowingLoader;
    /**
     * Id of the profile being shown.
     */
    private long fid;
    private FollowModifierLoader mFollowModifierLoader;
    /**
     * Id of the signed-in user, read from preferences.
     */
    private long mID;
    private int themeBlue;
    private UserLoader mUserLoader;
    private UserDao mUserDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Views.inject(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.profile);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, because the bundle is used without a null check; the same
        // bundle is handed on to the pager adapter.
        mUserData = new Pair<String, String>(bundle.getString(UserCons.NAME), bundle.getString(UserCons.FACE));
        fid = bundle.getLong(UserCons.FID);
        themeBlue = getResources().getColor(R.color.theme_blue);
        tvName.setText(mUserData.first);
        ImageLoader.getInstance().displayImage(mUserData.second, imgFace);
        imgFace.setOnClickListener(this);

        tvFaveMoments.setOnClickListener(this);
        tvFavorites.setOnClickListener(this);
        btnFollowModifier.setOnClickListener(this);
        mLabelFollower.setOnClickListener(this);
        mLabelFollowing.setOnClickListener(this);

        mPagerAdapter = new UserProfilePagerAdapter(getSupportFragmentManager(), bundle);

        // Keeps pages up to two positions away alive, so both product pages stay created while
        // switching between them.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);

        mFollowerLoader = new FollowerLoader(this);
        mFollowingLoader = new FollowingLoader(this);
        mUserLoader = new UserLoader(this);
        mFollowModifierLoader = new FollowModifierLoader(this);
        // Called directly because attaching the adapter does not report the first page to the
        // listener, so Favorites would otherwise start unhighlighted.
        onPageSelected(0);

        mID = Long.valueOf(PrefUtils.getIdValue(this));

        // Every listener is attached before the load calls at the end of onCreate, so no result
        // arrives without a handler.
        mFollowModifierLoader.setListner(new FollowModifierLoader.OnFollowModifierListener() {

            @Override
            public void onComplete(int type, boolean succes, String message) {
                if (succes) {
                    if (type == FollowModifierLoader.TYPE_ADD_FOLLOW) {
                        Toast.makeText(UserProfileAct.this, "Followed", Toast.LENGTH_SHORT).show();
                        invalidateFollowButton(true);
                    } else {
                        Toast.makeText(UserProfileAct.this, "Removed", Toast.LENGTH_SHORT).show();
                        invalidateFollowButton(false);
                    }

                } else {
                    // A missing message is replaced by a generic text, so the toast is never
                    // empty.
                    if (message == null)
                        message = "Connection error";
                    Toast.makeText(UserProfileAct.this, message, Toast.LENGTH_SHORT).show();
                    btnFollowModifier.setEnabled(true);
                }
            }
        });

        mFollowerLoader.setListener(new OnLoadListener<FeedDao>() {

            @Override
            public void onLoadSucces(List<FeedDao> listData, Bundle data) {
                // Only logged; the displayed follower count comes from the user loader or from
                // onChangeCount.
                int followerCount = data.getInt("FollowerLoader.FollowerCount");
                Logger.log(Log.INFO, "followerCount:" + followerCount);
            }

            @Override
            public void onLoadFinish(Bundle data) {

            }

            @Override
            public void onLoadFailed(Bundle data, Exception e) {
            }
        });

        mFollowingLoader.setListener(new OnLoadListener<FeedDao>() {

            @Override
            public void onLoadSucces(List<FeedDao> listData, Bundle data) {
                // Both following requests share this listener. A response that carries this key is
                // treated as the membership check and any other as a count. For example, if the
                // list holds a feed whose fid equals the shown fid, the button switches to the
                // following state.
                if (data.containsKey("FollowingLoader.IS_MY_FOLLOWER")) {
                    boolean isContained = false;
                    for (FeedDao dao : listData) {
                        if (dao.getFid() == fid) {
                            isContained = true;
                            break;
                        }
                    }
                    if (isContained)
                        invalidateFollowButton(true);
                    else
                        invalidateFollowButton(false);
                } else {
                    int followingCount = data.getInt("FollowingLoader.FollowingCount");
                    Logger.log(Log.INFO, "followingCount:" + followingCount);
                }
            }

            @Override
            public void onLoadFinish(Bundle data) {

            }

            @Override
            public void onLoadFailed(Bundle data, Exception e) {

            }
        });

        mUserLoader.setListener(new OnLoadListener<UserDao>() {

            @Override
            public void onLoadSucces(List<UserDao> listData, Bundle data) {
                // An empty result leaves the count texts unchanged; otherwise the first user
                // supplies both counts.
                if (!listData.isEmpty()) {
                    mUserDao = listData.get(0);
                    UserProfileAct.this.txtFollower.setText(mUserDao.getFollowers());
                    UserProfileAct.this.txtFollowing.setText(mUserDao.getFollowing());
                }
            }

            @Override
            public void onLoadFinish(Bundle data) {

            }

            @Override
            public void onLoadFailed(Bundle data, Exception e) {

            }
        });

        // loadFollowing runs twice, once with the shown fid and once with the signed-in id as the
        // second argument; the listener tells the two responses apart only by the key in the
        // result bundle.
        mFollowerLoader.loadFollower(mID, fid);
        mFollowingLoader.loadFollowing(mID, fid);
        mFollowingLoader.loadFollowing(mID, mID);
        mUserLoader.loadUser(fid, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Every click target registered in onCreate is handled here, and only imgFace reaches the
        // default branch.
        if (v.getId() == R.id.labelFollowers || v.getId() == R.id.labelFollowing) {
            showFeedList(v.getId());
        } else if (v.getId() == R.id.tvFavorites || v.getId() == R.id.tvFaveMoments) {
            showProductList(v.getId());
        } else
            switch (v.getId()) {
            case R.id.btnFollowModifier:
                modifyFollowState();
                break;
            default:
                navigateToSingleImage();
                break;
            }
    }

    private void showProductList(int resourceId) {
        // Brings the pager back if a follower or following list was showing.
        if (mContainer.getVisibility() == View.VISIBLE) {
            mPager.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
        }

        clearColor();

        // tvFavorites maps to page 0 and tvFaveMoments to page 1.
        int position = resourceId == R.id.tvFavorites ? 0 : 1;
        mPager.setCurrentItem(position);
        // Called directly so the highlight is applied even if no page change is reported.
        onPageSelected(position);
    }

    private void showFeedList(int resourceId) {
        if (mContainer.getVisibility() != View.VISIBLE) {
            mPager.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        }

        clearColor();
        Fragment fragment = null;
        if (resourceId == R.id.labelFollowers) {
            mLabelFollower.setBackgroundColor(themeBlue);
            fragment = FragmentFollower.newInstance(String.valueOf(fid));
        } else {
            mLabelFollowing.setBackgroundColor(themeBlue);
            fragment = FragmentFollowing.newInstance(String.valueOf(fid));
        }
        // A new fragment replaces the previous one on every tap. commitAllowingStateLoss lets the
        // commit go through after the activity state has been saved, but the change is then lost
        // on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.lyContainer, fragment).commitAllowingStateLoss();
    }

    private void modifyFollowState() {
        // The tag is null until invalidateFollowButton has run, so taps made before the membership
        // check returns do nothing. True means the user is already following, so the tap removes;
        // otherwise it follows.
        if (btnFollowModifier.getTag() != null) {
            if ((Boolean) btnFollowModifier.getTag())
                mFollowModifierLoader.remove(mID, fid);
            else
                mFollowModifierLoader.follow(mID, fid);
            // Stays disabled until the answer re-enables it, which blocks duplicate requests while
            // one is pending.
            btnFollowModifier.setEnabled(false);
        }
    }

    private void navigateToSingleImage() {
        Intent intent = new Intent(this, SingleImageAct.class);

        Bundle bundle = getIntent().getExtras();
        // Reads the face URL again from the original intent extras rather than from mUserData.
        intent.putExtra("SingleImageAct.Image", bundle.getString(UserCons.FACE));
        startActivity(intent);
    }

    /**
     * Every highlight path calls this first, so only one tab or label stays marked.
     */
    private void clearColor() {
        tvFavorites.setTextColor(Color.BLACK);
        tvFaveMoments.setTextColor(Color.BLACK);
        mLabelFollower.setBackgroundColor(Color.TRANSPARENT);
        mLabelFollowing.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        clearColor();
        // Positions other than 0 and 1 leave everything cleared.
        if (position == 0) {
            tvFavorites.setTextColor(themeBlue);
        } else if (position == 1)
            tvFaveMoments.setTextColor(themeBlue);
    }

    private void invalidateFollowButton(boolean isfollow) {
        btnFollowModifier.setVisibility(View.VISIBLE);
        if (isfollow)
            btnFollowModifier.setImageResource(R.drawable.btn_following);
        else
            btnFollowModifier.setImageResource(R.drawable.btn_follow);
        // This Boolean tag is the only record of the follow state, and modifyFollowState reads it
        // later.
        btnFollowModifier.setTag(isfollow);
        btnFollowModifier.setEnabled(true);
    }

    /**
     * Any type value other than TYPE_FOLLOWER or TYPE_FOLLOWING leaves both count texts unchanged.
     */
    @Override
    public void onChangeCount(int type, int count, Bundle data) {
        if (type == TYPE_FOLLOWER)
            txtFollower.setText(String.valueOf(count));
        else if (type == TYPE_FOLLOWING)
            txtFollowing.setText(String.valueOf(count));
    }
}
