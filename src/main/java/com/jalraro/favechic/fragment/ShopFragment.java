/*
 * Shows one screen that switches between a product grid and a banner menu list, and mirrors most
 * user actions to a connected peer through mSTSender. Products come from a ProductLoader that
 * reports back through this fragment's OnLoadListener methods, while the banner menu has its own
 * BannerMenuLoader and listener set up in initBannerMenu. mMenuDao holds the current category or
 * banner selection and is what product reloads, refreshes and next-page loads pass to the loader.
 * startLoad fades both lists out and shows the progress bar before a load, and the loaders'
 * onLoadFinish callbacks fade the visible list back in. Actions from the peer arrive through
 * onHandleIntent and replay the same local steps, such as scrolling, searching or choosing a
 * category.
 */
package com.jalraro.favechic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.MainActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.BannerMenuAdapter;
import com.jalraro.favechic.adapter.ProductListAdapter;
import com.jalraro.favechic.dao.CategoryDao;
import com.jalraro.favechic.dao.MenuDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.dao.StoreCategory;
import com.jalraro.favechic.fragment.dialog.CategoryDialogFragment;
import com.jalraro.favechic.listener.OnChangeViewIndicatorListener;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.listener.SimpleAnimatorListener;
import com.jalraro.favechic.loader.BannerMenuLoader;
import com.jalraro.favechic.loader.CategoryLoader;
import com.jalraro.favechic.loader.ProductLoader;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.social.xmpp.shop.STExtension;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.util.ProductUtils;
import com.jalraro.favechic.util.Utils;
import com.jalraro.favechic.util.ViewIndicatorHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;
import java.util.Random;

/**
 * {@link ShopFragment} for display product list.
 */
public class ShopFragment extends BaseSTFragment implements OnLoadListener<Product>, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, OnChangeViewIndicatorListener {

    // Define const variables.
    private static final int ANIMATION_DELAY_TIME = 100;
    /**
     * Milliseconds to wait after a smooth scroll to a peer-requested index before snapping to it
     * with setSelection, so the grid ends exactly on that item.
     */
    private static final int DELAY_TIME = 300; // Delay time

    /**
     * These fields are filled by Views.inject in onCreateView and stay null until then; startLoad
     * does nothing while txtNoData is still null.
     */
    @InjectView(R.id.txtNoData)
    TextView txtNoData;
    @InjectView(R.id.pbLoad)
    ProgressBar mProgressBar;
    @InjectView(R.id.lyContainer)
    View mContainer;
    @InjectView(R.id.lvContent)
    GridView mGridView;
    @InjectView(R.id.lvMenu)
    ListView lvBanner;
    /**
     * The search drawer counts as open when its translationY is 0 and as closed when it is moved
     * up by its own height.
     */
    @InjectView(R.id.lyDrawer)
    View lySearchDrawer;
    @InjectView(R.id.inpQuery)
    EditText inpQuery;
    @InjectView(R.id.btnSearch)
    ImageButton btnSearch;

    /**
     * Bound to the main looper, so the delayed runnables posted below run on the UI thread and may
     * touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ProductListAdapter mAdapter; // Product list adapter
    private BannerMenuAdapter mBannerAdapter; // Banner menu adapter
    private ProductLoader mLoader; // Product loader
    private BannerMenuLoader mBannerLoader;
    private CategoryDialogFragment mCategoryDialog; // Category dialog fragment

    private Menu mMenu; // Container menu in the Activity.
    /**
     * Starts at 2 and is only ever set from getColumnNum, which returns 1, 2, 3 or the current
     * value, so it never becomes 0.
     */
    private int mCurrentNumColumn = 2; // Current count of column on the grid view.
    /**
     * Starts true, so scrolling requests no next page until the first product load finishes;
     * onLoadFinish clears it and onScroll sets it again when it asks for a page.
     */
    private boolean isLoading = true; // Current flag that the data is loading or not.
    private ViewIndicatorHelper mIndicatorHelper; // ViewIndicator change helper.

    /**
     * Null until a category, banner or peer action supplies one; checkSettingIsChanged, onScroll
     * and onRefresh pass it to the loader as it is.
     */
    private MenuDao mMenuDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_* attributes on the layout's root element are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_shop, null);
        // Must run before the listeners below, which use the injected fields.
        Views.inject(this, rootView);

        // The drawer's height is only known after layout, so hiding it waits for the first
        // pre-draw pass.
        lySearchDrawer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                // Removed first so the drawer is hidden only once and not pushed up again on every
                // later frame.
                lySearchDrawer.getViewTreeObserver().removeOnPreDrawListener(this);
                com.nineoldandroids.view.ViewHelper.setTranslationY(lySearchDrawer, -lySearchDrawer.getHeight());
                // Returning false cancels this frame, so the open drawer is never drawn before it
                // moves out of sight.
                return false;
            }
        });

        inpQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs a search; for other actions false lets
                // the default handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoader = new ProductLoader(mContext);
        // This fragment becomes the listener, so product results arrive in onLoadSucces,
        // onLoadFailed and onLoadFinish.
        mLoader.setListener(this);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The adapter gets the screen width and the starting column count; onIndicatorClick later
        // passes new counts through notifyDataSetChanged(int).
        mAdapter = new ProductListAdapter(mContext, display.getWidth(), mCurrentNumColumn);
        mGridView.setAdapter(mAdapter);
        mGridView.setNumColumns(mCurrentNumColumn);
        // The same scroll callbacks both relay scrolling to the peer and trigger next-page
        // loading.
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);
        mSTSender.initListView(mGridView);

        // Makes onCreateOptionsMenu run, which stores mMenu; until then onScrollStateChanged skips
        // closing the view-options panel.
        setHasOptionsMenu(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize the ViewIndicators on the container.
        mIndicatorHelper = new ViewIndicatorHelper(mContainer);
        // Indicator taps on the container come back through onIndicatorClick.
        mIndicatorHelper.setListner(this);
        // Hides the view-options container the same way as the search drawer; toggleChangeView
        // treats translationY 0 as open.
        mContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onPreDraw() {
                mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                com.nineoldandroids.view.ViewHelper.setTranslationY(mContainer, -mContainer.getHeight());
                return false;
            }
        });

        // Starts the banner menu load, so the first thing loaded is the banner list, not products.
        initBannerMenu();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again: reload if settings changed, re-announce the screen to the
        // peer and bring back the up button.
        if (hidden == false) {
            checkSettingIsChanged();
            sendSTProtocolIFNeeded();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        sendSTProtocolIFNeeded();
        // Also tells the peer whether the banner list is showing, so its view matches after a
        // resume.
        if (mSTSender.isConnected()) {
            mSTSender.sendShowBanner(isBannerShowing());
        }
        super.onResume();
    }

    /**
     * Send start screen protocol if connected.
     */
    private void sendSTProtocolIFNeeded() {
        if (mSTSender.isConnected()) {
            STExtension extension = new STExtension();
            extension.setType("startScreen");
            // Display mode 3 marks the grid and 2 the banner list; the grid is checked first, so
            // if both are visible during a switch the peer is told 3, and if neither is visible no
            // mode is set.
            if (mGridView.getVisibility() == View.VISIBLE) {
                extension.setProductDisplayMode(String.valueOf(3));
            } else if (lvBanner.getVisibility() == View.VISIBLE) {
                extension.setProductDisplayMode(String.valueOf(2));
            }
            extension.setScreen("category");
            // mMenuDao is null until a category or banner is picked, so only then are the banner
            // group, store and menu ID (a category's; a banner has none) added.
            if (mMenuDao != null) {
                extension.setBannerGroup(mMenuDao.getGroup());
                extension.setBannerStore(mMenuDao.getStore());
                if (mMenuDao.getMenuID() != null) extension.setMenuID(String.valueOf(mMenuDao.getMenuID()));
            }

            Bundle extra = new Bundle();
            // The peer-side code reads the extension under this same "extra_extension" key, as
            // onHandleIntent does.
            extra.putParcelable("extra_extension", extension);
            mSTSender.sendStartScreen("category", extra);
        }
    }

    /**
     * Perform syncing search product.
     */
    private void doSearch() {
        String value = inpQuery.getText().toString();
        // Blank queries are ignored: no load and no message to the peer.
        if (!TextUtils.isEmpty(value)) {
            Utils.hideKeyboard(inpQuery);
            startLoad();

            mLoader.search(inpQuery.getText().toString());

            if (mSTSender.isConnected()) {
                STExtension extension = new STExtension();
                // Search results are reported to the peer with display mode 1, unlike the grid's
                // 3.
                extension.setProductDisplayMode(String.valueOf(1));
                extension.setScreen("category");
                extension.setType("showSearch");
                extension.setSearchString(value);

                Bundle extra = new Bundle();
                extra.putParcelable("extra_extension", extension);
                mSTSender.sendSearch(extra);
            }
        }
    }

    /**
     * If the preference is modified, reload the product list.
     */
    private void checkSettingIsChanged() {
        // The mContext check skips the reload when the fragment has no context; the flag is
        // cleared before loading so the next show does not reload again.
        if (mContext != null && PrefUtils.isSettingChaged(mContext)) {
            PrefUtils.setSettingChanged(mContext, false);
            startLoad();
            // Reloads the current selection from the start, with the force flag true, even when
            // mMenuDao is still null.
            mLoader.loadItem(mMenuDao, true);
        }
    }

    @Override
    public void onLoadSucces(List<Product> listData, Bundle bundle) {
        // A result tagged with a MenuDao is dropped unless it matches the current selection, so a
        // late response for an earlier category cannot land in the grid; untagged results are
        // always shown.
        if (bundle.containsKey(MenuDao.class.getSimpleName())) {
            MenuDao dao = bundle.getParcelable(MenuDao.class.getSimpleName());
            if (ProductUtils.isSameCategory(dao, mMenuDao) == false) {
                // If the dao is not the current category, do not process the data.
                return;
            }
        }

        mAdapter.pushData(listData, bundle);
        ViewPropertyAnimator.animate(mGridView).alpha(1);
        // Both counts must be zero: an empty next page after, say, 20 loaded items leaves the
        // no-data text hidden, while an empty first load shows it.
        if (listData.size() == 0 && mAdapter.getCount() == 0) {
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed(Bundle bundle, Exception e) {
        Logger.log(Log.ERROR, "onLoadFailed");
    }

    @Override
    public void onLoadFinish(Bundle bundle) {
        Logger.log(Log.ERROR, "onLoadFinish!");

        // Any finished product load switches to the grid, hides the banner list and allows paging
        // again.
        mGridView.setVisibility(View.VISIBLE);
        lvBanner.setVisibility(View.GONE);
        isLoading = false;
        ViewPropertyAnimator.animate(mProgressBar).alpha(0);
        // An open search drawer (translationY 0) is closed once results arrive; toggelSlider also
        // hides the view-options container.
        if (com.nineoldandroids.view.ViewHelper.getTranslationY(lySearchDrawer) == 0) {
            toggelSlider();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mSTSender.isConnected()) {
            mSTSender.onScroll(mGridView, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // If list is scrolled to bottom edge, start to load next data.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && isLoading == false && mAdapter != null
                && mAdapter.getCount() > 2) {
            mLoader.loadItem(mMenuDao, false);
            // Set at once so the repeated scroll callbacks that follow do not queue more page
            // loads before onLoadFinish.
            isLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mSTSender.isConnected()) {
            mSTSender.onScrollStateChange(mGridView, scrollState, "scrollCategory", "category");
        }
        // Any scroll state change closes an open view-options panel; toggleChangeView sees it open
        // and hides it and resets the menu icon.
        if (mMenu != null && com.nineoldandroids.view.ViewHelper.getTranslationY(mContainer) == 0) {
            MenuItem item = mMenu.findItem(R.id.menuToggle);
            toggleChangeView(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so onScrollStateChanged can find the toggle item later.
        mMenu = menu;
        inflater.inflate(R.menu.fragment_shop, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
        case android.R.id.home:
            showCategory();
            break;

        case R.id.btnRefresh:
            onRefresh();
            break;

        case R.id.menuToggle:
            toggleChangeView(item);
            break;

        case R.id.menuSearch:
            toggelSlider();
            break;
        }

        // Returns true for every item, including IDs outside the switch.
        return true;
    }

    private void toggelSlider() {
        // The view-options container is always hidden first, so the two panels are never open
        // together.
        ViewPropertyAnimator.animate(mContainer).translationY(-mContainer.getHeight());

        // The drawer's state is read before its animation starts, so the peer is told the new
        // state, which is the opposite of this value.
        final boolean isOpen = com.nineoldandroids.view.ViewHelper.getTranslationY(lySearchDrawer) == 0;

        if (isOpen) {
            ViewPropertyAnimator.animate(lySearchDrawer).translationY(-lySearchDrawer.getHeight());
        } else {
            ViewPropertyAnimator.animate(lySearchDrawer).translationY(0);
        }

        if (mSTSender.isConnected()) {
            ((MainActivity) mContext).adaptSearchBar(!isOpen);
        }
    }
    /**
     * Refreshes whichever list is showing: the banner menu, or the products for the current
     * selection, both with the force flag true.
     */
    private void onRefresh() {
        startLoad();
        if (isBannerShowing()) {
            mBannerLoader.loadMenu(true);
        } else {
            mLoader.loadItem(mMenuDao, true);
        }
    }

    /**
     * Start to load data.
     */
    private void startLoad() {
        // A null txtNoData means the views are not injected yet, so nothing is touched.
        if (txtNoData != null) {
            txtNoData.setVisibility(View.GONE);
            // Both lists jump back to the top so new data starts at the first row.
            mGridView.setSelection(0);
            lvBanner.setSelection(0);
            ViewPropertyAnimator.animate(mProgressBar).alpha(1);
            // A list already at alpha 0 is left alone rather than given another fade.
            if (ViewHelper.getAlpha(mGridView) != 0) ViewPropertyAnimator.animate(mGridView).alpha(0);
            if (ViewHelper.getAlpha(lvBanner) != 0) ViewPropertyAnimator.animate(lvBanner).alpha(0);
        }
    }

    /**
     * Show category list dialog.
     */
    private void showCategory() {
        // The dialog is created once and reused; the home button toggles it, and the peer is told
        // only when it is shown, not when it is dismissed.
        if (mCategoryDialog == null) mCategoryDialog = new CategoryDialogFragment();
        if (mCategoryDialog.isVisible()) {
            mCategoryDialog.dismiss();
        } else {
            mCategoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryDialogFragment.Tag");
            if (mSTSender.isConnected()) {
                STExtension extension = new STExtension();
                extension.setType("setCategorySelectionView");
                extension.setShow("yes");

                Bundle extra = new Bundle();
                extra.putParcelable("extra_extension", extension);
                mSTSender.sendSetCategorySelectionView(extra);
            }
        }
    }

    private void toggleChangeView(MenuItem item) {
        // Mirrors toggelSlider: the search drawer is always hidden, then the view-options
        // container flips, and its icon turns active when it opens.
        ViewPropertyAnimator.animate(lySearchDrawer).translationY(-lySearchDrawer.getHeight());

        final boolean isOpen = com.nineoldandroids.view.ViewHelper.getTranslationY(mContainer) == 0;

        if (isOpen) {
            item.setIcon(R.drawable.ic_overflow);
            ViewPropertyAnimator.animate(mContainer).translationY(-mContainer.getHeight());
        } else {
            item.setIcon(R.drawable.ic_overflow_active);
            ViewPropertyAnimator.animate(mContainer).translationY(0);
        }

        if (mSTSender.isConnected()) {
            ((MainActivity) mContext).adaptSearchBar(!isOpen);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position maps straight to the adapter item.
        Product product = mAdapter.getItem(position);
        navigateToDetalItem(product);
    }

    /**
     * Navigate to DetailActivity.
     *
     * @param product is already selected data.
     */
    public void navigateToDetalItem(final Product product) {
        Intent intent = new Intent(mContext, DetailProductAct.class);
        intent.putExtra("Product", product);

        // The hosting activity's extras are passed on to the detail screen along with the selected
        // product.
        if (getSherlockActivity().getIntent().getExtras() != null) {
            intent.putExtras(getSherlockActivity().getIntent().getExtras());
        }
        startActivity(intent);
    }

    @Override
    public void onIndicatorClick(View view, boolean isSelect) {
        // The price and title indicators change what each cell shows; any other indicator is taken
        // as a column choice.
        if (view.getId() == R.id.menuColumnWithPrice || view.getId() == R.id.menuColumnWithTitle) {
            toggleViewProperty(view, isSelect);
        } else {
            mCurrentNumColumn = getColumnNum(view.getId());
            mGridView.setNumColumns(mCurrentNumColumn);
            // The adapter gets the new count too, so cells are resized for the new column layout.
            mAdapter.notifyDataSetChanged(mCurrentNumColumn);
        }
    }

    /**
     * Toggle showing the title or the price of the products.
     *
     * @param view current selected view
     * @param isSelect show flag value
     */
    private void toggleViewProperty(final View view, final boolean isSelect) {
        // The four modes combine two switches; for example from MODE_NORMAL, hiding the price
        // gives MODE_NO_PRICE, then hiding the title gives MODE_NOTHING, and showing the title
        // again gives MODE_NO_PRICE.
        if (view.getId() == R.id.menuColumnWithPrice) {
            if (isSelect == false) {
                // isSelect is the button's new state: false hides the price (nothing stays if the
                // title was hidden too), true shows it again (alone if the title is hidden).
                if (mAdapter.getMode() == ProductListAdapter.MODE_NO_DESCRIPTION) {
                    mAdapter.changeMode(ProductListAdapter.MODE_NOTHING);
                } else {
                    mAdapter.changeMode(ProductListAdapter.MODE_NO_PRICE);
                }
            } else {
                if (mAdapter.getMode() == ProductListAdapter.MODE_NOTHING) {
                    mAdapter.changeMode(ProductListAdapter.MODE_NO_DESCRIPTION);
                } else {
                    mAdapter.changeMode(ProductListAdapter.MODE_NORMAL);
                }
            }
        } else if (view.getId() == R.id.menuColumnWithTitle) {
            if (isSelect == false) {
                // Title mirrors price: false hides the title (nothing stays if the price was
                // hidden too), true shows it again (alone if the price is hidden).
                if (mAdapter.getMode() == ProductListAdapter.MODE_NO_PRICE) {
                    mAdapter.changeMode(ProductListAdapter.MODE_NOTHING);
                } else {
                    mAdapter.changeMode(ProductListAdapter.MODE_NO_DESCRIPTION);
                }
            } else {
                if (mAdapter.getMode() == ProductListAdapter.MODE_NOTHING) {
                    mAdapter.changeMode(ProductListAdapter.MODE_NO_PRICE);
                } else {
                    mAdapter.changeMode(ProductListAdapter.MODE_NORMAL);
                }
            }
        }
    }

    /**
     * Calculate current count of column from the view ID.
     */
    private int getColumnNum(final int id) {
        int result = 0;
        switch (id) {
        case R.id.menuColumnSingle:
            result = 1;
            break;

        case R.id.menuColumnDouble:
            result = 2;
            break;

        case R.id.menuColumnTriple:
            result = 3;
            break;

        // An unknown ID keeps the current column count, so the grid layout does not change.
        default:
            result = mCurrentNumColumn;
            break;
        }
        return result;
    }

    /**
     * Start to load data while the category(or menu) is selected.
     * 
     * @param data is the selected category data.
     * @param extra contains "CategoryDialogFragment.IsSubSubCategory" if the selected item is a sub category item.
     */
    public void onCategorySelected(MenuDao data, Bundle extra) {
        startLoad();
        // Set before loadItem so onLoadSucces accepts results tagged with this category and drops
        // older ones.
        mMenuDao = data;
        mLoader.loadItem(mMenuDao, true);

        // The dialog must already exist, having been created by showCategory or onHandleIntent;
        // dismissAllowingStateLoss also works after the activity has saved its state.
        mCategoryDialog.dismissAllowingStateLoss();

        if (mSTSender.isConnected()) {
            // Sub-category picks are sent to the peer as "setCategory" through sendSetCategory;
            // all others as "showBannerPage" through sendGoToBannerPage.
            boolean isSetCategory = (extra != null && extra.containsKey("CategoryDialogFragment.IsSubSubCategory"));

            STExtension extension = new STExtension();
            extension.setProductDisplayMode(String.valueOf(3));
            extension.setScreen("category");

            if (isSetCategory) {
                extension.setType("setCategory");
            } else {
                extension.setType("showBannerPage");
            }

            extension.setBannerGroup(data.getGroup());
            extension.setBannerStore(data.getStore());

            // The menu ID is only sent when present; a banner-built MenuDao carries none.
            if (data.getMenuID() != null) {
                extension.setMenuID(String.valueOf(data.getMenuID()));
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_extension", extension);
            if (isSetCategory) {
                mSTSender.sendSetCategory(bundle);
            } else {
                mSTSender.sendGoToBannerPage(bundle);
            }
        }
    }

    private void initBannerMenu() {
        mBannerAdapter = new BannerMenuAdapter(mContext);
        mBannerLoader = new BannerMenuLoader(mContext);
        mBannerLoader.setListener(new OnLoadListener<CategoryDao>() {
            @Override
            public void onLoadSucces(List<CategoryDao> listData, Bundle bundle) {
                // Banner results go only to the banner adapter; failures are ignored and leave the
                // list as it was.
                mBannerAdapter.pushData(listData, null);
            }

            @Override
            public void onLoadFailed(Bundle bundle, Exception e) {
            }

            @Override
            public void onLoadFinish(Bundle bundle) {
                // Fades in the banner list and hides the progress bar only while the banner list
                // is the one showing; otherwise product loading owns those views.
                if (lvBanner.getVisibility() == View.VISIBLE) {
                    ViewPropertyAnimator.animate(lvBanner).alpha(1);
                    ViewPropertyAnimator.animate(mProgressBar).alpha(0);
                }
            }
        });

        // setDivider(null) also resets the divider height to 0, so the height is set afterwards to
        // leave blank gaps between rows.
        lvBanner.setDivider(null);
        lvBanner.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.view_padding));
        lvBanner.setAdapter(mBannerAdapter);
        lvBanner.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryDao selectedCategory = (CategoryDao) mBannerAdapter.getItem(position);
                // Expects each banner to hold at least one category and uses the first, which must
                // be a StoreCategory.
                StoreCategory category = (StoreCategory) selectedCategory.getCategoryDaos().get(0);
                // The MenuDao carries group, store and type but no menu ID, so peers receive only
                // the banner group and store.
                final MenuDao menuDao = new MenuDao();
                menuDao.setGroup(category.getGroup());
                menuDao.setStore(category.getStore());
                menuDao.setType(category.getType());

                mMenuDao = menuDao;

                // Switches to the grid with isLoadData true, so the grid stays transparent until
                // onLoadSucces fades it in with the new products.
                showMenuBanner(false, true);
                mLoader.loadItem(menuDao, true);

                // The peer is told after ANIMATION_DELAY_TIME (100 ms), and the connection is
                // checked when the runnable runs, not when it is posted.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSTSender.isConnected()) {
                            STExtension extension = new STExtension();
                            extension.setType("showBannerPage");
                            extension.setBannerGroup(menuDao.getGroup());
                            extension.setBannerStore(menuDao.getStore());

                            Bundle extra = new Bundle();
                            extra.putParcelable("extra_extension", extension);
                            mSTSender.sendStartScreen("category", extra);
                        }
                    }
                }, ANIMATION_DELAY_TIME);

            }
        });

        // startLoad shows the progress bar, and the banner listener's onLoadFinish hides it again
        // if the banner list is visible.
        startLoad();
        mBannerLoader.loadMenu();

    }

    public void showStartPage() {
        // Picks banner list or grid at random, each with an even chance.
        boolean isShow = new Random().nextBoolean();
        showMenuBanner(isShow);
    }

    /**
     * Switch grid view and banner menu view.
     *
     * @param isShow
     *         If this is true, show the banner menu layout, otherwise show the grid view.
     */
    private void showMenuBanner(boolean isShow) {
        showMenuBanner(isShow, false);
    }
    private void showMenuBanner(final boolean isShow, final boolean isLoadData) {

        if (mSTSender.isConnected()) {
            // The peer is told the requested state even when the local view does not change.
            mSTSender.sendShowBanner(isShow);
        }

        if (isShow) {
            // If the banner menu layout is visible, do nothing.
            if (lvBanner.getVisibility() != View.VISIBLE || ViewHelper.getAlpha(lvBanner) != 1) {
                startLoad();
                ViewPropertyAnimator.animate(lvBanner).alpha(1).setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Made visible as the fade starts, and the grid is removed only once the
                        // fade ends.
                        lvBanner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared so later animations on lvBanner, such as
                        // startLoad's fade-out, do not run these callbacks again.
                        ViewPropertyAnimator.animate(lvBanner).setListener(null);
                        mGridView.setVisibility(View.GONE);
                    }
                });
            }
        } else {

            // If the grid view is visible, do nothing.
            if (mGridView.getVisibility() != View.VISIBLE || ViewHelper.getAlpha(mGridView) != 1) {
                startLoad();
                // Waits for one lvBanner animation duration so the banner fade-out from startLoad
                // ends before the lists swap.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGridView.setVisibility(View.VISIBLE);
                        lvBanner.setVisibility(View.GONE);
                        // With isLoadData true the grid stays at alpha 0 until product results
                        // arrive and onLoadSucces fades it in.
                        if (isLoadData == false) {
                            ViewPropertyAnimator.animate(mGridView).alpha(1);
                        }
                    }
                }, ViewPropertyAnimator.animate(lvBanner).getDuration());
            }
        }
    }

    /**
     * Return whether banner menu list is visible or not.
     *
     */
    private boolean isBannerShowing() {
        // Checks visibility only, so a banner list that is fading but still VISIBLE counts as
        // showing.
        return lvBanner.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onHandleIntent(final Bundle extra) {

        // The action name must be present; only "stream" actions are handled, matched ignoring
        // case.
        String actionID = extra.getString("extra_action_name");
        if (actionID.equalsIgnoreCase("stream")) {
            STExtension extension = extra.getParcelable("extra_extension");

            final String type = extension.getType();
            // All types are matched ignoring case except "setCategory", which must match exactly.
            if (type.equalsIgnoreCase("scrollCategory")) {
                final int index = extension.getIndex();
                // The peer's index is used only when the adapter holds more items than it; the
                // smooth scroll is followed by a snap after DELAY_TIME.
                if (mAdapter.getCount() > index) {
                    mGridView.smoothScrollToPosition(index);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGridView.setSelection(index);
                        }
                    }, DELAY_TIME);
                }
            } else if (type.equalsIgnoreCase("setCategorySelectionView")) {
                // Shows or hides the dialog as the peer asks, using isAdded, and sends nothing
                // back, unlike showCategory.
                if (mCategoryDialog == null) mCategoryDialog = new CategoryDialogFragment();
                if (extension.getShowBool() == false) {
                    if (mCategoryDialog.isAdded()) mCategoryDialog.dismiss();
                } else if (mCategoryDialog.isAdded() == false) {
                    mCategoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryDialogFragment.Tag");
                }
            } else if (type.equalsIgnoreCase("showSearch")) {
                // Runs the normal search, which also echoes a "showSearch" message back to the
                // peer when connected.
                inpQuery.setText(extension.getSearchString());
                doSearch();
            } else if (type.equalsIgnoreCase("showBannerPage")) {
                setParamAndRefresh(extension);
            } else if (type.equalsIgnoreCase("showBanner")) {
                showMenuBanner(extension.getShowBool());
            } else if (type.equalsIgnoreCase("startScreen")) {
                String productDisplayMode = extension.getProductDisplayMode();
                // Only a start screen in grid mode ("3") changes the products; banner mode is
                // ignored.
                if (productDisplayMode != null && productDisplayMode.equals(String.valueOf(3))) {
                    setParamAndRefresh(extension);
                }
            } else if (type.equals("setCategory")) {
                setParamAndRefresh(extension);
            }
        }
    }

    /**
     * Refresh data while this receive protocols.
     *
     * @param extension
     *          extension for transfer parameters.
     */
    private void setParamAndRefresh(final STExtension extension) {
        // With a menu ID, the full MenuDao is looked up first and products load once it is found;
        // without one, a MenuDao is built from the banner group and store as a banner tap does.
        if (!TextUtils.isEmpty(extension.getMenuID())) {
            startLoad();
            CategoryLoader categoryLoader = new CategoryLoader(mContext);
            categoryLoader.setListener(new OnLoadListener<CategoryDao>() {
                @Override
                public void onLoadSucces(List<CategoryDao> listData, Bundle bundle) {
                }

                @Override
                public void onLoadFinish(Bundle bundle) {
                    // The found MenuDao comes in onLoadFinish's bundle under the MenuDao class
                    // name; onLoadSucces receives nothing to act on.
                    if (bundle != null && bundle.containsKey(MenuDao.class.getSimpleName())) {
                        MenuDao menuDao = bundle.getParcelable(MenuDao.class.getSimpleName());
                        Logger.log(Log.INFO, "Selected menu id:" + menuDao.getMenuID());
                        // Stored before loading so the tagged product results match in
                        // onLoadSucces.
                        mMenuDao = menuDao;
                        startLoad();
                        mLoader.loadItem(menuDao, true);
                    }
                }

                @Override
                public void onLoadFailed(Bundle bundle, Exception e) {
                }
            });
            categoryLoader.getMenuDaoFromID(extension.getMenuID());
        } else {
            // A fresh MenuDao is always built here, replacing the previous selection even if it
            // had the same group and store.
            mMenuDao = new MenuDao();
            mMenuDao.setGroup(extension.getBannerGroup());
            mMenuDao.setStore(extension.getBannerStore());
            startLoad();
            mLoader.loadItem(mMenuDao, true);
        }
    }
}
