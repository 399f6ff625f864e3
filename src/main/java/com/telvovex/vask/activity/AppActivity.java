/*
 * Shows two paged lists of app entries inside a ViewFlipper: child 0 holds category 1 ("fashion")
 * and child 1 holds category 2 ("phone"), and two tab views switch between them. Each list has its
 * own inner adapter that builds a query string, requests it through DataRequestor and hands the
 * result to the shared base adapter. Pull-to-refresh, the refresh button, tab clicks and load-more
 * all end in an adapter's fetch, refresh or loadMore method, and one ProgressFrameLayout overlay
 * is shared by both lists. An intent extra picks the list loaded first, and public static flags
 * let other code force a reload of page 1 on the next resume.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.AppInfoData;
import com.telvovex.data.response.AppResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.ProgressFrameLayout;
import com.telvovex.view.PullToRefresh;
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the update handler of both PullToRefresh views, so a pull on either one reaches
 * onUpdate, which refreshes whichever list is displayed.
 */
public class AppActivity extends Activity implements PullToRefresh.UpdateHandle
{

    /**
     * Child order matters: the two index fields below are compared with getDisplayedChild to tell
     * which list is visible.
     */
    private ViewFlipper                      mViewFlipper;

    /**
     * Flipper child of the category 1 list; onRefresh and onUpdate treat any other child as the
     * category 2 list.
     */
    private int                              mFashionAppsPageIndex = 0;

    private int                              mPhoneAppsIndex       = 1;

    private RefreshLoadMoreListView          mFashionAppsView;

    private RefreshLoadMoreListView          mPhoneAppsView;

    private TextView                         mFashionAppsTab, mPhoneAppsTab;

    /**
     * The delete layout is hidden in findViews; the refresh button is routed to onRefresh through
     * the shared click listener.
     */
    private View                             mResultDeleteViewLayout, mRefreshView;

    private PhoneAppsAdapter                 mPhoneAppsAdapter;

    private FashionAppsAdapter               mFashionAppsAdapter;

    /**
     * Root view and progress overlay shared by both lists, so a request from either adapter shows
     * or dismisses the same overlay.
     */
    private ProgressFrameLayout              mContentView;

    /**
     * Every ViewHolder created by either adapter is added here so onDestroy can reset its image
     * view; it is never cleared while the activity lives.
     */
    private List<ViewHolder>                 viewHolderList;
    
    /**
     * refreshView1 pairs with the category 1 list and refreshView2 with the category 2 list; each
     * adapter's callbacks end the update only on its own view.
     */
    private PullToRefresh                    refreshView1,                    refreshView2;

    /**
     * Sent as the category query parameter and also used as the intent extra value.
     */
    public static final int                  FASHION_APP_TYPE = 1;

    public static final int                  PHONE_APP_TYPE   = 2;

    /**
     * Static, so code outside this instance can set it; onResume or a tab click reloads the list
     * and clears the flag.
     */
    public static boolean                    autoUpdatePhoneAppsFlag;

    public static boolean                    autoUpdateFashionAppsFlag;

    /**
     * Overwritten in onCreate from the intent extra; category 1 is the default.
     */
    private int                              app_type         = FASHION_APP_TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout root is the progress overlay itself, so it can be shown over both lists at
        // once.
        mContentView = (ProgressFrameLayout) LayoutInflater.from(this).inflate(R.layout.daren_results, null);
        mContentView.setClickable(false);
        setContentView(mContentView);

        // A value other than 1 or 2 matches neither case in showView, so no list is loaded and the
        // flipper stays at child 0.
        app_type = getIntent().getIntExtra("FASHION_PHONE_APP_TYPE", FASHION_APP_TYPE);

        MobclickAgent.onError(this);

        // Must run before the load-more listeners are attached, since it finds the list views and
        // creates the adapters they call.
        initComponents();
        
        refreshView1 = (PullToRefresh) findViewById(R.id.pullDownView1);
        refreshView2 = (PullToRefresh) findViewById(R.id.pullDownView2);
        
        refreshView1.setUpdateHandle(this);
        refreshView2.setUpdateHandle(this);
        

        mPhoneAppsView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void loadMore() {
                mPhoneAppsAdapter.loadMore();
            }
        });

        mFashionAppsView.setOnLoadMoreListener(new RefreshLoadMoreListView.OnLoadMoreListener()
        {
            @Override
            public void loadMore() {
                mFashionAppsAdapter.loadMore();
            }
        });

        // Assigned after initComponents has already started the first request; it has to exist
        // before either adapter's getView adds a holder.
        viewHolderList = new ArrayList<ViewHolder>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The category 1 flag is checked first, so if both flags are set only that list reloads
        // and the other flag stays set until a later resume.
        if (autoUpdateFashionAppsFlag)
        {
            showFashionAppsPage();
            // Resetting to page 1 before fetching replaces the list from the first page and shows
            // the overlay.
            mFashionAppsAdapter.setPageNumber(1);
            mFashionAppsAdapter.getFashionApps(true);
            autoUpdateFashionAppsFlag = false;
        }
        else if (autoUpdatePhoneAppsFlag)
        {
            showPhoneAppsPage();
            mPhoneAppsAdapter.setPageNumber(1);
            mPhoneAppsAdapter.getPhoneApps(true);
            autoUpdatePhoneAppsFlag = false;
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the image view of every holder either adapter created.
        for (ViewHolder holder : viewHolderList)
        {
            if (holder.userPhoto != null)
            {
                holder.userPhoto.resetImageView();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        // Back while the overlay is visible only dismisses it and consumes the key; otherwise the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mContentView.isShowing())
            {
                mContentView.dismissProgressContentView();
                result = true;
            }
            else
            {
                result = super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initComponents() {
        // Views must be found before the adapters are created, and the adapters before showView,
        // which calls their fetch methods.
        findViews();
        setListener();

        mPhoneAppsAdapter = new PhoneAppsAdapter();
        mFashionAppsAdapter = new FashionAppsAdapter();
        showView(app_type);
    }

    /**
     * Marks the start tab, logs the analytics event and loads the first page with the overlay; the
     * category 2 case calls showNext once without checking the current child.
     */
    private void showView(int appType) {
        switch (appType) {
            case FASHION_APP_TYPE:
                MobclickAgent.onEvent(this, "App", "trend");
                switchView(FASHION_APP_TYPE);
                mFashionAppsAdapter.getFashionApps(true);
                break;
            case PHONE_APP_TYPE:
                MobclickAgent.onEvent(this, "App", "must");
                switchView(PHONE_APP_TYPE);
                mPhoneAppsAdapter.getPhoneApps(true);
                mViewFlipper.showNext();
                break;
        }
    }

    /**
     * Colors both tabs at once, giving one white text with no background and the other the name
     * color with a tab background.
     */
    private void switchView(int appType) {
        switch (appType) {
            case FASHION_APP_TYPE:
                mPhoneAppsTab.setTextColor(getResources().getColor(R.color.name_color));
                mFashionAppsTab.setTextColor(getResources().getColor(R.color.color_white));
                mPhoneAppsTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
                mFashionAppsTab.setBackgroundDrawable(null);
                break;
            case PHONE_APP_TYPE:
                mFashionAppsTab.setTextColor(getResources().getColor(R.color.name_color));
                mPhoneAppsTab.setTextColor(getResources().getColor(R.color.color_white));
                mFashionAppsTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
                mPhoneAppsTab.setBackgroundDrawable(null);
                break;
        }
    }

    private void findViews() {
        // The view under main_result_myAnswersTab is held as mFashionAppsTab and
        // main_result_myQuestionsTab as mPhoneAppsTab; the click listener dispatches by these ids.
        mFashionAppsTab = (TextView) findViewById(R.id.main_result_myAnswersTab);
        mFashionAppsTab.setText(R.string.phone_app);
        mPhoneAppsTab = (TextView) findViewById(R.id.main_result_myQuestionsTab);
        mPhoneAppsTab.setText(R.string.fashion_app);
        mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        // listview2 belongs to the category 2 adapter and listview1 to the category 1 adapter.
        mPhoneAppsView = (RefreshLoadMoreListView) findViewById(R.id.listview2);
        mFashionAppsView = (RefreshLoadMoreListView) findViewById(R.id.listview1);

        mResultDeleteViewLayout = findViewById(R.id.main_result_deleteLayout);
        mResultDeleteViewLayout.setVisibility(View.GONE);
        mRefreshView = findViewById(R.id.main_result_refreshBtn);

    }

    private void setListener() {
        mFashionAppsTab.setOnClickListener(_viewClickListener);
        mPhoneAppsTab.setOnClickListener(_viewClickListener);
        mRefreshView.setOnClickListener(_viewClickListener);
    }

    /**
     * Dispatches on view id; ids not listed fall to default and do nothing.
     */
    private View.OnClickListener _viewClickListener = new View.OnClickListener()
                                               {
                                                   public void onClick(View view) {
                                                       switch (view.getId()) {
                                                           case R.id.main_result_refreshBtn:
                                                               onRefresh();
                                                               break;
                                                           // The view under this id opens the category 1 list.
                                                           case R.id.main_result_myQuestionsTab:
                                                               MobclickAgent.onEvent(AppActivity.this, "App", "trend");
                                                               try {
                                                                   showFashionAppsPage();
                                                                   // Fetches when the list is empty or the flag is set;
                                                                   // the argument shows the overlay only when empty,
                                                                   // e.g. a filled list with the flag set fetches its
                                                                   // current page without the overlay. The page number
                                                                   // is not reset here.
                                                                   if (mFashionAppsAdapter.isEmpty() || autoUpdateFashionAppsFlag) {
                                                                       mFashionAppsAdapter.getFashionApps(mFashionAppsAdapter.isEmpty());
                                                                       autoUpdateFashionAppsFlag = false;
                                                                   }

                                                               } catch (Exception e) {
                                                                   e.printStackTrace();
                                                               }

                                                               break;
                                                           case R.id.main_result_myAnswersTab:
                                                               MobclickAgent.onEvent(AppActivity.this, "App", "must");
                                                               try {
                                                                   showPhoneAppsPage();
                                                                   if (mPhoneAppsAdapter.isEmpty() || autoUpdatePhoneAppsFlag) {
                                                                       mPhoneAppsAdapter.getPhoneApps(mPhoneAppsAdapter.isEmpty());
                                                                       autoUpdatePhoneAppsFlag = false;
                                                                   }
                                                               } catch (Exception e) {
                                                                   e.printStackTrace();
                                                               }
                                                               break;
                                                           default:
                                                               break;
                                                       }
                                                   }
                                               };

    /**
     * Moves back only from child 1, since showPrevious on child 0 would wrap around to the last
     * child.
     */
    public void showFashionAppsPage() {
        switchView(FASHION_APP_TYPE);
        if (mViewFlipper.getDisplayedChild() == mPhoneAppsIndex)
        {
            mViewFlipper.showPrevious();
        }
    }

    /**
     * Moves forward only from child 0, so repeated calls keep the category 2 list shown instead of
     * wrapping.
     */
    public void showPhoneAppsPage() {
        switchView(PHONE_APP_TYPE);
        if (mViewFlipper.getDisplayedChild() == mFashionAppsPageIndex)
        {
            mViewFlipper.showNext();
        }
    }

    private void onRefresh() {
        // Child 0 refreshes the category 1 list; any other child refreshes the category 2 list.
        int displayedChild = mViewFlipper.getDisplayedChild();
        if (displayedChild == mFashionAppsPageIndex) {
            mFashionAppsAdapter.refresh();
        } else {
            mPhoneAppsAdapter.refresh();
        }
    }

    /**
     * Paging state (page number, page size, emptiness) comes from RefreshLoadMoreListAdapter; this
     * class builds the request for category 2 and binds rows.
     */
    private class PhoneAppsAdapter extends RefreshLoadMoreListAdapter<AppInfoData>
    {
        @Override
        public RefreshLoadMoreListView getAdapterListView() {
            return mPhoneAppsView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AppInfoData appInfoData = (AppInfoData) getItem(position);
            // With no item at this position the overlay is dismissed and no view is returned.
            if (appInfoData == null)
            {
                mContentView.dismissProgressContentView();
                return null;
            }
            else
            {
                ViewHolder viewHolder;
                // A recycled view is reused only when it carries a ViewHolder under tag_id;
                // otherwise a new row is inflated and its holder registered for cleanup.
                if (convertView == null || convertView.getTag(R.id.tag_id) == null)
                {
                    convertView = getLayoutInflater().inflate(R.layout.app_item_view, null);
                    viewHolder = new ViewHolder();
                    viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_item_userName);
                    viewHolder.userSignature = (TextView) convertView.findViewById(R.id.user_signature);
                    viewHolder.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_item_userPhoto);
                    viewHolder.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
                    viewHolder.userName.getPaint().setFakeBoldText(true);
                    convertView.setTag(R.id.tag_id, viewHolder);
                    viewHolderList.add(viewHolder);
                }
                else
                {
                    viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
                }

                viewHolder.userName.setText(appInfoData.name);
                viewHolder.userName.setTag(appInfoData);
                viewHolder.userName.setOnClickListener(_viewClickListener);

                // Carriage returns become newlines before the smiley parser builds the displayed
                // text; an empty or null description hides the view and clears its text so a
                // recycled row shows nothing stale.
                if (!TextUtils.isEmpty(appInfoData.description))
                {
                    viewHolder.userSignature.setVisibility(View.VISIBLE);
                    viewHolder.userSignature.setText(SmileyParser.getInstance()
                            .parseContent(AppActivity.this, appInfoData.description.replaceAll("\r", "\n")));
                }
                else
                {
                    viewHolder.userSignature.setText(null);
                    viewHolder.userSignature.setVisibility(View.GONE);
                }


                // A new listener is bound on each call and captures this row's item, so a recycled
                // row opens the URL of the item it now shows.
                viewHolder.itemParentView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(AppActivity.this, "App", "mustsel");
                        Utils.goWebPage(AppActivity.this, appInfoData.url);
                    }
                });

                // Only the middle-size icon URL is loaded, and only when the item has an icon.
                if (appInfoData.icon != null)
                {
                    viewHolder.userPhoto.loadImage(appInfoData.icon.middle);
                }
            }
            return convertView;
        }

        /**
         * Asks for the next page without the overlay, e.g. page 2 becomes page 3 before the
         * request string is built.
         */
        public void loadMore() {
            pageNumber++;
            getPhoneApps(false);
        }

        /**
         * Scrolls a filled list back to its first row, then reloads page 1 with the overlay.
         */
        public void refresh() {
            if (!isEmpty())
            {
                mPhoneAppsView.setSelected(true);
                mPhoneAppsView.setSelection(0);
            }
            setPageNumber(1);
            getPhoneApps(true);
        }

        public void getPhoneApps(boolean isShowProgress) {
            // On the first page the list is scrolled to the row after its header.
            if (getPageNumber() == 1)
            {
                mPhoneAppsView.setSelectionAfterHeaderView();
            }
            if (isShowProgress)
            {
                mContentView.showProgressContentView();
            }
            // E.g. page 3 with a page size of 20 gives "category=2&page=3&count=20".
            String parmater = "category=" + PHONE_APP_TYPE + "&page=" + getPageNumber() + "&count=" + getPageSize();
            // Both adapters use the same request constant; only the category parameter tells the
            // two lists apart.
            DataRequestor.getInstance(AppActivity.this).getJsonObject(DataRequestor.REQUEST_GET_FASHION_APPS, parmater, new AsyncDataCallback()
            {
                @Override
                public void execute(Object json) {
                    // The overlay is dismissed on every success callback; a null result changes
                    // nothing else.
                    mContentView.dismissProgressContentView();
                    if (json != null)
                    {
                        AppResponseData appResponseData = (AppResponseData) json;
                        
                        updateData(appResponseData);
                        // Closes the pull-to-refresh header of this list, stamped with the current
                        // date.
                        refreshView2.endUpdate(Utils.curDate());
                    }
                }

                @Override
                public void error(String message) {
                    // Releases the load-more footer, reports the failure to the base adapter,
                    // shows the message and closes the pull header.
                    mContentView.dismissProgressContentView();
                    mPhoneAppsView.resetBottom();
                    loadMoreFailed();
                    Utils.showToastInfo(AppActivity.this, message);
                    refreshView2.endUpdate(Utils.curDate());
                }
            });
        }

        /**
         * A null response or null app list is replaced with an empty list, so
         * loadDataAndUpdateLoadMore always receives a list along with the response's total.
         */
        protected void updateData(AppResponseData newResponse) {
            if (newResponse == null || newResponse.apps == null)
            {
                if (newResponse == null)
                {
                    newResponse = new AppResponseData();
                }
                newResponse.apps = new ArrayList<AppInfoData>();
            }
            loadDataAndUpdateLoadMore(newResponse.apps, newResponse.total);
        }

    }

    /**
     * Same flow as the category 2 adapter but with category 1, refreshView1 and the "trendsel"
     * event; getView has no null-item check.
     */
    private class FashionAppsAdapter extends RefreshLoadMoreListAdapter<AppInfoData>
    {
        @Override
        public RefreshLoadMoreListView getAdapterListView() {
            return mFashionAppsView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AppInfoData appInfoData = (AppInfoData) getItem(position);

            ViewHolder viewHolder;
            if (convertView == null || convertView.getTag(R.id.tag_id) == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.app_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.userName = (TextView) convertView.findViewById(R.id.friend_item_userName);
                viewHolder.userSignature = (TextView) convertView.findViewById(R.id.user_signature);
                viewHolder.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_item_userPhoto);
                viewHolder.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
                viewHolder.userName.getPaint().setFakeBoldText(true);
                convertView.setTag(R.id.tag_id, viewHolder);
                viewHolderList.add(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag(R.id.tag_id);
            }

            viewHolder.userName.setText(appInfoData.name);
            viewHolder.userName.setTag(appInfoData);
            viewHolder.userName.setOnClickListener(_viewClickListener);

            if (!TextUtils.isEmpty(appInfoData.description))
            {
                viewHolder.userSignature.setVisibility(View.VISIBLE);
                viewHolder.userSignature.setText(SmileyParser.getInstance()
                        .parseContent(AppActivity.this, appInfoData.description.replaceAll("\r", "\n")));
            }
            else
            {
                viewHolder.userSignature.setText(null);
                viewHolder.userSignature.setVisibility(View.GONE);
            }

            viewHolder.itemParentView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(AppActivity.this, "App", "trendsel");
                    Utils.goWebPage(AppActivity.this, appInfoData.url);
                }
            });

            if (appInfoData.icon != null)
            {
                viewHolder.userPhoto.loadImage(appInfoData.icon.middle);
            }

            return convertView;
        }

        public void getFashionApps(boolean isShowProgress) {
            // Reads the inherited page field directly; page 1 scrolls the list to the row after
            // its header.
            if (pageNumber == 1)
            {
                mFashionAppsView.setSelectionAfterHeaderView();
            }
            if (isShowProgress)
            {
                mContentView.showProgressContentView();
            }
            // E.g. page 1 with a page size of 20 gives "category=1&page=1&count=20".
            String parmater = "category=" + FASHION_APP_TYPE + "&page=" + getPageNumber() + "&count=" + getPageSize();
            DataRequestor.getInstance(AppActivity.this).getJsonObject(DataRequestor.REQUEST_GET_FASHION_APPS, parmater, new AsyncDataCallback()
            {

                @Override
                public void execute(Object json) {
                    mContentView.dismissProgressContentView();
                    if (json != null)
                    {
                        AppResponseData appResponseData = (AppResponseData) json;
                        updateData(appResponseData);
                        refreshView1.endUpdate(Utils.curDate());
                    }
                }

                @Override
                public void error(String message) {
                    mContentView.dismissProgressContentView();
                    mFashionAppsView.resetBottom();
                    // Tells the base adapter the load failed before closing the pull header and
                    // showing the message.
                    loadMoreFailed();
                    refreshView1.endUpdate(Utils.curDate());
                    Utils.showToastInfo(AppActivity.this, message);
                }
            });
        }

        /**
         * Same normalization as the category 2 adapter: a missing response or app list becomes an
         * empty list before loading.
         */
        protected void updateData(AppResponseData newResponse) {
            if (newResponse == null || newResponse.apps == null)
            {
                if (newResponse == null)
                {
                    newResponse = new AppResponseData();
                }
                newResponse.apps = new ArrayList<AppInfoData>();
            }
            loadDataAndUpdateLoadMore(newResponse.apps, newResponse.total);
        }

        /**
         * Scrolls a filled list to the top, then reloads page 1 with the overlay.
         */
        public void refresh() {
            if (!isEmpty())
            {
                mFashionAppsView.setSelected(true);
                mFashionAppsView.setSelection(0);
            }
            setPageNumber(1);
            getFashionApps(true);
        }

        /**
         * Requests the next page without the overlay.
         */
        public void loadMore() {
            pageNumber++;
            getFashionApps(false);
        }
    }

    /**
     * Row views cached in each row's tag_id tag so recycled rows skip findViewById; the names come
     * from the shared row layout.
     */
    private class ViewHolder
    {
        WebImageViewEnhanceView userPhoto;

        TextView                 userName;

        TextView                 userSignature;

        View                     itemParentView;
    }

    @Override
    public void onUpdate() {
    	int displayedChild = mViewFlipper.getDisplayedChild();
        if (displayedChild == mFashionAppsPageIndex) {
            mFashionAppsAdapter.refresh();
        } else {
            mPhoneAppsAdapter.refresh();
        }
    }
}
