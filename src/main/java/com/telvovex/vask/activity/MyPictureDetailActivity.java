/*
 * Shows one saved picture full-size and lets the user save it to storage, delete it, or collect or
 * update it with a comment. Intent extras decide the starting mode. They also decide which buttons
 * are visible and which permission level is needed. The large image is fetched asynchronously, and
 * its callback fills in the comment and, for group 1 items, the description, price and link.
 * Delete, collect and update each call the server, then set result code 5 and finish on success.
 * The bitmap is released in onDestroy.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.PictureAcquire;
import com.telvovex.common.Utils;
import com.telvovex.data.TreasureItemData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的照片的显示Activity
 *
 */
public class MyPictureDetailActivity extends Activity implements
        View.OnClickListener {
    private ImageView mItemImageView;
    private EditText mCommentText;
    private TextView mDescTextView;
    /**
     * Item passed in under the "DATA" extra; may be null, in which case no image is loaded and no
     * permission level is set.
     */
    private TreasureItemData mItemData;
    private Bitmap mBitmap = null;

    public static final int MY_PICTURE_TYPE_TREASURE = 0;
    public static final int MY_PICTURE_TYPE_OTHER = 1;
    /**
     * When true, the confirming tap on the collect view always sends a collect or update request.
     * When false, it sends an update only if the comment text changed.
     */
    private boolean isCollectOrUpdate = false;
    public static final String IS_COLLECT_OR_UPDATE = "IS_COLLECT_OR_UPDATE";
    private TextView mCollectView;
    private View mDeleteView;
    /**
     * False until the first tap on the collect view has switched the screen into comment-editing
     * mode; the next tap submits.
     */
    private boolean defauleEdit = false;
    /**
     * Link and description for the detail web page; set only by showItemDetail for group 1 items,
     * so the detail tap does nothing otherwise.
     */
    private String mUrlString = null;
    private String desc = null;
    /**
     * True while the soft keyboard was opened by the collect flow, so the next image tap hides it
     * instead of closing the screen.
     */
    private boolean isExistKeyBoard = false;
    public static final String IS_EXIST_DELETE_BUTTON = "IS_EXIST_DELETE_BUTTON";
    private View mDescView;
    private View mCommentView;
    private View mDetailView;
    private TextView mItemPriceView;
    /**
     * Read from the IS_EXIST_DELETE_BUTTON extra; any value above zero hides the delete view, and
     * DELETE_TYPE_NUMBER1 or DELETE_TYPE_NUMBER2 also change the collect view.
     */
    private int deleteType = 0;
    /**
     * Minimum MainActivity.user_permission_number needed to collect or update: 2 for group 1
     * items, 1 for others, 0 when no item was passed.
     */
    private int updatePermissionNumber = 0;
    public static final int DELETE_TYPE_NUMBER1 = 1;
    public static final int DELETE_TYPE_NUMBER2 = 2;
    private View mSaveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_picture_detial_view);
        MobclickAgent.onError(this);
        initComponentes();
    }

    private void initComponentes() {
        // initData must run first because findViews reads deleteType. findViews must precede
        // initPictureInfo, which touches mDeleteView, and setListener, which registers on the
        // views.
        initData();

        findViews();

        initPictureInfo();

        setListener();
    }

    private void initData() {
        mItemData = (TreasureItemData) getIntent().getSerializableExtra("DATA");
        isCollectOrUpdate = getIntent().getBooleanExtra(IS_COLLECT_OR_UPDATE,
                false);
        deleteType = getIntent().getIntExtra(IS_EXIST_DELETE_BUTTON, 0);
    }

    private void initPictureInfo() {
        if (mItemData != null) {
            requestItemImage(mItemData);
            // For example, a group_id of 1 sets the requirement to 2, so a user at level 1 gets
            // the no_addtreasure_permission toast on the collect tap.
            updatePermissionNumber = (mItemData.group_id == 1) ? 2 : 1;
        }

        if (deleteType > 0) {
            mDeleteView.setVisibility(View.GONE);
        }
    }

    private void requestItemImage(final TreasureItemData itemData) {
        final Dialog loadItemImageDialog = Utils.ShowDialog(this,
                R.string.loadingItemImage);

        // The Handler is created on the calling thread, here the UI thread, so handleMessage can
        // update views directly.
        PictureAcquire.getImageFromNet(itemData.images.large, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The loading dialog is cancelled only while the activity is not finishing; the
                // result is still processed either way.
                if (MyPictureDetailActivity.this != null
                        && !MyPictureDetailActivity.this.isFinishing()) {
                    loadItemImageDialog.cancel();
                }
                // A Bitmap in msg.obj means success: text fields are filled before the image is
                // shown, and the bitmap is kept for saving and later recycling.
                if (msg != null && msg.obj != null) {
                    mBitmap = (Bitmap) msg.obj;
                    showItemDetail(itemData, mBitmap, false);
                    mItemImageView.setImageBitmap(mBitmap);
                } else {
                    Utils.showToastInfo(MyPictureDetailActivity.this,
                            R.string.mainResult_loadingQuestionImageFailed);
                }
            }
        });
    }

    private void findViews() {
        mItemImageView = (ImageView) this.findViewById(R.id.item_imageView);
        mCommentText = (EditText) this.findViewById(R.id.item_comment_text);

        mDescTextView = (TextView) this.findViewById(R.id.item_desc_view);
        mDeleteView = this.findViewById(R.id.item_delete_view);
        mCollectView = (TextView) this.findViewById(R.id.item_collect_view);
        mSaveView = this.findViewById(R.id.item_save_view);
        mCommentView = this.findViewById(R.id.item_comment_layout);
        mDescView = this.findViewById(R.id.item_desc_layout);

        mDetailView = this.findViewById(R.id.item_detail_layout);
        mItemPriceView = (TextView) this.findViewById(R.id.item_price_view);

        if (mBitmap != null) {
            mItemImageView.setImageBitmap(mBitmap);
        }

        // DELETE_TYPE_NUMBER1 hides the collect view entirely; DELETE_TYPE_NUMBER2 starts it
        // already labelled and iconed as "collect".
        if (deleteType == DELETE_TYPE_NUMBER1) {
            mCollectView.setVisibility(View.GONE);
        } else if (deleteType == DELETE_TYPE_NUMBER2) {
            mCollectView.setText(getString(R.string.collect));
            mCollectView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.icon_125_2x, 0, 0);
        }
    }

    private void setListener() {
        mCollectView.setOnClickListener(this);
        mSaveView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mDetailView.setOnClickListener(this);
        mItemImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.item_imageView:
            // Tapping the image first dismisses a keyboard opened by the collect flow; only a tap
            // with no such keyboard closes the activity.
            if (isExistKeyBoard) {
                Utils.hideSoftInput(this);
                isExistKeyBoard = false;
            } else {
                finish();
            }

            break;
        case R.id.item_save_view:
            Utils.saveImageToSdcard(mBitmap, this);
            break;
        case R.id.item_collect_view:
            // Permission check comes before any state change, so an under-privileged user stays in
            // view mode and gets a toast naming the kind of permission missing.
            if (MainActivity.user_permission_number < updatePermissionNumber) {
                if (updatePermissionNumber == 1) {
                    Utils.showToastInfo(this, R.string.no_addpicture_permission);
                } else if (updatePermissionNumber == 2) {
                    Utils.showToastInfo(this, R.string.no_addtreasure_permission);
                }
                return;
            }
            // 如果不是第一次点击收藏按钮
            if (defauleEdit) {
                // Second tap: in collect-or-update mode DELETE_TYPE_NUMBER1 sends an update and
                // any other type a collect; otherwise an update is sent only if the comment
                // differs from the stored one.
                if (isCollectOrUpdate) {
                    if (deleteType == DELETE_TYPE_NUMBER1) {
                        collectOrUpdateItem(DataRequestor.REQUEST_GET_TREASURE_UPDATE);
                    } else {
                        collectOrUpdateItem(DataRequestor.REQUEST_GET_TREASURE_COLLECT);
                    }
                } else {
                    // 如果评论没有变化
                    if (mItemData.comment
                            .equals(mCommentText.getText().toString())) {
                        finish();
                    } else {
                        // 更新评论
                        collectOrUpdateItem(DataRequestor.REQUEST_GET_TREASURE_UPDATE);
                    }
                }
            } else {
                // 第一次点击收藏按钮时，要对界面进行一些改变
                defauleEdit = true;
                mCollectView.setText(getString(R.string.collect));
                mCollectView.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.icon_125_2x, 0, 0);
                mCommentView.setVisibility(View.VISIBLE);

                // 下面描述不为空的时候才会显示
                if (mDescTextView.getText().toString() != null
                        && mDescTextView.getText().toString().trim().length() > 0) {
                    mDescView.setVisibility(View.VISIBLE);
                }

                mCommentText.requestFocus(View.FOCUS_UP);
                Utils.showSoftInput(this, mCommentText);
                // Lets the next image tap hide the keyboard instead of finishing.
                isExistKeyBoard = true;
            }
            break;
        case R.id.item_delete_view:
            deleteBitmap();

            break;
        case R.id.item_detail_layout:
            // Requires a non-blank link, which only group 1 items supply.
            if (mUrlString != null && mUrlString.trim().length() > 0) {
                Utils.goWebActivity(this, ExplainWebViewActivity.class,
                        mUrlString, desc);
            }
            break;
        }
    }

    /**
     * 显示宝物详细信息
     *
     * @param item
     */
    private void showItemDetail(TreasureItemData item, Bitmap bitmap,
            boolean isExistHindTips) {
        // The comment is always prefilled, so an unchanged comment can be detected on submit. The
        // bitmap and hint flag parameters are not read here.
        mCommentText.setText(item.comment);
        // 如果是宝物表中的数据就显示描述、价格等信息
        if (item.group_id == 1) {
            // 显示描述信息
            mDescTextView.setText(item.desc);
            // 显示宝物展示信息
            mDetailView.setVisibility(View.VISIBLE);
            // The stored price is divided by 100 before the currency sign is prefixed.
            mItemPriceView.setText("¥" + item.price / 100);

            mUrlString = item.url;
            desc = item.desc;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearBitmap();
    }

    private void clearBitmap() {
        // Recycling goes through the shared bitmap helper, and the field is then nulled so a
        // repeated call does nothing.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            BitmapFactoryHelper.getInstance()
                    .recycleBitmapFromBmpMap(mBitmap);
            mBitmap = null;
        }
    }

    private void deleteItemByIid() {
        final Dialog dialog = Utils.ShowDialog(this,
                R.string.all_friends_deleteing);
        // The delete request sends the item id as a query string, for example iid=42.
        String parmater = "iid=" + mItemData.iid;
        DataRequestor.getInstance(this).getJsonObject(
                DataRequestor.REQUEST_GET_TREASURE_DELETE, parmater,
                new AsyncDataCallback() {
                    @Override
                    public void execute(Object data) {
                        dialog.cancel();
                        Utils.showToastInfo(MyPictureDetailActivity.this,
                                R.string.delete_seccess);
                        // Result code 5 lets the calling screen know the item list changed;
                        // MyPicturesActivity refreshes on exactly this code.
                        setResult(5);
                        finish();
                    }

                    @Override
                    public void error(String errorMessage) {
                        dialog.cancel();
                        Utils.showToastInfo(MyPictureDetailActivity.this,
                                errorMessage);
                    }
                });
    }

    private Map<String, Object> buildCollectOrUpdateParameter() {
        // Returns null when there is no item; otherwise a map holding the id as a string and the
        // current text of the comment box.
        if (mItemData == null)
            return null;
        Map<String, Object> paramterMap = new HashMap<String, Object>();
        paramterMap.put("iid", String.valueOf(mItemData.iid));

        paramterMap.put("comment", mCommentText.getText().toString());

        return paramterMap;
    }

    /**
     * 收藏或者更新宝物
     *
     * @param operationType
     */
    private void collectOrUpdateItem(final int operationType) {
        final Dialog dialog = Utils.ShowDialog(this,
                getString(R.string.commiting));

        DataRequestor.getInstance(this).getPostResponse(operationType,
                buildCollectOrUpdateParameter(), new AsyncDataCallback() {
                    @Override
                    public void execute(Object data) {
                        dialog.cancel();
                        // A success callback with null data only closes the dialog, so the screen
                        // stays open and no result is set.
                        if (data != null) {
                            String promptString = null;
                            // The toast wording follows the request type; every type other than
                            // collect is reported as an update.
                            if (operationType == DataRequestor.REQUEST_GET_TREASURE_COLLECT) {
                                promptString = getString(R.string.collect_success);
                            } else {
                                promptString = getString(R.string.update_success);
                            }
                            Utils.showToastInfo(MyPictureDetailActivity.this,
                                    promptString);
                            setResult(5);
                            finish();
                        }
                    }

                    @Override
                    public void error(String errorMessage) {
                        dialog.cancel();
                        Utils.showToastInfo(MyPictureDetailActivity.this,
                                errorMessage);
                    }
                });
    }

    /**
     * 删除宝物
     */
    private void deleteBitmap() {
        // Asks for confirmation first; only the positive "delete" button sends the delete request,
        // and cancel runs an empty listener.
        Utils.getDialog(this,
                getString(R.string.delete), getString(R.string.dialog_cancel),
                getString(R.string.dialog_title),
                getString(R.string.delete_message),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItemByIid();
                    }

                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).show();
    }
}
