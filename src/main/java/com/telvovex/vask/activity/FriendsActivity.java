/*
 * Shows the logged-in user's friends in a pull-to-refresh list and lets the user pick several of
 * them and delete them on the server. It runs inside a parent FriendsTabActivity, which it calls
 * for the bottom delete control and the mode switch. Friend data comes from the LoginUserInfo
 * singleton and is reloaded through a Handler callback. It is then pushed both into the adapter
 * and into updateViewByData, which chooses between the list and the empty layout. Selection is
 * stored as isFriendsItemChecked on each UserInfoData, so the adapter, the select-all header and
 * deleteFriends all read the same flags.
 */
package com.telvovex.vask.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.adapter.RefreshLoadMoreListAdapter;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.response.FriendsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.PullToRefresh;
import com.telvovex.view.QuestionListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendsActivity extends ListActivity  implements PullToRefresh.UpdateHandle {
    /* Adapter for list view */
    private FriendsAdapter mFriendsAdapter;
    /*
     * Global flag for delete button clicked Used to set the items visible or
     * not
     */
    public boolean isDeleteMode;
    /**
     * Static, so it survives between instances; when it is true, the next onResume reloads the
     * friends and then resets it to false.
     */
    public static boolean refresh_list_flag = false;

    private TextView mFriendsTotalCount;// text view for show total friends
    /**
     * Check box in the list header that reflects whether every friend is selected; it is set not
     * clickable, so taps reach its surrounding layout instead.
     */
    private CheckBox mFriendsViewReverseSelectCheckBox;
    private View mDeleteView;
    private View mDeleteLayout;
    private View mMyFriendsListLayout;
    private View mNoFriendsLayout;
    /* select-all item view */
    private View selectAllItemView = null;
    private PullToRefresh refreshView;
    /**
     * Holds every row holder ever created by the adapter, so onDestroy can reset each row's photo
     * view.
     */
    private List<ViewHolder> viewHolderList;
    /**
     * Reused for each navigation started from the shared click listener; it holds only the most
     * recent Intent.
     */
    private Intent intent = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfriends_view);
        initComponents();
        viewHolderList = new ArrayList<ViewHolder>();
    }
    
    private void findViews() {
        mFriendsTotalCount = (TextView) this.findViewById(R.id.friends_totalCount);
        mDeleteView = this.findViewById(R.id.friends_bottomDelete);
        mDeleteLayout = this.findViewById(R.id.friends_bottomDeleteLayout);
        mMyFriendsListLayout = this.findViewById(R.id.myfriends_list_layout);
        mNoFriendsLayout = this.findViewById(R.id.myfriends_notFriendsLayout);
        refreshView = (PullToRefresh) this.findViewById(R.id.pullDownView);
        refreshView.setUpdateHandle(this);
    }
    
    private void setListener() {
        mDeleteView.setOnClickListener(_viewClickListener);
    }
    
    /**
     * Shared handler for name taps, row right-hand areas, the select-all header and the bottom
     * delete button. Each view carries the UserInfoData it stands for in its plain tag.
     */
    private View.OnClickListener _viewClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.friend_item_userName:
                    intent = new Intent(FriendsActivity.this, MainMeActivity.class);
                    intent.putExtra("DATA", (UserInfoData) v.getTag());
                    startActivity(intent);
                    break;
                case R.id.friend_item_rightLayout:
                    if(v.getTag()!=null && (v.getTag() instanceof UserInfoData)){
                        intent = new Intent(FriendsActivity.this, UserQuestionListActivity.class);
                        intent.putExtra("DATA", (UserInfoData) v.getTag());
                        startActivity(intent);
                    }
                break;
                case R.id.rever_checkbox_layout:
                    // Toggles the header box first and then applies its new state to every friend.
                    // Tapping the header therefore flips between all selected and none selected.
                    mFriendsViewReverseSelectCheckBox.setChecked(!mFriendsViewReverseSelectCheckBox.isChecked());
                    mFriendsAdapter.reverseCheck(mFriendsViewReverseSelectCheckBox.isChecked());
                    break;
                case R.id.friends_bottomDelete:
                    deleteFriends();
                default:
                    break;
            }
        }
    };
    
    /**
     * Init all view
     */
    private void initComponents() {
        findViews();
        setListener();
        // The adapter is seeded from the singleton's cached friends so something can show before
        // any network reload finishes.
        mFriendsAdapter = new FriendsAdapter();
        mFriendsAdapter.setData(LoginUserInfo.getInstance().mMyFriends.friends);
        selectAllItemView = this.getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);
        mFriendsViewReverseSelectCheckBox = (CheckBox) selectAllItemView.findViewById(R.id.reverseSelectCheckBox);
        selectAllItemView.findViewById(R.id.rever_checkbox_layout).setOnClickListener(_viewClickListener);
        mFriendsViewReverseSelectCheckBox.setChecked(false);
        mFriendsViewReverseSelectCheckBox.setClickable(false);
        mFriendsViewReverseSelectCheckBox.setVisibility(View.GONE);
        // The header must be added before setListAdapter on ListActivity's list.
        getListView().addHeaderView(selectAllItemView);
        setListAdapter(mFriendsAdapter);
    }
    
    @Override
    protected void onResume() {
        // The parent tab activity owns the bottom delete control; it is made clickable again each
        // time this tab is shown.
        FriendsTabActivity friendsTabActivity = (FriendsTabActivity) this.getParent();
        friendsTabActivity.mDeleteView.setClickable(true);
        // Reload when the list is empty, a refresh was flagged, or the counts differ. For example,
        // if the adapter holds 5 friends but getFriendsCount() reports 6, the list reloads instead
        // of showing the cached data.
        if (mFriendsAdapter.isEmpty() || refresh_list_flag
                || mFriendsAdapter.getDataSize() != LoginUserInfo.getInstance().getFriendsCount()) {
            // Both layouts are hidden while loading, so neither a stale list nor the empty state
            // shows under the progress dialog.
            mMyFriendsListLayout.setVisibility(View.GONE);
            mNoFriendsLayout.setVisibility(View.GONE);
            requestUserFriends(Utils.ShowDialog(this, getString(R.string.requeting_friends)), true);
            refresh_list_flag = false;
        } else {
            if (LoginUserInfo.getInstance().mMyFriends != null) {
                updateViewByData(LoginUserInfo.getInstance().mMyFriends.friends);
            } else {
                updateViewByData(null);
            }
        }
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
		// Selection flags live on the UserInfoData objects themselves, so they are cleared here;
		// otherwise a later screen built from the same objects would start with friends still
		// selected.
		if (mFriendsAdapter.getData() != null) {
			for(UserInfoData userInfo : mFriendsAdapter.getData()){
				userInfo.isFriendsItemChecked = false;
			}
		}
        for (ViewHolder viewHolder : viewHolderList) {
            if (viewHolder.userPhoto != null) {
                viewHolder.userPhoto.resetImageView();
            }
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // In delete mode, Back only leaves delete mode and consumes the event; in any other case
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteMode) {
            switchMode();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * Change status for reverse Select CheckBox
     */
    public void changeReverselectCheckBoxStatus() {
        if (mFriendsViewReverseSelectCheckBox != null) {
            // The header box is checked only when no friend is left unselected. With an empty
            // list, haveUnSelect returns false, so the box shows as checked.
            mFriendsViewReverseSelectCheckBox.setChecked(!haveUnSelect());
        }
    }
    
    /**
     * Stops at the first unchecked friend. For example, with flags [true, false, true] it returns
     * true after the second item.
     */
    public boolean haveUnSelect() {
        boolean result = false;
        for (UserInfoData eachUserInfo : mFriendsAdapter.getData()) {
            if (!eachUserInfo.isFriendsItemChecked) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Get friend list from network
     */
    public void refresh() {
        requestUserFriends(Utils.ShowDialog(this, getString(R.string.requeting_friends)), true);
    }
    
    /**
     * Any reply with a non-null message object replaces the adapter data and refreshes the views.
     * A null message or object leaves the data unchanged, but the dialog is still cancelled and
     * the pull indicator still ended.
     */
    private void requestUserFriends(final Dialog dialog, final boolean isRefresh) {
        LoginUserInfo.getInstance().requestFriends(this, new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                if (null != msg && null != msg.obj) {
                    FriendsResponseData friendListData = (FriendsResponseData) msg.obj;// data
                    if (friendListData != null) {
                        mFriendsAdapter.setData(friendListData.friends);
                        updateViewByData(friendListData.friends);
                    } else {
                        updateViewByData(null);
                    }
                }
                if (dialog != null) {
                    dialog.cancel();
                }
                // Always ends the pull-to-refresh state and stamps it with the current date,
                // whether or not data arrived.
                refreshView.endUpdate(Utils.curDate());
            }
        }, isRefresh);
    }
    
    /**
     * Delete friends
     */
    private void deleteFriends() {
        final Set<UserInfoData> selectFriends = mFriendsAdapter.getSelectFriends();
        // Nothing is sent and no dialog is shown when no friend is selected; the user only gets a
        // hint.
        if (selectFriends.isEmpty()) {
            Utils.showToastInfo(this, R.string.all_friends_pleaseSelectDeleteFriends);
            return;
        }
        String message = getString(R.string.all_friends_confirmDeleteFriends);
        
        // The confirmation text is formatted with the number of selected friends; the request is
        // built only after the user confirms.
        Utils.getDefaultDialog(this, String.format(message, selectFriends.size()), new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialogInterface, int which) {
                StringBuilder sb = new StringBuilder();
                for (UserInfoData eachUser : selectFriends) {
                    sb.append(String.valueOf(eachUser.uid)).append(",");
                }
                // The set is known to be non-empty here, so there is always a trailing comma to
                // drop. For example, uids 12 and 34 give "12,34," and then "friend_uids=12,34".
                // The order follows the HashSet iteration order.
                sb.deleteCharAt(sb.length() - 1);
                String params = "friend_uids=" + sb.toString();
                final Dialog dialog = Utils.ShowDialog(FriendsActivity.this, getString(R.string.all_friends_deleteing));
                DataRequestor.getInstance(FriendsActivity.this).getJsonObject(
                        DataRequestor.REQUEST_GET_FRIENDS_DELETE, params, new AsyncDataCallback() {
                            
                            @Override
                            public void execute(Object object) {
                                // On success, the singleton cache is updated before the adapter,
                                // so the friend count shown by updateViewByData already reflects
                                // the deletion.
                                dialog.cancel();
                                Utils.showToastInfo(FriendsActivity.this, getString(R.string.all_friends_deleted));
                                LoginUserInfo.getInstance().removeFriends(selectFriends);
                                mFriendsAdapter.remove(selectFriends);// delete selected
                                switchToNormalMode();// set Mode
                                updateViewByData(mFriendsAdapter.getData());
                            }
                            
                            @Override
                            public void error(String error) {
                                dialog.cancel();
                                Utils.showToastInfo(FriendsActivity.this, error);
                            }
                        });
            }
        });
        
    }
    
    /**
     * Set friends number hint
     */
    private void setFriendsNumber(int totalCount) {
        String friendTotalCount = getResources().getString(R.string.all_friends_FriendNumberprompt);
        mFriendsTotalCount.setText(String.format(friendTotalCount, totalCount));
    }
    
    /**
     * Switch mode between normal and delete(selected)
     */
    public void switchMode() {
        // Flipping the flag comes before notifyDataSetChanged because getView reads isDeleteMode
        // to show or hide each row's check box.
        isDeleteMode = !isDeleteMode;// set global switchModel flag
        
        if (!mFriendsAdapter.isEmpty()) {
            // inform to reset the items visible or not
            mFriendsAdapter.notifyDataSetChanged();
        }
        // update views for the current mode
        switchDeleteModel();
    }
    
    /**
     * Switch mode between normal and delete(selected)
     */
    private void switchDeleteModel() {
        // The parent is told first so its own controls match this tab's mode.
        FriendsTabActivity parentActivity = ((FriendsTabActivity) this.getParent());
        if (parentActivity != null) {
            parentActivity.switchDeleteModel(isDeleteMode);
        }
        if (isDeleteMode) {
            mDeleteLayout.setVisibility(View.VISIBLE);
            mFriendsViewReverseSelectCheckBox.setVisibility(View.VISIBLE);
        } else {
            mDeleteLayout.setVisibility(View.GONE);
            mFriendsViewReverseSelectCheckBox.setVisibility(View.GONE);
            // Leaving delete mode clears every friend's selection, so re-entering it starts with
            // nothing checked.
            mFriendsAdapter.reverseCheck(false);
        }
    }
    
    /**
     * Forces normal mode whatever the current state. Unlike updateViewByData's non-empty branch,
     * it leaves the parent's delete control not clickable.
     */
    public void switchToNormalMode() {
        isDeleteMode = false;
        switchDeleteModel();
        FriendsTabActivity friendsTabActivity = ((FriendsTabActivity) this.getParent());
        friendsTabActivity.mDeleteView.setClickable(false);
    }
    
    /**
     * A null or empty collection shows the empty layout and forces normal mode. Otherwise the list
     * is shown and the parent's delete control is re-enabled. The count text comes from the
     * singleton, not from the size of this collection.
     */
    public void updateViewByData(Collection<UserInfoData> userInfoData){
        if (userInfoData == null || userInfoData.isEmpty()) {
            mMyFriendsListLayout.setVisibility(View.GONE);
            mNoFriendsLayout.setVisibility(View.VISIBLE);
            // exit delete mode if friends is empty
            switchToNormalMode();
        } else {
            mMyFriendsListLayout.setVisibility(View.VISIBLE);
            mNoFriendsLayout.setVisibility(View.GONE);
            FriendsTabActivity friendsTabActivity = ((FriendsTabActivity) this.getParent());
            friendsTabActivity.mDeleteView.setClickable(true);
        }
        changeReverselectCheckBoxStatus();
        setFriendsNumber(LoginUserInfo.getInstance().getFriendsCount());
    }

    @Override
    public void onUpdate() {
        // Pull-to-refresh triggers a full reload with a progress dialog, the same path used by
        // refresh().
        refresh();
    }

    /**
     * Adapter for list view
     */
    private class FriendsAdapter extends RefreshLoadMoreListAdapter<UserInfoData> {
        
        /**
         * Rows are reused only when they carry a holder under R.id.tag_id. Each new holder is
         * recorded in viewHolderList for cleanup in onDestroy.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolderRef;
            if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
                convertView = getLayoutInflater().inflate(R.layout.friend_item_view, null);
                viewHolderRef = new ViewHolder();
                viewHolderRef.userName = (TextView) convertView.findViewById(R.id.friend_item_userName);
                viewHolderRef.userLevelImageView = (ImageView) convertView.findViewById(R.id.user_level_image);
                viewHolderRef.userGender = (TextView) convertView.findViewById(R.id.friend_item_userGender);
                viewHolderRef.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_item_userPhoto);
                viewHolderRef.itemCheckBox = (CheckBox) convertView.findViewById(R.id.friend_item_checkBox);
                viewHolderRef.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
                viewHolderRef.rightLayout = convertView.findViewById(R.id.friend_item_rightLayout);
                viewHolderRef.rightIcon = convertView.findViewById(R.id.friend_item_rightIcon);
                viewHolderRef.rightLayout.setOnClickListener(_viewClickListener);
                viewHolderRef.userName.getPaint().setFakeBoldText(true);
                convertView.setTag(R.id.tag_id, viewHolderRef);
                viewHolderList.add(viewHolderRef);
            } else {
                viewHolderRef = (ViewHolder) convertView.getTag(R.id.tag_id);
            }
            
            // The plain tags on the name and right area let the shared click listener find the
            // friend without knowing the row position.
            final UserInfoData userInfoData = (UserInfoData) getItem(position);
            viewHolderRef.rightLayout.setTag(userInfoData);
            viewHolderRef.userName.setText(userInfoData.name);
            viewHolderRef.userName.setTag(userInfoData);
            viewHolderRef.userName.setOnClickListener(_viewClickListener);
            // Only a gender equal to Gender.FEMALE's ordinal shows the woman label; every other
            // value shows the man label.
            viewHolderRef.userGender.setText(userInfoData.gender == Gender.FEMALE.ordinal() ? getString(R.string.gender_woman)
                    : getString(R.string.gender_man));
            // A verified user gets the fixed badge. Otherwise showUserLevel still runs, but the
            // image is visible only when the level is above zero.
            if(userInfoData.verified){
            	viewHolderRef.userLevelImageView.setVisibility(View.VISIBLE);
            	viewHolderRef.userLevelImageView.setImageResource(R.drawable.icon_big_v_2x);
            }else if(userInfoData.level>0){
            	viewHolderRef.userLevelImageView.setVisibility(View.VISIBLE);
            	QuestionListView.showUserLevel(userInfoData, viewHolderRef.userLevelImageView);
            }else{
            	viewHolderRef.userLevelImageView.setVisibility(View.GONE);
            	QuestionListView.showUserLevel(userInfoData, viewHolderRef.userLevelImageView);
            }
            // The listener is rebuilt on each bind because it captures this row's friend and
            // holder. A reused row therefore acts on the friend it now shows.
            viewHolderRef.itemParentView.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    if (isDeleteMode) {
                        userInfoData.isFriendsItemChecked = !userInfoData.isFriendsItemChecked;
                        viewHolderRef.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
                        changeReverselectCheckBoxStatus();
                    } else {
                        Intent intent = new Intent(FriendsActivity.this, MainMeActivity.class);
                        intent.putExtra("DATA", userInfoData);
                        FriendsActivity.this.startActivity(intent);
                    }
                }
            });
            // In delete mode the row's check box is display-only and the right area is disabled,
            // so taps reach itemParentView and toggle the selection.
            if (isDeleteMode) {
                viewHolderRef.itemCheckBox.setTag(Integer.valueOf(position));
                viewHolderRef.itemCheckBox.setVisibility(View.VISIBLE);
                viewHolderRef.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
                viewHolderRef.itemCheckBox.setClickable(false);
                viewHolderRef.rightIcon.setVisibility(View.GONE);
                viewHolderRef.rightLayout.setClickable(false);
            } else {
                viewHolderRef.itemCheckBox.setVisibility(View.GONE);
                viewHolderRef.rightIcon.setVisibility(View.VISIBLE);
                viewHolderRef.rightLayout.setClickable(true);
            }
            // With no images, null is passed, so loadPortraitImage falls back on the gender alone.
            if(userInfoData.images != null){
                viewHolderRef.userPhoto.loadPortraitImage(userInfoData.gender, userInfoData.images.middle);
            }else{
                viewHolderRef.userPhoto.loadPortraitImage(userInfoData.gender, null);
            }
            return convertView;
        }
        
        /**
         * Both hooks are empty: the adapter does no paging, and pulling the list to refresh is
         * handled by the activity's onUpdate.
         */
        @Override
        public void loadMore(){}
        
        @Override
        public void refresh() {}
        
        /**
         * Builds a new set on each call from the current flags; it is empty when nothing is
         * checked.
         */
        public Set<UserInfoData> getSelectFriends() {
            Set<UserInfoData> friends = new HashSet<UserInfoData>();
            for (UserInfoData eachUserInfo : getData()) {
                if (eachUserInfo.isFriendsItemChecked) {
                    friends.add(eachUserInfo);
                }
            }
            return friends;
        }
        
        /**
         * Reverse checkbox
         */
        public void reverseCheck(boolean isChecked) {
            // On an empty list nothing changes, including the header box.
            if (isEmpty())
                return;
            for (UserInfoData eachUserInfo : getData()) {
                eachUserInfo.isFriendsItemChecked = isChecked;
            }
            // get visible view
            int childCount = getListView().getChildCount();
            for (int i = 0; i < childCount; i++) {
                View convertView = getListView().getChildAt(i);
                if (convertView != null) {
                    CheckBox itemCheckBox = (CheckBox) convertView.findViewById(R.id.friend_item_checkBox);
                    if (itemCheckBox != null) {
                        itemCheckBox.setChecked(isChecked);
                    }
                }
            }
            // Keeps the header box consistent after a bulk change. For example,
            // reverseCheck(false) leaves it unchecked when there are friends.
            changeReverselectCheckBoxStatus();
        }
    }
    
    /**
     * Caches the child views of one friend row so getView can rebind a reused row without
     * searching its layout again.
     */
    public static class ViewHolder {
        TextView userName;
        ImageView userLevelImageView;
        TextView userGender;
        WebImageViewEnhanceView userPhoto;
        View itemParentView;
        CheckBox itemCheckBox;
        View rightLayout;
        View rightIcon;
    }
    
}
