/*
 * Turns touches on a vertical strip of index letters into jumps in an associated detail list.
 * dispatchTouchEvent maps the touch height to one of the adapter's letters and shows that letter
 * in the dialog text. It then selects the first detail row for the letter through the adapter's
 * letter-to-position map, and on lift it schedules a removal runnable through the handler.
 * associateDetailListView and one associateDialog overload must be called before any touch, and
 * the adapter must be an AskContactsAdapter.LetterListItemAdapter.
 */
package com.telvovex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.adapter.AskContactsAdapter;
import com.telvovex.vask.activity.ContactActivity;
import com.telvovex.vask.activity.MainAskActivity;

import java.util.HashMap;

public class ContactLetterListView extends ListView {

	/**
	 * Index of the last letter jumped to; it starts at 0, so a move over the first letter before
	 * any jump is ignored.
	 */
	private int mPos = 0;
	private String mNameFC;
	private ListView mDetailListView;
	private TextView mDialogText;
	private int mY;
	private Handler mHandler;
	private boolean mShowing;
	private MainAskActivity.RemoveWindow mRemoveWindow;
	private ContactActivity.RemoveWindow mRemoveWindow2;
	/**
	 * Picks which of the two removal runnables a lift schedules; it is set by whichever
	 * associateDialog overload ran last.
	 */
	private boolean mIsShareContact = false;

	public ContactLetterListView(Context context) {
		super(context);
	}

	public ContactLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void associateDetailListView(ListView detaiListView) {
		mDetailListView = detaiListView;
	}

	public void associateDialog(TextView dialog, Handler handler,
			MainAskActivity.RemoveWindow removeWindow) {
		mDialogText = dialog;
		mHandler = handler;
		mRemoveWindow = removeWindow;
		mIsShareContact = false;
	}
	
	public void associateDialog(TextView dialog, Handler handler,
			ContactActivity.RemoveWindow removeWindow) {
		mDialogText = dialog;
		mHandler = handler;
		mRemoveWindow2 = removeWindow;
		mIsShareContact = true;
	}

	/**
	 * 设置现在是否出于显示名字的状态的变量，
	 * 比如我们先触摸好友列表字母时跳转到一个列表项，
	 * 之后如果在这个字母与其他字母之间滑动也要跳转名字 的列表项，
	 * 不用每一次都先出现空白的dialog
	 *
	 * @param b
	 */
	public void setShowing(boolean b) {
		mShowing = b;
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Handles every touch itself and never calls the ListView implementation, so the strip neither
	 * scrolls nor clicks; it returns false only when the adapter has no letters.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		AskContactsAdapter.LetterListItemAdapter adapter = (AskContactsAdapter.LetterListItemAdapter) getAdapter();
		HashMap<String, Integer> nameFC2PosMap = adapter.getNameFC2PosMap();
		String[] contactLetter = adapter.getContactLetter();
		if (contactLetter != null) {
			int y = (int) ev.getY();
			mY = y;
			int height = getHeight();
			if (mY >= height) {
				mY = height - 1;
			}
			if (mY < 0) {
				mY = 0;
			}
			// Example: with height 520 and 26 letters, a touch at y 100 gives 100 * 26 / 520 = 5;
			// the clamping above keeps pos within 0 to length - 1.
			int pos = (mY * contactLetter.length / height);
			// This runs before the same-letter check, so a lift on the current letter still
			// schedules the removal, and removing earlier posts first leaves only one pending.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				getBackground().setAlpha(50);
				if (mIsShareContact) {
					mHandler.removeCallbacks(mRemoveWindow2);
					mHandler.postDelayed(mRemoveWindow2, 500);
				} else {
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.postDelayed(mRemoveWindow, 500);
				}
			}
			// A touch going down always jumps; only a move or lift on the same letter returns here.
			if (pos == mPos && ev.getAction() != MotionEvent.ACTION_DOWN) {
				return true;
			}
			mPos = pos;
			mNameFC = contactLetter[pos];
			if (!mShowing) {
				mShowing = true;
				getBackground().setAlpha(200);
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setText(mNameFC);
			// 这个while循环与下面的if判断，
			// 就是为了搞定好友名字字母列表里虽然没有但是好友列表里却有数据的情况，
			// 比如我们点击了C，当C字母与底边之间还有一段空白
			// 但是好友名却已经有H开头的，这时我们不对这段空白区域做任何响应
			// 比如D，但是一旦滑过了HIJK.，到达L的空间，则出现HIJK的显示，这就和很多的手机拨号器一样
			while (!nameFC2PosMap.keySet().contains(mNameFC)
					&& pos < contactLetter.length - 1) {
				pos++;
				mNameFC = contactLetter[pos];
			}
			// 因为选定字母后，pos的位置根据字母列表的长度比例来定，所以会出现选定字母后，没有数据的情况，则循环往下找，直到双方位置都有数据
			if (pos < contactLetter.length
					&& nameFC2PosMap.keySet().contains(mNameFC)) {
				// 采用mListView.setSelection(int pos)而不用mListView.smoothScrollToPosition(int
				// pos)
				// 因为单击字母时，MotionEvent集合为MotionEvent.ACTION_DOWN
				// ->MotionEvent.ACTION_UP，是一个“点击”事件，故smoothScrollToPosition方法不好使
				mDetailListView.setSelection(0 + nameFC2PosMap.get(mNameFC));
			}
			ret = true;
		}
		return ret;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
