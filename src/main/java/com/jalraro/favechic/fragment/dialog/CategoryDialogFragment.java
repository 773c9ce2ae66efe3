/*
 * Shows a category picker as an undimmed dialog pinned near the top-left corner, just under the
 * action bar. onAttach stores the inflater and the host activity as the selection listener,
 * onCreateDialog inflates and binds the views, and onActivityCreated wires the row of buttons and
 * starts a CategoryLoader whose callbacks come back to this fragment. Each loaded CategoryDao
 * becomes one pager page holding an expandable list, where each group is a store category and its
 * single child is a grid of that category's menus. Taps on a group button or a grid cell go to the
 * activity, and on dismiss a connected STSender is told that the selection view is hidden.
 */
package com.jalraro.favechic.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.FAQAct;
import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.CategoryDao;
import com.jalraro.favechic.dao.MenuDao;
import com.jalraro.favechic.dao.StoreCategory;
import com.jalraro.favechic.listener.OnCategorySelectedListener;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.CategoryLoader;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.social.xmpp.utils.STSender;
import com.jalraro.favechic.widget.NotScrollableGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoryDialogFragment extends DialogFragment implements OnLoadListener<CategoryDao> {

    public static final String TAG = "CategoryDialogFragment.Tag";
    /**
     * Set to true in the Bundle sent with a grid cell tap; a group button tap passes a null Bundle
     * instead, so the listener can tell the two apart.
     */
    public static final String IS_SUB_SUB_CATEGORY = "CategoryDialogFragment.IsSubSubCategory";

    /**
     * These three fields are bound in onCreateDialog and stay null before it runs.
     */
    @InjectView(R.id.pbLoad)
    ProgressBar mProgressBar;
    @InjectView(R.id.lyContainer)
    LinearLayout mContainer;

    @InjectView(R.id.pager)
    ViewPager mPager;

    /**
     * Loaded top-level categories, one per pager page; refilled in place on each successful load,
     * and read by the adapters whenever they build views.
     */
    private List<CategoryDao> mCategoryDaos = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;
    private OnCategorySelectedListener mListener;
    private CategoryLoader mLoader;
    private CategoryPagerAdapter mPagerAdapter;
    private ImageLoader mImageLoader;
    /**
     * Screen width in pixels, set in onActivityCreated.
     */
    int mWidth;
    private STSender mSTSender;

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnCategorySelectedListener, or the cast throws
        // ClassCastException; its inflater is shared by all the adapters below.
        mContext = activity;
        mInflater = activity.getLayoutInflater();
        mListener = (OnCategorySelectedListener)activity;
        mSTSender = STSender.getInstance(activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dialog top offset is 1dp in pixels plus the action bar height; for example, at density 2
        // with a 96 px bar, 2 + 96 puts the top at y = 98.
        int actionHeight = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()) +
                getResources().getDimensionPixelSize(R.dimen.abs__action_bar_default_height);
        // The height is the sum of two dimension resources, so the height is fixed while the width
        // wraps its content.
        int height = getResources().getDimensionPixelSize(R.dimen.dimens_300dp);
        height += getResources().getDimensionPixelSize(R.dimen.dimens_100dp);

        Window window = getDialog().getWindow();
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner: 10 px in from the
        // left, and actionHeight down.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 10;
        params.y = actionHeight;
        window.setAttributes(params);
        // The content was already set on the dialog in onCreateDialog, so this override only sizes
        // and places the window.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstancaeState) {

        Dialog dialog = new Dialog(mContext, R.style.CategoryDialog);
        // Clearing the dim flag leaves the screen behind unshaded, and the transparent background
        // lets the layout draw its own frame.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_category, null);
        // Binding must happen here, before onActivityCreated, because the button wiring and the
        // load callbacks use mContainer, mPager and mProgressBar.
        Views.inject(this, view);
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The image loader is fetched before loading starts, because the group and grid views call
        // loadImageCategory as soon as pages are built.
        mImageLoader = ImageLoader.getInstance();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dim = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dim);
        mWidth = dim.widthPixels;
        setListenerForPager();

        // The loader reports back through this fragment: a successful load fills the pager, and
        // finishing hides the progress bar.
        mLoader = new CategoryLoader(mContext);
        mLoader.setListener(this);
        mLoader.loadCategory();
    }

    private void setListenerForPager() {
        System.out.println("count : " + mContainer.getChildCount());
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            // Maps each child to an action: child 0 gives -2 (start page, then dismiss), child 1
            // gives -1 (FAQ), and child 4 gives pager page 2; every child must be a Button or the
            // cast throws.
            final int index = i - 2;
            Button button = (Button)mContainer.getChildAt(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == -2) {
                        mListener.onStartPageSelected();
                        dismiss();
                    } else if (index == -1) {
                        navigateToFAQ();
                    } else {
                        mPager.setCurrentItem(index);
                    }
                }
            });
        }
    }

    private void navigateToFAQ() {
        Intent intent = new Intent(mContext, FAQAct.class);
        // SINGLE_TOP reuses an FAQAct already at the top of the stack instead of pushing a second
        // one; the dialog stays open.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onLoadSucces(List<CategoryDao> listData, Bundle param) {
        mCategoryDaos.clear();
        mCategoryDaos.addAll(listData);
        // A fresh adapter makes the pager rebuild every page from the new list.
        mPagerAdapter = new CategoryPagerAdapter();
        mPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onLoadFailed(Bundle param, Exception ex) {

    }

    @Override
    public void onLoadFinish(Bundle param) {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The page count comes from the buttons, not from the data: 5 buttons give 3 pages, and page i
     * reads mCategoryDaos.get(i), so the load must supply at least that many entries.
     */
    class CategoryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mContainer.getChildCount() - 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int positon) {
            View view = mInflater.inflate(R.layout.list_item_category_pager, null);
            ExpandableListView expandableListView = (ExpandableListView)view.findViewById(R.id.lvContent);
            // The page position is passed on as the page index, so the nested grid adapters can
            // find their data in mCategoryDaos.
            expandableListView.setAdapter(new ExpandableMenuAdapter(mCategoryDaos.get(positon), positon));
            ((ViewPager) container).addView(view);
            return view;
        }
    }

    /**
     * Groups are the StoreCategory entries of one CategoryDao; each group has exactly one child,
     * which is the grid of its menus.
     */
    class ExpandableMenuAdapter extends BaseExpandableListAdapter {

        private CategoryDao mCategoryDao;
        private int mPageIndex;

        public ExpandableMenuAdapter(CategoryDao categoryDao, int index) {
            mCategoryDao = categoryDao;
            mPageIndex = index;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // A new grid is inflated on every call and convertView is ignored; the grid adapter
            // gets only the two indexes and reads its menus from mCategoryDaos.
            NotScrollableGridView gridView = (NotScrollableGridView)mInflater.inflate(R.layout.list_item_category_child, null);
            gridView.setAdapter(new GridCategoryAdapter(groupPosition, mPageIndex));
            return gridView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The whole grid counts as the group's single child.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return mCategoryDao.getCategoryDaos().size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupCategoryViewHolder holder;
            // Reuses a recycled row's holder from its tag, or inflates a new row and stores a
            // holder on it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_category_group, null);
                holder = new GroupCategoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupCategoryViewHolder)convertView.getTag();
            }
            final StoreCategory storeCategory = mCategoryDao.getCategoryDaos().get(groupPosition);
            // A focusable button inside a list row would take the row's clicks, so turning focus
            // off keeps group expand and collapse working.
            holder.btnExpandAction.setFocusable(false);
            holder.btnExpandAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a MenuDao from the store category's group, icon, store and title,
                    // then reports it with a null param.
                    MenuDao menuDao = new MenuDao();
                    menuDao.setGroup(storeCategory.getGroup());
                    menuDao.setIcon(storeCategory.getIcon());
                    menuDao.setStore(storeCategory.getStore());
                    menuDao.setTitle(storeCategory.getStoreTitle());
                    mListener.onCategorySelected(menuDao, null);
                }
            });
            holder.txtTitle.setText(storeCategory.getStoreTitle());
            loadImageCategory(holder.imgContent, storeCategory.getIcon());
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable as rows; taps are handled by the grid cells' own
            // listeners.
            return false;
        }
    }

    /**
     * Lists the menus of group mIndex on page mPageIndex.
     */
    class GridCategoryAdapter extends BaseAdapter {

        private int mIndex = 0;
        private int mPageIndex = 0;

        public GridCategoryAdapter(int index, int pageIndex) {
            mIndex = index;
            mPageIndex = pageIndex;
        }

        @Override
        public int getCount() {
            // The count is the length of the menus array at mCategoryDaos[mPageIndex], group
            // mIndex.
            return mCategoryDaos.get(mPageIndex).getCategoryDaos().get(mIndex).getMenus().length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridCategoryViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_category_grid, null);
                holder = new GridCategoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GridCategoryViewHolder)convertView.getTag();
            }
            final MenuDao menuDao = mCategoryDaos.get(mPageIndex).getCategoryDaos().get(mIndex).getMenus()[position];
            loadImageCategory(holder.imgContent, menuDao.getIcon());
            // The listener is set again on every bind, so a recycled cell reports the menu it is
            // now showing.
            holder.imgContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle param = new Bundle();
                    param.putBoolean(IS_SUB_SUB_CATEGORY, true);
                    mListener.onCategorySelected(menuDao, param);
                }
            });
            holder.txtTitle.setText(menuDao.getTitle());
            return convertView;
        }
    }

    static class GroupCategoryViewHolder {

        @InjectView(R.id.txtTitle)
        TextView txtTitle;

        @InjectView(R.id.btnExpandAction)
        ImageButton btnExpandAction;

        @InjectView(R.id.imgContent)
        ImageView imgContent;

        public GroupCategoryViewHolder(View view) {
            Views.inject(this, view);
        }
    }

    static class GridCategoryViewHolder {

        @InjectView(R.id.txtTitle)
        TextView txtTitle;

        @InjectView(R.id.imgContent)
        ImageView imgContent;

        public GridCategoryViewHolder(View view) {
            Views.inject(this, view);
        }
    }

    /**
     * Rounds dips × density to the nearest pixel; for example, 10 dips at density 2.75 gives 27.5
     * + 0.5, which truncates to 28.
     */
    public int GetPixelFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;

        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }




    private void loadImageCategory(ImageView imgContent, String icon) {
        // The icon name fills the %s slot of a fixed URL pattern, and displayImage loads it into
        // the view.
        String url = String.format(Locale.getDefault(), "http://images.example/i/%s.png", icon);
        mImageLoader.displayImage(url, imgContent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only when connected, sends an extension of type setCategorySelectionView with show set
        // to no, under the key extra_extension; the superclass dismiss runs in either case.
        if (mSTSender.isConnected()) {
            STExtension extension = new STExtension();
            extension.setType("setCategorySelectionView");
            extension.setShow("no");
            Bundle extras = new Bundle();
            extras.putParcelable("extra_extension", extension);
            mSTSender.sendSetCategorySelectionView(extras);
        }
        super.onDismiss(dialog);
    }
}
