/*
 * Shows a lecture's questions in two tabs, all and untreated, and carries a reply bar for posting
 * a new question with text, smileys and an optional picture. onCreate reads the intent extras
 * first, because findViews and the list views depend on them: an ended-class flag, and a question
 * whose qid becomes activityId. Each tab's ExpertListView is built on first use and then swapped
 * in and out of one container. refreshId records the tab on show, and refreshPage uses it to
 * reload only that list. A cropped picture comes back through onActivityResult into askHelper, and
 * buildAddQuestionParameter reads it from there when the question is posted.
 */
package com.telvovex.vask.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.common.AskHelper;
import com.telvovex.common.BitmapFactoryHelper;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.smiley.SmileyDisplayer;
import com.telvovex.smiley.SmileyParser;
import com.telvovex.view.ExpertListView;
import com.telvovex.view.SizeChangingLinearLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Besides clicks, receives resize events of the root layout and show/dismiss callbacks from the
 * smiley panel.
 */
public class LectureQuestionListActivity extends BaseActivity implements SmileyDisplayer.SmileyDisplayerListener,
        SizeChangingLinearLayout.ResizeListener {

    private TextView mAllTab;
    private TextView mUntreatedTab;
    private LinearLayout mContainerLayout;

    /**
     * Built lazily by showView, and kept afterwards so that a tab's loaded data survives switching
     * away and back.
     */
    private ExpertListView mAllView;
    private ExpertListView mUntreatedView;

    private EditText mReplyContentEdit;
    private View mSend;
    private View mExpressionButton;
    private ImageView mAddItemImageView;
    private ViewStub mSmileyViewStub;
    
    /** 判断 结束课堂引导 */
    private TextView mCloseReplyPrompt;
    private View mCloseInputConversation;
    
    /** 回复框整体布局 */
    private View mRepleyLayout;
	/** 判断是否已经结束课堂 */
    private boolean mIsHasEndClassRoom;
    /**
     * qid of the question passed as "DATA". It stays 0 when that extra is absent, and the 0 is
     * still given to the list views and sent as event_id.
     */
    private long activityId;

	private SmileyDisplayer mSmileyDisplayer;
    /** 刷新按钮 */
    private View mRefreshBtn;
    
    /**
     * Sent to the crop screen as "needClean". It is true only for the first pick after the screen
     * opens or after a successful post (see askSuccessRecycle).
     */
    private boolean mFirstLoaded = true;
    /**
     * A result arriving with this request code makes the current tab reload.
     */
    private final int REQUEST_CODE = 13;
    /**
     * Tab last shown, set by showTabView. refreshPage uses it to pick which adapter to refresh.
     */
    private int refreshId = 0;
    
    /**得到被提问问题详细信息*/
    public static final String OBATIN_QUESTION_FLAG = "obatin_question_flag";

	private QuestionInfoData mCurrentQuestionInfo = null;

	/**判断是否开启课堂界面Activity标志*/
	public static final String START_CONVERSATIONACTIVITY_FLAG = "open_conversation_activity_flag";
	
    /**
     * Holds the chosen question picture and an optional picture URL, shared by onActivityResult,
     * buildAddQuestionParameter, askSuccessRecycle and onDestroy.
     */
    private AskHelper askHelper;
    
	private Intent intent = null;
    /**全部标签**/
    public final static int ALLLIST = 0;
    /**未处理标签**/
    public final static int UNTREATEDLIST = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lecture_question_list);
        MobclickAgent.onError(this);
        // 问题父类对象初始化资源
        askHelper = new AskHelper();
        // With no URL, buildAddQuestionParameter sends the picture bytes instead.
        askHelper.questionImage_url = null;
        // Must be read before initComponents, since findViews uses it to replace the input bar
        // with the ended-class prompt.
        mIsHasEndClassRoom = getIntent().getBooleanExtra("VERIFIED_LECTURE", false);
        mCurrentQuestionInfo = (QuestionInfoData) getIntent().getSerializableExtra("DATA");
        if (mCurrentQuestionInfo != null) {
            activityId = mCurrentQuestionInfo.qid;
        }
        initComponents();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Either list may never have been built if its tab was never opened, hence the null
    	// checks.
    	if (mAllView != null) {
    		mAllView.recycleBitmap();
    	}
    	if (mUntreatedView != null) {
    		mUntreatedView.recycleBitmap();
    	}
    	mContainerLayout.removeAllViews();
		if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
			mItemBitmap.recycle();
			mItemBitmap = null;
		}
        askHelper.clearData();
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 判断如果是提问页面返回时刷新
    	if (requestCode == REQUEST_CODE) {
    		refreshPage();
    	}
    	// This branch is chosen by result code, not request code, so the crop screen started with
    	// 555 lands here. The "finalImage" extra is a file path; the bitmap read from it goes
    	// through ImageZoomHelper and is read back resized.
    	if (resultCode == ImageCropActivity.IMAGE_ZOOM_RESULTCODE && data != null) {
			Bitmap bitmap = null;
    		File file = new File(data.getExtras().getString("finalImage"));
			bitmap = Utils.readBmpFromFile(file);
			ImageZoomHelper.getInstance().setResizeBmp(bitmap);
    	    if (ImageZoomHelper.getInstance().hasBitmap()) {
    	    	// 取出缩放后的图片
    	    	bitmap = ImageZoomHelper.getInstance().getResizeBmp();
    	    	// The old picture is cleared from the view, and any earlier askHelper picture is
    	    	// recycled before the new one is stored, so only one question picture is held at a
    	    	// time.
    	    	if (bitmap != null && !bitmap.isRecycled()) {
    	    		// 回收前一张图片
    	    		mAddItemImageView.setBackgroundDrawable(null);
    	    		ImageUtils.recycleImageViewBitmap(mAddItemImageView);
    	    		mAddItemImageView.setImageBitmap(bitmap);
    	    		if (askHelper.getAskQuestionImage() != null) {
	    	    		if (!askHelper.getAskQuestionImage().isRecycled()) {
	    	    			BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(askHelper.getAskQuestionImage());
	    	    		}
    	    			askHelper.setQuestionImage(null);
    	    		}
    	    		askHelper.setQuestionImage(bitmap);
    	    	}
    	    }
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Any value other than ALLLIST is treated as the untreated tab.
	 */
	private void showTabView(int type) {
		if (type == ALLLIST) {
			refreshId = ALLLIST;
			mAllTab.setTextColor(getResources().getColor(R.color.name_color));
			mUntreatedTab.setTextColor(getResources().getColor(R.color.color_white));
			mAllTab.setBackgroundResource(R.drawable.bg_tab_on_l_2x);
			mUntreatedTab.setBackgroundDrawable(null);
		} else {
			refreshId = UNTREATEDLIST;
			mAllTab.setTextColor(getResources().getColor(R.color.color_white));
			mUntreatedTab.setTextColor(getResources().getColor(R.color.name_color));
			mAllTab.setBackgroundDrawable(null);
			mUntreatedTab.setBackgroundResource(R.drawable.bg_tab_on_r_2x);
		}
	}
    
    /**
     * findViews must run first because setListener and showView use the views it looks up.
     */
    private void initComponents() {
		findViews();
		setListener();
		showView(ALLLIST);
    }
    
	/**
	 * Both tabs use the same request type and differ only by the tab constant and activityId.
	 * showView sets refreshId and builds the matching view in the same call. Unknown types do
	 * nothing.
	 */
	private void showView(int type) {
		switch (type) {
		case ALLLIST: {
			MobclickAgent.onEvent(LectureQuestionListActivity.this, "Expert", "all");
			showTabView(ALLLIST);
			if (mAllView == null) {
				mAllView = new ExpertListView(this, this, DataRequestor.REQUEST_GET_ACTIVITY_QUESTIONS, ALLLIST, activityId);
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mAllView);
		}
			break;
		case UNTREATEDLIST: {
			MobclickAgent.onEvent(LectureQuestionListActivity.this, "Expert", "untreated");
			showTabView(UNTREATEDLIST);
			if (mUntreatedView == null) {
				mUntreatedView = new ExpertListView(this, this, DataRequestor.REQUEST_GET_ACTIVITY_QUESTIONS, UNTREATEDLIST, activityId);
			}
			mContainerLayout.removeAllViews();
			mContainerLayout.addView(mUntreatedView);
		}
			break;
		default:
			break;
		}
	}

    private void findViews() {
        mContainerLayout = (LinearLayout) findViewById(R.id.expert_container);
        mAllTab = (TextView) findViewById(R.id.expert_allTab);
        mUntreatedTab = (TextView) findViewById(R.id.expert_untreatedTab);
        
        mRepleyLayout = findViewById(R.id.conversation_replyLayout);
        mCloseInputConversation = findViewById(R.id.close_input_conversation);
		mCloseReplyPrompt = ((TextView) findViewById(R.id.conversation_closeBottomPrompt));
		mSend = findViewById(R.id.conversation_send);
		mExpressionButton = findViewById(R.id.conversation_expressionButton);
		mAddItemImageView = (ImageView) findViewById(R.id.conversation_item_view);
		mSmileyViewStub = (ViewStub) findViewById(R.id.conversation_smileyViewStub);
		mReplyContentEdit = (EditText) findViewById(R.id.conversation_replyEdit);
		mRefreshBtn = findViewById(R.id.expert_refreshBtn);
        
		if (mIsHasEndClassRoom) {
			// 课堂已经结束
			mCloseInputConversation.setVisibility(View.GONE);
			mCloseReplyPrompt.setVisibility(View.VISIBLE);
			mCloseReplyPrompt.setText(getString(R.string.classroom_end ));
		}
		// The reply layout is hidden entirely when the question belongs to the current user.
		if (mCurrentQuestionInfo != null && mCurrentQuestionInfo.isMyQuestion(this)) {
			mRepleyLayout.setVisibility(View.GONE);
		}
    }
    
    private void setListener() {
        mAllTab.setOnClickListener(this);
        mUntreatedTab.setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
        mExpressionButton.setOnClickListener(this);
        mAddItemImageView.setOnClickListener(this);
        mSend.setOnClickListener(this);
		// 判断回车键
		mReplyContentEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Returning true consumes Enter, so it never inserts a line break into the reply.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					handled = true;
				}
				return handled;
			}
		});
		mReplyContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// 限制输入框中的字数
				int wordLimit = 100;
				String editStr = s.toString();
				int endWordCount = Utils.getWordCount(s.toString());
				if (endWordCount > wordLimit) {
					try {
						String newStr = Utils.getSubStringForLimit(editStr, wordLimit);
						s.replace(0, s.length(), SmileyParser.getInstance().parseContent(LectureQuestionListActivity.this, newStr));
					} catch (Exception e) {
					}
				}
			}
		});
    }
    
    /**
     * Reloads only the visible tab's adapter. Both the send callback and the refresh button come
     * through here.
     */
    private void refreshPage() {
    	switch (refreshId) {
		case ALLLIST:
			mAllView.mQuestionListAdapter.refresh();
			break;
		case UNTREATEDLIST:
			mUntreatedView.mQuestionListAdapter.refresh();
			break;
		default: break;
		}
    }

	@Override
	public void onClickItem(int index) {
	}

	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A drop in height, such as the soft keyboard opening, closes the smiley panel. The
        // dismissal is posted so it runs after this resize callback returns.
        if (oldh > h && mSmileyDisplayer != null) {  
            new Handler().post(new Runnable() {
                @Override
                public void run() {
            	    mSmileyDisplayer.dismiss();
                }    
            });  
        }  
    }

	@Override
	public void smileyDisplayerDismissCallback() {
		// Swaps the button between a smiley icon (panel closed) and a keyboard icon (panel open).
		mExpressionButton.setBackgroundResource(R.drawable.icon_happy_1_2x);
	}

	@Override
	public void smileyDisplayerShowCallback() {
		mExpressionButton.setBackgroundResource(R.drawable.icon_jianp_1_2x);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
		// Back first closes an open smiley panel and is consumed; only otherwise does it reach the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (mSmileyDisplayer != null && mSmileyDisplayer.isShowing())) {
			mSmileyDisplayer.dismiss();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
    }

    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.conversation_send:
		    MobclickAgent.onEvent(this, "Expert", "send");
	        // Only the length is checked, so whitespace-only text is still posted.
	        if (mReplyContentEdit.getText().toString().length() > 0) {
	            addAsk();
	        } else {
	            Utils.showToastInfo(this, R.string.no_content_prompt);
	        }
			break;
		case R.id.conversation_expressionButton:
			if (mSmileyDisplayer == null) {
				// A ViewStub can be inflated only once, so the inflated panel is kept in the field
				// and reused.
				mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
			}
			mSmileyDisplayer.switchDisplay(mReplyContentEdit, this);
			// After the toggle, the keyboard is hidden if the panel is now showing; otherwise the
			// keyboard is toggled back.
			if (mSmileyDisplayer.isShowing()) {
				/** 隐藏软键盘 */
				Utils.hideSoftInput(this);
			} else {
				Utils.toggleSoftInput(this);
			}
			break;
		case R.id.conversation_item_view: {
			intent = new Intent(this, AskImageCropActivity.class);
			intent.putExtra("needClean", mFirstLoaded);
			mFirstLoaded = false;
			// Request code 555 is not checked on return; the crop result is recognised by its
			// result code instead.
			startActivityForResult(intent, 555);
		}
			break;
		case R.id.expert_refreshBtn:
			refreshPage();
			break;
		case R.id.expert_allTab:
            MobclickAgent.onEvent(LectureQuestionListActivity.this, "Expert", "all");
            try {
            	// If the view was never built, showView builds and shows it, and this break leaves
            	// the switch. Otherwise the existing view is re-attached.
            	if (mAllView == null) {
            		showView(ALLLIST);
            		break;
            	}
            	showTabView(ALLLIST);
            	mContainerLayout.removeAllViews();
            	mContainerLayout.addView(mAllView);
            } catch (Exception e) {
            	e.printStackTrace();
            }
			break;
		case R.id.expert_untreatedTab:
            MobclickAgent.onEvent(LectureQuestionListActivity.this, "Expert", "untreated");
            try {
            	if (mUntreatedView == null) {
            		showView(UNTREATEDLIST);
            		break;
            	}
            	showTabView(UNTREATEDLIST);
            	mContainerLayout.removeAllViews();
            	mContainerLayout.addView(mUntreatedView);
            } catch (Exception e) {
            	e.printStackTrace();
            }
			break;
		default:
			break;
		}
    }
    
    /**
     * 构建请求提问参数
     */
    private Map<String, Object> buildAddQuestionParameter() {
        // cid is always "1". Text and event_id are sent as strings.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", "1");
        params.put("text", String.valueOf(mReplyContentEdit.getText().toString()));
        params.put("event_id", String.valueOf(activityId));
        // 图片
        if (TextUtils.isEmpty(askHelper.questionImage_url)) {
            final byte[] picture = ImageUtils.bitmapToBytes(askHelper.getAskQuestionImage(), 80);
            if (picture != null) {
                params.put("photo_size", String.valueOf(picture.length));
                params.put("photo", picture);
            }
        } else {
            params.put("photo", askHelper.questionImage_url);
        }
        return params;
    }
    
    private void askSuccessRecycle() {
    	// Restores the empty form after a post: placeholder icon, empty text, released bitmaps,
    	// and needClean on the next pick.
    	mFirstLoaded = true;
        mReplyContentEdit.setText("");
    	mAddItemImageView.setBackgroundResource(R.drawable.icon_123_2x);
        mAddItemImageView.setImageBitmap(null);
		if (mItemBitmap != null && !mItemBitmap.isRecycled()) {
			mItemBitmap.recycle();
			mItemBitmap = null;
		}
        askHelper.clearData();
    }
    
    private void addAsk() {
    	// The progress dialog is closed in both callbacks. On a non-null reply, the smiley panel
    	// is closed, the current tab is reloaded and the form is reset. An error shows the error
    	// code as a toast.
    	final Dialog answerDialog = Utils.ShowDialog(this, getString(R.string.commiting));
        DataRequestor.getInstance(this).getPostResponse(DataRequestor.REQUEST_GET_QUESTION_ADD, buildAddQuestionParameter(), new AsyncDataCallback() {
            @Override
            public void execute(Object data) {
                if (data != null) {
                    Utils.showToastInfo(LectureQuestionListActivity.this, R.string.ask_success);
        	        answerDialog.dismiss();
                    dismissSmileyDisplayer();
                    refreshPage();
                    askSuccessRecycle();
                }
            }
            @Override
            public void error(String errorCode) {
            	if (answerDialog != null) {
            		answerDialog.dismiss();
            	}
            	Utils.showToastInfo(LectureQuestionListActivity.this, errorCode);
            }
        });
    }
	
    private void dismissSmileyDisplayer() {
		// The stub is inflated if needed, so dismiss always has a panel to act on; it reuses the
		// same field as the expression button.
		if (mSmileyDisplayer == null) {
			mSmileyDisplayer = (SmileyDisplayer) mSmileyViewStub.inflate();
		}
		mSmileyDisplayer.dismiss();
    }
}
