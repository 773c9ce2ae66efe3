/*
 * Lists the friends of the current user. Once the activity exists, it attaches a FollowingAdapter,
 * registers itself with a FriendLoader and loads through onRefresh. Results fill the adapter and
 * their count goes to mFeedCountListener as TYPE_FRIEND, and the progress bar fades when loading
 * ends.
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
import com.jalraro.favechic.loader.FriendLoader;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class FragmentFriends extends BaseFeedFragment implements OnLoadListener<FeedDao> {

    @InjectView(R.id.lvContent)
    ListView lvContent;
    @InjectView(R.id.pbLoad)
    ProgressBar mProgressBar;

    private FollowingAdapter mAdapter;
    private FriendLoader mLoader;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new FollowingAdapter(mContext);
        lvContent.setAdapter(mAdapter);
        // The loader is set up after the adapter and before onRefresh, so the first result has
        // both a listener and an adapter to fill.
        mLoader = new FriendLoader(mContext);
        mLoader.setListener(this);
        onRefresh();
    }

    @Override
    protected void onOnlineUserUpdated() {
        // The base handling runs first; the adapter is then redrawn only if it already exists.
        super.onOnlineUserUpdated();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Uses mID alone, parsed as an int, so an id beyond the int range or non-numeric makes
        // Integer.valueOf throw.
        mLoader.loadFriend(Integer.valueOf(mID));
    }

    @Override
    public void onLoadSucces(List<FeedDao> data, Bundle extra) {
        mAdapter.pushData(data, extra);
        // Expects non-null data, since its size is reported as the friend count.
        mFeedCountListener.onChangeCount(OnFeedCountListener.TYPE_FRIEND, data.size(), extra);
    }

    @Override
    public void onLoadFailed(Bundle extra, Exception exception) {

    }

    @Override
    public void onLoadFinish(Bundle extra) {
        ViewPropertyAnimator.animate(mProgressBar).alpha(0);
    }
}
