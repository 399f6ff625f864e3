/*
 * Shows the current user's pending friend requests inside a FriendsTabActivity parent and lets the
 * user tick rows to accept or reject them. The request list lives in the LoginUserInfo singleton,
 * and each UserInfoData carries its own isFriendsItemChecked flag, so the adapter, the select-all
 * header and the accept or reject calls all read one shared selection state. A network reply
 * removes the selected entries from the singleton, then updateViewByData and the adapter are
 * refreshed from it and the parent's badge count is updated. The parent toggles delete mode
 * through switchMode, and this activity reports mode changes and button clickability back to the
 * parent.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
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
import com.telvovex.view.RefreshLoadMoreListView;
import com.telvovex.view.WebImageViewEnhanceView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 待确认的好友列表页面
 */
public class FriendsRequestActivity extends ListActivity implements PullToRefresh.UpdateHandle {
    /**
     * When true the bottom button rejects the selected requests; when false it accepts them. Only
     * switchMode and switchToNormalMode change it.
     */
    public boolean isDeleteMode;
    private Button mDeleteView;
    private CheckBox mSelectAllCheckBox;
    private FriendsAdapter mFriendsAdapter;
    private TextView mFriendsTotalCount;
    private PullToRefresh refreshView;
    /**
     * Collects every row holder that getView creates, so onDestroy can reset each row's web image
     * view.
     */
    private List<FriendsActivity.ViewHolder> viewHolderList;
    private View mFriendRequstsListLayout;
    private View mNoFriendRequestsLayout;
    private TextView mNoFriendsPrompt;
    private View mDeleteLayout;
    private UserInfoData mCurrentUserInfoData;
    /**
     * Reused for each profile launch from a tapped photo or name.
     */
    private Intent intent = null;
    /**
     * One listener shared by the row photo, the row name, the select-all header and the bottom
     * button, told apart by view id.
     */
    private View.OnClickListener _viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.friend_item_userPhoto:
                case R.id.friend_item_userName:
                    intent = new Intent(FriendsRequestActivity.this, MainMeActivity.class);
                    // The tag is the row's UserInfoData, set in getView before this listener is
                    // attached.
                    intent.putExtra("DATA", (UserInfoData) v.getTag());
                    startActivity(intent);
                    break;
                case R.id.rever_checkbox_layout:
                    // The select-all checkbox is made unclickable in initComponentes, so a tap on
                    // its row flips it here by hand and then applies the new state to every
                    // request.
                    mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());
                    selectAllRequests(mSelectAllCheckBox.isChecked());
                    break;
                case R.id.friends_request_bottomDelete:
                    bottomButtonClick();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watting_confirm_friends_view);
        // Hands this activity to the analytics SDK for error reporting.
        MobclickAgent.onError(this);
        initComponentes();

        // 获取当前登陆人信息
        LoginUserInfo.getInstance().getCurrentUserData(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.obj != null) {
                    mCurrentUserInfoData = (UserInfoData) msg.obj;
                }
            }

        });

        // Must exist before the first getView call, because each new row holder is appended to it.
        viewHolderList = new ArrayList<FriendsActivity.ViewHolder>();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);

        // 恢复右上角按钮可点击
        FriendsTabActivity fta = (FriendsTabActivity) this.getParent();
        fta.mDeleteView.setClickable(true);

        // An empty adapter means nothing has been shown yet, so both layouts stay hidden until the
        // first load, which is not a forced refresh. Otherwise the views are rebuilt from the
        // cached singleton list.
        if (mFriendsAdapter.isEmpty()) {
            mFriendRequstsListLayout.setVisibility(View.GONE);
            mNoFriendRequestsLayout.setVisibility(View.GONE);
            getFriendRequests(Utils.ShowDialog(this, this.getString(R.string.friendRequest_friendsRequestLoading)), false);
        } else if (LoginUserInfo.getInstance().mFriendRequestsResponseData != null) {
            updateViewByData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
        } else {
            updateViewByData(null);
        }

        // 更新待验证好友数量
        fta.updateFriendRequestsCount();

        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Resets the image view of every row ever created, including rows that are currently
        // scrolled off screen.
        for (FriendsActivity.ViewHolder holder : viewHolderList) {
            if (holder.userPhoto != null) {
                holder.userPhoto.resetImageView();
            }
        }

        // 取消所有选中
        selectAllRequests(false);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // In delete mode, Back only returns to normal mode and consumes the key; the activity is
        // not closed.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.isDeleteMode) {
            switchToNormalMode();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initComponentes() {
        findViews();
        setListener();
        refreshView = (PullToRefresh) findViewById(R.id.pullDownView);
        refreshView.setUpdateHandle(this);

        // The header row holds the select-all checkbox and is added before setListAdapter, which
        // older Android list views require for header views.
        View header = getLayoutInflater().inflate(R.layout.rever_checkbox_item_view, null);

        mSelectAllCheckBox = (CheckBox) header.findViewById(R.id.reverseSelectCheckBox);
        // Taps reach the surrounding layout instead, whose click listener toggles the box and all
        // rows together.
        mSelectAllCheckBox.setClickable(false);
        header.findViewById(R.id.rever_checkbox_layout).setOnClickListener(_viewClickListener);
        mSelectAllCheckBox.setChecked(false);
        getListView().addHeaderView(header);
        mFriendsAdapter = new FriendsAdapter();
        // Seeds the adapter with the cached request list so rows can appear before any network
        // reply.
        mFriendsAdapter.setData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
        setListAdapter(mFriendsAdapter);
    }

    private void findViews() {
        mFriendsTotalCount = (TextView) findViewById(R.id.friendrequests_totalCount);
        mDeleteView = (Button) findViewById(R.id.friends_request_bottomDelete);
        mDeleteLayout = findViewById(R.id.friends_request_bottomDeleteLayout);
        mFriendRequstsListLayout = findViewById(R.id.friends_friendsRequestListLayout);
        mNoFriendRequestsLayout = findViewById(R.id.friends_notFirendsRequestLayout);
        mNoFriendsPrompt = (TextView) findViewById(R.id.friends_nofriendsTopPrompt);
        mNoFriendsPrompt.setText(R.string.friendRequest_noFriendsRequest);
    }

    private void setListener() {
        mDeleteView.setOnClickListener(_viewClickListener);
    }

    /** 全选或取消全选好友申请列表 */
    public void selectAllRequests(boolean isChecked) {
        // Writes the flag straight onto the singleton's entries, which are the same objects the
        // adapter binds, then rebinds the rows and syncs the header box.
        FriendsResponseData tempData = LoginUserInfo.getInstance().mFriendRequestsResponseData;
        if (tempData != null && tempData.friends != null) {
            for (UserInfoData eachUserInfo : tempData.friends) {
                eachUserInfo.isFriendsItemChecked = isChecked;
            }
        }
        mFriendsAdapter.notifyDataSetChanged();

        changeSelectAllCheckBoxStatus();
    }

    public void changeSelectAllCheckBoxStatus() {
        if (mSelectAllCheckBox != null) {
            // The header is checked exactly when no request is unchecked. For three requests with
            // two ticked it stays unchecked; with an empty or null list it reads as checked,
            // because there is nothing unselected.
            mSelectAllCheckBox.setChecked(!haveUnselectedFriendRequests());
        }
    }

    /**
     * Returns true as soon as one request is ticked. A null response or a null list counts as no
     * selection.
     */
    public boolean haveSelectedFriendRequests() {
        FriendsResponseData tempData = LoginUserInfo.getInstance().mFriendRequestsResponseData;
        if (tempData != null && tempData.friends != null) {
            for (UserInfoData eachUserInfo : tempData.friends) {
                if (eachUserInfo.isFriendsItemChecked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one request is not ticked; with no data it returns false.
     */
    public boolean haveUnselectedFriendRequests() {
        FriendsResponseData tempData = LoginUserInfo.getInstance().mFriendRequestsResponseData;
        if (tempData != null && tempData.friends != null) {
            for (UserInfoData eachUserInfo : tempData.friends) {
                if (!eachUserInfo.isFriendsItemChecked) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Switches only layout visibility, the header box and the count text; callers set the adapter
     * data separately.
     */
    public void updateViewByData(List<UserInfoData> datas) {
        if (datas == null || datas.isEmpty()) {
            mFriendRequstsListLayout.setVisibility(View.GONE);
            mNoFriendRequestsLayout.setVisibility(View.VISIBLE);
            mDeleteLayout.setVisibility(View.GONE);
            // With no requests left, delete mode is left so the parent's button and the bottom bar
            // match the empty list.
            switchToNormalMode();
        } else {
            FriendsTabActivity fta = (FriendsTabActivity) this.getParent();
            // Having requests makes the parent's top-right button usable.
            fta.mDeleteView.setClickable(true);
            mFriendRequstsListLayout.setVisibility(View.VISIBLE);
            mNoFriendRequestsLayout.setVisibility(View.GONE);
            mDeleteLayout.setVisibility(View.VISIBLE);
            changeSelectAllCheckBoxStatus();

            // The count comes from the singleton, not from datas.size(), so it reflects whatever
            // the singleton currently holds.
            setFriendsNumber(LoginUserInfo.getInstance().getFriendRequestsCount());
        }
    }

    /**
     * Runs for a pull-to-refresh and forces a reload, showing a loading dialog while it runs.
     */
    public void refresh() {
        getFriendRequests(Utils.ShowDialog(this, this.getString(R.string.friendRequest_friendsRequestLoading)), true);
    }

    private void getFriendRequests(final Dialog dialog, boolean isRrefresh) {
        LoginUserInfo.getInstance().getFriendRequests(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only a FriendsResponseData reply updates the list, views and parent badge; any
                // other reply leaves the current rows as they are.
                if (msg != null && msg.obj != null && msg.obj instanceof FriendsResponseData) {
                    FriendsResponseData data = (FriendsResponseData) msg.obj;
                    if (data != null) {
                        mFriendsAdapter.setData(data.friends);
                        updateViewByData(data.friends);
                    } else {
                        updateViewByData(null);
                    }

                    FriendsTabActivity tabActivity = (FriendsTabActivity) getParent();
                    tabActivity.updateFriendRequestsCount();
                }

                // Runs on success and on failure, so the pull-to-refresh header always stops and
                // the loading dialog always closes.
                refreshView.endUpdate(Utils.curDate());
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        }, isRrefresh);
    }

    private void bottomButtonClick() {
        // The same bottom button rejects in delete mode and accepts otherwise;
        // updateViewForCurrentMode changes its text and background to match.
        if (isDeleteMode) {
            deleteFriendRequests();
        } else {
            acceptFriendRequests();
        }
    }

    /** 接受好友申请 */
    private void acceptFriendRequests() {
        // No request is sent when nothing is ticked; a prompt toast is shown instead.
        if (!haveSelectedFriendRequests()) {
            Utils.showToastInfo(this, R.string.friendRequest_pleaseAddFriendsPrompt);
            return;
        }

        final Dialog dialog = Utils.ShowDialog(this, this.getString(R.string.friendRequest_addingFriends));
        // Building the parameters also recounts the selected men and women in the adapter, and the
        // success callback reads those counts for statistics.
        DataRequestor.getInstance(this).getJsonObject(DataRequestor.REQUEST_GET_FRIENDS_ACCEPT, mFriendsAdapter.getSelectFriendsParams(), new AsyncDataCallback() {
            @Override
            public void execute(Object data) {
                dialog.cancel();

                // The selected entries are removed from the singleton first, so the view update
                // and setData that follow show only the remaining requests.
                LoginUserInfo.getInstance().removeSelectedFriendRequests();

                updateViewByData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
                mFriendsAdapter.setData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);

                FriendsTabActivity tabActivity = (FriendsTabActivity) getParent();
                tabActivity.updateFriendRequestsCount();

                // 设置刷新标识，刷新"我的好友"页面
                FriendsActivity.refresh_list_flag = true;
                Utils.showToastInfo(FriendsRequestActivity.this, FriendsRequestActivity.this.getString(R.string.friendRequest_addFriendsSuccess));

                if (mCurrentUserInfoData != null) {
                    // 按“你的性别|好友的性别”统计确认好友事件
                    // 女生数量
                    if (mFriendsAdapter.selectedFemaleCount > 0) {
                        // The label joins the current user's gender text with the friends' gender.
                        // Accepting two women and one man sends one event with label "<own
                        // gender>|female" and count 2 and one with "<own gender>|male" and count
                        // 1.
                        MobclickAgent.onEvent(FriendsRequestActivity.this, "ConfirmFriend", mCurrentUserInfoData.getUserGenderText() + "|female",
                                mFriendsAdapter.selectedFemaleCount);
                    }

                    // 男生数量
                    if (mFriendsAdapter.selectedMaleCount > 0) {
                        MobclickAgent.onEvent(FriendsRequestActivity.this, "ConfirmFriend", mCurrentUserInfoData.getUserGenderText() + "|male",
                                mFriendsAdapter.selectedMaleCount);
                    }

                    // 数据统计完成后，重置男女生数量
                    mFriendsAdapter.selectedFemaleCount = 0;
                    mFriendsAdapter.selectedMaleCount = 0;
                }
            }

            @Override
            public void error(String error) {
                // On failure the selection and the list are kept, so the user can try again.
                dialog.cancel();
                Utils.showToastInfo(FriendsRequestActivity.this, error);
            }

        });
    }

    /** 删除好友申请请求 */
    private void deleteFriendRequests() {
        // Rejecting needs at least one ticked request; otherwise only a prompt is shown.
        if (!haveSelectedFriendRequests()) {
            Utils.showToastInfo(this, R.string.friendRequest_deleteFriend_noSelect_prompt);
        } else {
            String deleteMessage = this.getString(R.string.friendRequest_confirm_deleteFriend_prompt);
            // The confirmation text is formatted with the number of selected requests; this call
            // also recounts the genders as a side effect.
            Utils.getDefaultDialog(this, String.format(deleteMessage, mFriendsAdapter.getSelectedFriends().size()),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The reject request is sent only after the user confirms in the
                            // dialog.
                            final Dialog progressDialog = Utils.ShowDialog(FriendsRequestActivity.this, FriendsRequestActivity.this
                                    .getString(R.string.all_friends_deleteing));

                            DataRequestor.getInstance(FriendsRequestActivity.this).getJsonObject(DataRequestor.REQUEST_GET_FRIEND_REJECT,
                                    mFriendsAdapter.getSelectFriendsParams(), new AsyncDataCallback() {
                                        @Override
                                        public void execute(Object data) {
                                            progressDialog.cancel();
                                            LoginUserInfo.getInstance().removeSelectedFriendRequests();
                                            FriendsTabActivity tabActivity = (FriendsTabActivity) getParent();
                                            tabActivity.updateFriendRequestsCount();
                                            updateViewByData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
                                            // After a successful reject the page returns to normal
                                            // mode, which also updates the parent's button
                                            // clickability from the new count.
                                            switchToNormalMode();
                                            mFriendsAdapter.setData(LoginUserInfo.getInstance().mFriendRequestsResponseData.friends);
                                            Utils.showToastInfo(FriendsRequestActivity.this, R.string.all_friends_deleted);
                                        }

                                        @Override
                                        public void error(String error) {
                                            progressDialog.cancel();
                                            Utils.showToastInfo(FriendsRequestActivity.this, error);
                                        }
                                    });
                        }

                    });

        }
    }

    private void setFriendsNumber(int currentCount) {
        String friendTotalCount = getResources().getString(R.string.friendRequest_number);
        // The resource string is a format pattern that receives the current count.
        mFriendsTotalCount.setText(String.format(friendTotalCount, currentCount));
    }

    /** 切换删除模式，提供给外部使用 */
    public void switchMode() {
        // Toggling clears every selection so ticks from one mode never carry over into the other.
        isDeleteMode = !isDeleteMode;
        selectAllRequests(false);
        updateViewForCurrentMode();
    }

    /** 根据当前的模式，更新视图 */
    private void updateViewForCurrentMode() {
        FriendsTabActivity tabActivity = (FriendsTabActivity) getParent();
        // Guards against a missing parent before reporting the new mode to it.
        if (tabActivity != null) {
            tabActivity.switchDeleteModel(isDeleteMode);
        }

        if (isDeleteMode) {
            mDeleteView.setBackgroundResource(R.drawable.btn_red2blue_selector);
            mDeleteView.setText(R.string.delete);
            // Delete mode always shows the bottom bar; normal mode leaves its visibility to
            // updateViewByData, which hides it when the list is empty.
            mDeleteLayout.setVisibility(View.VISIBLE);
        } else {
            mDeleteView.setBackgroundResource(R.drawable.bg_gra_g3_selector);
            mDeleteView.setText(R.string.confirm);
        }
        // Rebinds the rows so their checkboxes match the cleared or current flags.
        mFriendsAdapter.notifyDataSetChanged();
    }

    /** 从删除模式切换到非删除模式 */
    public void switchToNormalMode() {
        // Also reached through updateViewByData when the list is empty, through Back, and after a
        // successful reject.
        isDeleteMode = false;
        updateViewForCurrentMode();

        // 右上角按钮只在仍有好友申请时可点击
        FriendsTabActivity fta = (FriendsTabActivity) this.getParent();
        fta.mDeleteView.setClickable(LoginUserInfo.getInstance().getFriendRequestsCount() > 0);
    }

    @Override
    public void onUpdate() {
        refresh();
    }

    /**
     * Binds the request rows, and while building request parameters counts the selected men and
     * women for the accept statistics.
     */
    private class FriendsAdapter extends RefreshLoadMoreListAdapter<UserInfoData> {
        /**
         * Set by getSelectedFriends and read by the accept callback's analytics events.
         */
        private int selectedMaleCount;
        private int selectedFemaleCount;

        @Override
        public RefreshLoadMoreListView getAdapterListView() {
            // The layout's list view must be a RefreshLoadMoreListView, or this cast fails.
            return (RefreshLoadMoreListView) FriendsRequestActivity.this.getListView();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendsActivity.ViewHolder holder = null;
            final UserInfoData userInfoData = (UserInfoData) this.getItem(position);
            // A recycled view is reused only when it carries a holder under tag_id; any other view
            // gets a fresh row inflated for it.
            if (convertView == null || convertView.getTag(R.id.tag_id) == null) {
                convertView = FriendsRequestActivity.this.getLayoutInflater().inflate(R.layout.friend_item_view, null);
                holder = new FriendsActivity.ViewHolder();
                holder.userName = (TextView) convertView.findViewById(R.id.friend_item_userName);
                holder.userLevelImageView = (ImageView) convertView.findViewById(R.id.user_level_image);
                holder.userGender = (TextView) convertView.findViewById(R.id.friend_item_userGender);
                holder.userPhoto = (WebImageViewEnhanceView) convertView.findViewById(R.id.friend_item_userPhoto);
                holder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.friend_item_checkBox);
                holder.itemParentView = convertView.findViewById(R.id.friend_item_parentView);
                holder.userName.getPaint().setFakeBoldText(true);
                convertView.setTag(R.id.tag_id, holder);
                // Every newly created holder is recorded so its image can be reset in onDestroy.
                viewHolderList.add(holder);
            } else {
                holder = (FriendsActivity.ViewHolder) convertView.getTag(R.id.tag_id);
            }

            holder.userName.setText(userInfoData.name);
            holder.userName.setOnClickListener(_viewClickListener);
            holder.userName.setTag(userInfoData);
            // Only the FEMALE ordinal shows the woman label; every other gender value shows the
            // man label.
            holder.userGender.setText((userInfoData.gender == Gender.FEMALE.ordinal()) ? FriendsRequestActivity.this.getString(R.string.gender_woman)
                    : FriendsRequestActivity.this.getString(R.string.gender_man));

            // Verified users always get the big V badge; other users show the level badge only
            // when their level is above zero, and showUserLevel sets its image.
            if (userInfoData.verified) {
                holder.userLevelImageView.setVisibility(View.VISIBLE);
                holder.userLevelImageView.setImageResource(R.drawable.icon_big_v_2x);
            } else {
                if (userInfoData.level > 0) {
                    holder.userLevelImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.userLevelImageView.setVisibility(View.GONE);
                }

                QuestionListView
                        .showUserLevel(userInfoData, holder.userLevelImageView);
            }

            holder.userPhoto.setOnClickListener(_viewClickListener);
            // The photo and name tags hold the row's data so the shared listener can open that
            // user's profile.
            holder.userPhoto.setTag(userInfoData);

            holder.itemCheckBox.setVisibility(View.VISIBLE);
            holder.itemCheckBox.setTag(position);
            // The box shows the model flag and cannot be clicked; the whole row's tap listener
            // below changes it.
            holder.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
            holder.itemCheckBox.setClickable(false);
            final FriendsActivity.ViewHolder viewHolderRef = holder;
            // Rebound on every call because recycled rows can show a different user; the final
            // references keep this row's data and box.
            holder.itemParentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the flag on the shared entry, shows it, and then rechecks whether the
                    // header box should be ticked.
                    userInfoData.isFriendsItemChecked = !userInfoData.isFriendsItemChecked;
                    viewHolderRef.itemCheckBox.setChecked(userInfoData.isFriendsItemChecked);
                    changeSelectAllCheckBoxStatus();
                }

            });

            if (userInfoData.images != null) {
                // Uses the small portrait when the user has images; otherwise passes null so the
                // image view picks a default based on gender.
                holder.userPhoto.loadPortraitImage(userInfoData.gender, userInfoData.images.small);
            } else {
                holder.userPhoto.loadPortraitImage(userInfoData.gender, null);
            }
            return convertView;
        }

        /**
         * Builds a comma-separated uid list and drops the trailing comma. Selected uids 12 and 40
         * give "friend_uids=12,40" or "friend_uids=40,12", since HashSet order is unspecified.
         * Returns null when nothing is selected.
         */
        public String getSelectFriendsParams() {
            Set<UserInfoData> selectFriends = getSelectedFriends();
            if (!selectFriends.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (UserInfoData eachUser : selectFriends) {
                    sb.append(String.valueOf(eachUser.uid)).append(",");
                }

                sb.deleteCharAt(sb.length() - 1);
                return "friend_uids=" + sb.toString();
            }

            return null;
        }

        /**
         * Zeroes and recounts the gender counts on every call, so they always describe the most
         * recent selection. A gender value that matches neither MALE nor FEMALE is added to the
         * set but counted in neither field.
         */
        public Set<UserInfoData> getSelectedFriends() {
            selectedMaleCount = 0;
            selectedFemaleCount = 0;
            Set<UserInfoData> friends = new HashSet<UserInfoData>();
            for (UserInfoData eachUserInfo : this.getData()) {
                if (eachUserInfo.isFriendsItemChecked) {
                    if (eachUserInfo.gender == Gender.MALE.ordinal()) {
                        selectedMaleCount++;
                    }
                    if (eachUserInfo.gender == Gender.FEMALE.ordinal()) {
                        selectedFemaleCount++;
                    }

                    friends.add(eachUserInfo);
                }
            }

            return friends;
        }

        @Override
        public void refresh() {
        }

        @Override
        public void loadMore() {
        }
    }
}
