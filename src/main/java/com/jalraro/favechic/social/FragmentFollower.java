/*
 * Lists the followers of a user. Once the activity exists, the fragment attaches a
 * FollowingAdapter, registers itself as listener of a FollowerLoader and starts a load through
 * onRefresh. Results are pushed into the adapter and their count is sent to mFeedCountListener;
 * when loading finishes, the progress bar fades out.
 */
package com.jalraro.favechic.social;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.InjectView;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.fragment.BaseFeedFragment;
import com.jalraro.favechic.listener.OnFeedCountListener;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.FollowerLoader;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class FragmentFollower extends BaseFeedFragment implements OnLoadListener<FeedDao> {

    /**
     * Stores fid as a string argument; onRefresh later parses it as a long to choose whose
     * followers to load.
     */
    public static FragmentFollower newInstance(String fid) {
        Bundle bundle = new Bundle();
        bundle.putString("BaseFeedFragment.FID", fid);
        FragmentFollower fragment = new FragmentFollower();
        fragment.setArguments(bundle);
        return fragment;
    }

    @InjectView(R.id.lvContent)
    ListView lvContent;
    @InjectView(R.id.pbLoad)
    ProgressBar mProgressBar;

    private FollowerLoader mLoader;
    private FollowingAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new FollowingAdapter(mContext);
        lvContent.setAdapter(mAdapter);

        // The adapter is created first because results are pushed into it, and the listener is set
        // before onRefresh so the first load reports back here.
        mLoader = new FollowerLoader(mContext);
        mLoader.setListener(this);
        onRefresh();
    }

    @Override
    protected void onOnlineUserUpdated() {
        // The null check covers a call that arrives before onActivityCreated has created the
        // adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        Bundle bundle = getArguments();
        // The second id is the FID argument when present, otherwise mID again; for example,
        // newInstance("42") loads with mID and 42, while no arguments loads with mID twice.
        mLoader.loadFollower(Long.valueOf(mID), bundle == null || !bundle.containsKey("BaseFeedFragment.FID") ? Long.valueOf(mID) : Long.valueOf(bundle.getString("BaseFeedFragment.FID")));
    }

    @Override
    public void onLoadSucces(List<FeedDao> data, Bundle extra) {
        mAdapter.pushData(data, extra);
        // Expects non-null data, since its size is reported as the follower count.
        mFeedCountListener.onChangeCount(OnFeedCountListener.TYPE_FOLLOWER, data.size(), extra);
    }

    @Override
    public void onLoadFailed(Bundle extra, Exception exception) {

    }

    @Override
    public void onLoadFinish(Bundle extra) {
        // Fades the bar to transparent rather than removing it from the layout.
        ViewPropertyAnimator.animate(mProgressBar).alpha(0);
    }
}
