/*
 * Shows the device contacts with a letter index and shares a question or answer with the contacts
 * the user picks. Setup reads intent extras, builds the list adapter and adds two floating letter
 * TextViews to the WindowManager: one is driven by the letter index and one by list scrolling.
 * Confirm either opens a prompt dialog or, when the stored user id matches the current user,
 * shares at once. A share posts the selected mobile ids, and each returned receiver then gets an
 * SMS with %url% replaced by its own link. Both floating views must go through clearView before
 * finish; onPause only hides them.
 */
package com.telvovex.vask.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.telvovex.adapter.AskContactsAdapter;
import com.telvovex.adapter.ContactManager;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.SendQuestionBySms;
import com.telvovex.data.entity.ContactDetail;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.view.ContactLetterListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人界面
 */
public class ContactActivity extends Activity implements OnClickListener {

   /**
    * Runnable given to the letter list in associateDialog together with mHitCharHandler; running
    * it calls removeWindow.
    */
   private RemoveWindow mRemoveWindow = new RemoveWindow();
   private LayoutInflater mInflate;
   /** 联系人列表页面*/
   AskContactsAdapter mContactAdapter;
   /** 字母列表*/
   private ContactLetterListView mContactLetterListView;
   /** 联系人详细信息列表*/
   private ListView mContactListView;
   /** 联系人数量*/
   private TextView mContactCount;
   /** 提示字母*/
   private TextView mDialogLetterText;
   /** 相同字母的联系人*/
   private TextView mDialogContactText;
   /** 设置提示字母或者联系人的View*/
   private WindowManager.LayoutParams lp;
   /** 添加listView的View*/
   private WindowManager mWindowManager;

   /**
    * Created while the activity is constructed, so it binds to the main looper; it posts the
    * letter overlay's addView and is also handed to the letter list.
    */
   private Handler mHitCharHandler = new Handler();

   private View mContactBackBtn;

   private View mContactConfrimBtn;

   /**
    * Title height from the "VOTETITLEHEIGHT" extra, 0 when missing; it is subtracted from mHeight
    * before the adapter sizes its text.
    */
   private int mTitleHeight;

   /**
    * Full display height in pixels, taken from Display.getHeight in findViews.
    */
   private int mHeight;

   /**
    * Prompt type id; it is the only case the preference save/read switches and the dialog's OK
    * button act on.
    */
   public static final int SHARE_CONTACT_TYPE = 1;
   public static final int CONTACT_FORWORD = 108;
   public static final String CONTACT_PARAM = "CONTACT_PARAM";
   public static final String IS_SHARE_QUESTION_AND_ANSWER = "SHARE_QUESTION_AND_ANSWER";
   public static final String SHARE_QUESTION_AND_ANSWER_ID = "SHARE_QUESTION_AND_ANSWER_ID";
   /**
    * Name of the private SharedPreferences file that holds the prompt choice.
    */
   public static final String SHARE_CONTACT_PROMPT = "SHARE_CONTACT_PROMPT";
   /**
    * Key for the user id saved when the dialog's checkbox was ticked; a match with the current
    * user lets confirm skip the dialog.
    */
   public static final String SHARE_CONTACT_USER_ID = "SHARE_CONTACT_USER_ID";

   /**
    * Id of the item being shared; getLongExtra defaults to 0, so a missing extra becomes 0, not
    * null.
    */
   private Long mShareQuestionOrAidAnswerId = null;
   public Display mDisplay;
   private Dialog contactDialog = null;
   private Dialog shareDialog = null;
   /**
    * True when an answer is shared: it picks the "aid" key and REQUEST_ANSWER_SHARE; otherwise
    * "qid" and REQUEST_QUESTION_SHARE.
    */
   private boolean isAnswerOrQuestion = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.contacts_view);
      MobclickAgent.onError(this);
      initComponents();
   }

   /**
    * The order matters: initListener uses views found in findViews, and contactListOnScorll,
    * reached from initContactViewsAndAdapters, needs mWindowManager and lp from initListener.
    */
   private void initComponents() {
      findViews();
      initListener();
      initContactViewsAndAdapters();
   }

   private void findViews() {
      mDisplay = getWindowManager().getDefaultDisplay();
      mHeight = mDisplay.getHeight();
      mTitleHeight = getIntent().getIntExtra("VOTETITLEHEIGHT", 0);
      mShareQuestionOrAidAnswerId = getIntent().getLongExtra(SHARE_QUESTION_AND_ANSWER_ID, 0);
      isAnswerOrQuestion = getIntent().getBooleanExtra(IS_SHARE_QUESTION_AND_ANSWER, false);
      mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mContactListView = (ListView) findViewById(R.id.vote_contactsListView);
      mContactLetterListView = (ContactLetterListView) findViewById(R.id.vote_contact_list_letter);
      mContactCount = (TextView) findViewById(R.id.vote_contact_countView);
      // Inflated with no parent and not part of the layout; it is later attached to the
      // WindowManager as a floating overlay.
      mDialogLetterText = (TextView) mInflate.inflate(R.layout.list_position, null);
      mContactBackBtn = findViewById(R.id.vote_contact_leftBtnLayout);
      mContactConfrimBtn = findViewById(R.id.vote_contact_rightBtnLayout);
   }

   /**
    * 初始化监听器
    */
   private void initListener() {
      mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      //设置字母列表的透明度
      mContactLetterListView.getBackground().setAlpha(50);
      mDialogLetterText.setVisibility(View.INVISIBLE);
      // Wrap-content overlay that is neither focusable nor touchable, so touches pass through to
      // the list below; translucent pixel format.
      lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT);
      // The addView is posted, so it runs on the main looper after this call returns rather than
      // right away.
      mHitCharHandler.post(new Runnable() {
         @Override
         public void run() {
            mWindowManager.addView(mDialogLetterText, lp);
         }
      });
      mContactLetterListView.associateDialog(mDialogLetterText, mHitCharHandler, mRemoveWindow);
      mContactBackBtn.setOnClickListener(this);
      mContactConfrimBtn.setOnClickListener(this);
   }

   /**
    * The letter list is hidden while the adapter is built with the list, letter list, count view
    * and display, then shown again.
    */
   private void initContactViewsAndAdapters() {
      mContactListView.setVisibility(View.VISIBLE);
      mContactLetterListView.setVisibility(View.GONE);
      mContactAdapter = new AskContactsAdapter(this, mContactListView, mContactLetterListView, mContactCount, mDisplay);
      mContactLetterListView.setVisibility(View.VISIBLE);
      mContactLetterListView.associateDetailListView(mContactListView);
      // Text is sized to the space below the title; for example, an 800 px display with a 96 px
      // title passes 704.
      mContactAdapter.adjustTextSize(mHeight - mTitleHeight, mDisplay);
      contactListOnScorll();
   }

   /**
    * 联系人列表滚动事件
    */
   public void contactListOnScorll() {
      // Second overlay, sharing lp with the letter overlay but added at once, not posted; it shows
      // the adapter's current letter while the list scrolls.
      mDialogContactText = (TextView) mInflate.inflate(R.layout.list_position, null);
      mDialogContactText.setVisibility(View.INVISIBLE);
      mWindowManager.addView(mDialogContactText, lp);
      mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            int firstVisblePosition = view.getFirstVisiblePosition();
            int lastVisiblePosition = view.getLastVisiblePosition();
            // Idle hides the overlay; any other state shows it with the adapter's current
            // character.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
               Log.d("a", "scrolling stopped...");
               mDialogContactText.setVisibility(View.GONE);
            }
            else {
               mDialogContactText.setVisibility(View.VISIBLE);
               mDialogContactText.setText(mContactAdapter.getChar());
            }
            // At the top or bottom of the list the overlay is hidden whatever the scroll state;
            // with 50 items and item 49 visible, it is hidden.
            if (firstVisblePosition == 0 || lastVisiblePosition == view.getCount() - 1) {
               mDialogContactText.setVisibility(View.GONE);
            }
         }

         // The text is refreshed on every scroll callback, even while the overlay is hidden.
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mDialogContactText.setText(mContactAdapter.getChar());
         }
      });
   }

   /**
    * Acts only while the letter list reports itself showing: it clears that flag, resets the
    * background alpha to 50 of 255 and hides both overlays. It is called from onPause, clearView
    * and RemoveWindow.
    */
   private void removeWindow() {
      if (mContactLetterListView.isShowing()) {
         mContactLetterListView.setShowing(false);
         //设置背景透明度
         mContactLetterListView.getBackground().setAlpha(50);
         mDialogLetterText.setVisibility(View.INVISIBLE);
         mDialogContactText.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * onPreExecute runs on the UI thread, showing a loading dialog and rebuilding the list views;
    * doInBackground returns null, and onPostExecute dismisses the dialog.
    */
   class GetContactTask extends AsyncTask<Object, Void, String> {
      @Override
      protected String doInBackground(Object... params) {
         return null;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         contactDialog = Utils.ShowDialog(ContactActivity.this, getString(R.string.loading_contact));
         initContactViewsAndAdapters();
      }

      @Override
      protected void onPostExecute(String result) {
         super.onPostExecute(result);
         if (contactDialog != null) {
            contactDialog.dismiss();
         }
      }
   }

   @Override
   public void onClick(View v) {
      // Only the back and confirm layouts are registered with this listener.
      switch (v.getId()) {
         case R.id.vote_contact_leftBtnLayout:
            // The overlays belong to the WindowManager, not the layout, so they are removed before
            // the screen finishes.
            clearView();
            finish();
            break;

         case R.id.vote_contact_rightBtnLayout:
            if (mContactAdapter != null) {
               // Selection count taken straight from the adapter's selected set.
               int selectContactCount = mContactAdapter.mSelectedSet.size();
               // With nothing selected, only a toast is shown. With a selection, the current
               // user's id stored skips the prompt and shares at once.
               if (selectContactCount > 0) {
                  // The stored id comes back trimmed; any mismatch with Utils.getUserUID opens the
                  // confirm dialog, while equality shares, removes the overlays and finishes.
                  if (selectContactDisplayMessageUserId(SHARE_CONTACT_TYPE).trim() == null
                        || !selectContactDisplayMessageUserId(SHARE_CONTACT_TYPE).equals(Utils.getUserUID(this))) {
                     ShowSelectContactDialog(getString(R.string.ask_select_contact_share_message),
                           getString(R.string.dialog_ok), getString(R.string.dialog_cancel), SHARE_CONTACT_TYPE);
                  }
                  else {
                     shareContactFriend();
                     clearView();
                     finish();
                  }
               }
               else {
                  Utils.showToastInfo(this, R.string.choice_contact);
               }
            }
            break;
      }
   }

   /**
    * Builds the request body: "qid" or "aid" mapped to the item id, and "phone_contacts" mapped to
    * the adapter's selected mobile ids string.
    */
   private void shareContactFriend() {
      Map<String, Object> params = new HashMap<String, Object>();
      String selectMobileIds = mContactAdapter.getSelectedMobileIds();
      String key = "qid";
      if (isAnswerOrQuestion) {
         key = "aid";
      }
      params.put(key, mShareQuestionOrAidAnswerId);
      params.put("phone_contacts", selectMobileIds);
      shareQuestionToContact(params);
   }

   /**
    * Hides the overlays when the screen leaves the foreground; they stay attached until clearView.
    */
   @Override
   protected void onPause() {
      MobclickAgent.onPause(this);
      super.onPause();
      removeWindow();
   }

   @Override
   protected void onDestroy() {
      // The screen closes right after a share starts: its progress dialog goes with the screen,
      // and the dismiss in the share's callback then does nothing.
      if (shareDialog != null) {
         shareDialog.dismiss();
      }
      super.onDestroy();
   }

   /**
    * Detaches both overlays; WindowManager.removeView throws IllegalArgumentException for a view
    * that is not attached, so each overlay must have been added first. removeWindow then resets
    * the letter list's state.
    */
   private void clearView() {
      mWindowManager.removeView(mDialogLetterText);
      mWindowManager.removeView(mDialogContactText);
      removeWindow();
   }

   /**
    * Lets code outside this class trigger removeWindow through a posted or run Runnable.
    */
   public final class RemoveWindow implements Runnable {
      public void run() {
         removeWindow();
      }
   }

   /**
    * Null params are ignored. The progress dialog is stored in shareDialog so onDestroy can
    * dismiss it, and it is also captured locally for the callback.
    */
   private void shareQuestionToContact(Map<String, Object> params) {
      if (params != null) {
         int requestType = DataRequestor.REQUEST_QUESTION_SHARE;
         if (isAnswerOrQuestion) {
            requestType = DataRequestor.REQUEST_ANSWER_SHARE;
         }
         final Dialog dialog = shareDialog = Utils.ShowDialog(this, getString(R.string.commiting));
         DataRequestor.getInstance(this).getPostResponse(requestType, params, new AsyncDataCallback() {

            @Override
            public void execute(Object obj) {
               // A null result skips the toast, the SMS and the reset, but the dialog is still
               // dismissed below.
               if (obj != null) {
                  QuestionInfoData questionInfoData = (QuestionInfoData) obj;
                  Utils.showToastInfo(ContactActivity.this, R.string.send_success);
                  String newQuestionSms_text = questionInfoData.sms_text;
                  SendQuestionBySms[] newQuestionsms_receiver = questionInfoData.sms_receiver;
                  if (newQuestionSms_text != null && newQuestionsms_receiver != null) {
                     // Each receiver's mobile id is mapped to a contact, and unknown ids are
                     // skipped; text "see %url%" with url "u" sends "see u".
                     for (int i = 0; i < newQuestionsms_receiver.length; i++) {
                        SendQuestionBySms sendQuestionBySms = newQuestionsms_receiver[i];
                        String mobile_id = sendQuestionBySms.getMobile_id();
                        ContactDetail contactDetail = ContactManager.getInstance(ContactActivity.this)
                              .mobileIdToContactDetail(mobile_id);
                        if (contactDetail != null) {
                           String phoneNumber = contactDetail.phone;
                           String smsText = newQuestionSms_text.replace("%url%", sendQuestionBySms.getUrl());
                           Utils.sendSms(phoneNumber, smsText, ContactActivity.this);
                        }
                     }
                  }
                  // After a successful share the selection is saved, cleared and redrawn, and the
                  // list returns to the top.
                  if (mContactAdapter != null) {
                     mContactAdapter.saveSelectedContactInfo();
                     mContactAdapter.mSelectedSet.clear();
                     mContactAdapter.notifyDataSetChanged();
                     mContactListView.setSelection(0);
                  }
               }
               dialog.dismiss();
            }

            @Override
            public void error(String error) {
               dialog.dismiss();
               Utils.showToastInfo(ContactActivity.this, error);
            }
         });
      }
   }

   /**
    * Builds the prompt dialog, shows it and returns it.
    */
   private Dialog ShowSelectContactDialog(String promptText, String dialogConfirm, String dialogCancel,
         final int typeId) {
      final Dialog dialog = GetContactDialog(promptText, dialogConfirm, dialogCancel, typeId);
      dialog.show();
      return dialog;
   }

   /**
    * Custom dialog built from its own layout; an empty prompt keeps the layout's default message.
    */
   private Dialog GetContactDialog(String promptText, String dialogConfirm, String dialogCancel, final int typeId) {
      final Dialog dialog = new Dialog(ContactActivity.this, R.style.dialog);
      View view = LayoutInflater.from(ContactActivity.this).inflate(R.layout.ask_select_contact_dialog_view, null);
      if (!TextUtils.isEmpty(promptText)) {
         ((TextView) view.findViewById(R.id.ask_select_prompt_message)).setText(promptText);
      }
      View contact_select_choice_layout = view.findViewById(R.id.contact_select_choice_layout);
      Button btOkButton = (Button) view.findViewById(R.id.ask_contact_select_ok);
      Button btCancelButton = (Button) view.findViewById(R.id.ask_contact_select_cancel);
      btOkButton.setText(dialogConfirm);
      btCancelButton.setText(dialogCancel);
      final CheckBox contact_select_choice = (CheckBox) view.findViewById(R.id.contact_select_choice);

      // Tapping the whole row toggles the checkbox and swaps its drawable by hand, so the icon
      // matches the checked state.
      contact_select_choice_layout.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            if (contact_select_choice.isChecked()) {
               contact_select_choice.setChecked(false);
               contact_select_choice.setButtonDrawable(R.drawable.icon_black_checkbox_2x);
            }
            else {
               contact_select_choice.setChecked(true);
               contact_select_choice.setButtonDrawable(R.drawable.icon_black_checkbox_select_2x);
            }
         }
      });
      btOkButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            // A ticked box saves the current user id so later confirms skip this dialog; then the
            // share is sent. The dialog, the overlays and the screen close for any typeId.
            if (typeId == SHARE_CONTACT_TYPE) {
               if (contact_select_choice.isChecked()) {
                  saveSelectPromptUserId(SHARE_CONTACT_TYPE);
               }
               shareContactFriend();
            }
            dialog.cancel();
            clearView();
            finish();
         }

      });
      // Cancel only closes the dialog; the selection and the screen stay as they are.
      btCancelButton.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.cancel();
         }
      });
      dialog.setContentView(view);
      dialog.getWindow().setBackgroundDrawableResource(R.drawable.progress_dialog_bg);
      return dialog;
   }

   /**
    * commit writes synchronously; typeIds other than the share type write nothing.
    */
   private void saveSelectPromptUserId(int typeId) {
      SharedPreferences sharedPreferences = getSharedPreferences(SHARE_CONTACT_PROMPT, MODE_PRIVATE);
      switch (typeId) {
         case SHARE_CONTACT_TYPE:
            sharedPreferences.edit().putString(SHARE_CONTACT_USER_ID, Utils.getUserUID(ContactActivity.this)).commit();
            break;
         default:
            break;
      }
   }

   /**
    * Returns the trimmed stored id, or "" for an unknown type or a missing entry.
    */
   private String selectContactDisplayMessageUserId(int typeId) {
      SharedPreferences sharedPreferences = getSharedPreferences(SHARE_CONTACT_PROMPT, MODE_PRIVATE);
      String userIdString = "";
      switch (typeId) {
         case SHARE_CONTACT_TYPE:
            userIdString = sharedPreferences.getString(SHARE_CONTACT_USER_ID, "").trim();
            break;
         default:
            break;
      }
      return userIdString;
   }
}
