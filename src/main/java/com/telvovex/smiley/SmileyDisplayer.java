/*
 * A FrameLayout with a grid of every smiley from SmileyParser.getSmileys. switchDisplay binds an
 * EditText and a listener and toggles visibility. A tap on the grid replaces the target's
 * selection with the smiley rendered as an image and then reports the position. Showing and
 * dismissing notify the current listener.
 */
package com.telvovex.smiley;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvovex.vask.activity.R;

/**
 * The smiley panel (layout smiley_displayer, inflated from a ViewStub). It starts hidden; a tap on
 * a smiley inserts it into the target at the cursor.
 */
public class SmileyDisplayer extends FrameLayout {

	public interface SmileyDisplayerListener {
		void onClickItem(int position);

		void smileyDisplayerDismissCallback();

		void smileyDisplayerShowCallback();
	}

	private EditText mTarget;
	private SmileyDisplayerListener mListener;

	public SmileyDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Hidden from the moment it is inflated, so the first switchDisplay shows it.
		setVisibility(GONE);
		// The same map the parser uses, so grid positions follow its key order.
		final SparseIntArray smileys = SmileyParser.getSmileys();
		GridView grid = (GridView) findViewById(R.id.expressionGridview);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return smileys.size();
			}

			public Object getItem(int position) {
				// The item is the character code, not the drawable id.
				return smileys.keyAt(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when no recycled view is passed in; a reused cell just gets its
				// image swapped.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.smiley_itemview, parent, false);
				}
				((ImageView) convertView.findViewById(R.id.smiley_itemImageView)).setImageResource(smileys.valueAt(position));
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mTarget == null) {
					return;
				}
				// Takes the lower and higher ends of the selection, because the selection can run
				// backwards, and clamps them to 0. A reversed selection of 5..2 becomes 2..5, and
				// a selection of -1 means inserting at the start.
				int start = Math.max(Math.min(mTarget.getSelectionStart(), mTarget.getSelectionEnd()), 0);
				int end = Math.max(Math.max(mTarget.getSelectionStart(), mTarget.getSelectionEnd()), 0);
				// The character is passed through parseContent, so it appears in the field as an
				// image.
				mTarget.getText().replace(start, end, SmileyParser.getInstance().parseContent(getContext(),
						String.valueOf((char) smileys.keyAt(position))));
				if (mListener != null) {
					mListener.onClickItem(position);
				}
			}
		});
	}

	/** Shows the panel for target, or hides it when it is showing. */
	public void switchDisplay(EditText target, SmileyDisplayerListener listener) {
		mTarget = target;
		mListener = listener;
		if (isShowing()) {
			dismiss();
		} else {
			setVisibility(VISIBLE);
			if (listener != null) {
				listener.smileyDisplayerShowCallback();
			}
		}
	}

	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Calls the listener even if the panel was already hidden.
	 */
	public void dismiss() {
		setVisibility(GONE);
		if (mListener != null) {
			mListener.smileyDisplayerDismissCallback();
		}
	}
}
