/*
 * Feeds the home menu list from three parallel arrays of icons, titles and intros, one row per
 * icon. Row 0 is handled apart from the others: for a verified user it carries a badge with a
 * new-comment count fetched asynchronously through DataRequestor, and for an unverified user its
 * views are hidden. A tap on a row hides that badge if it is row 0 and passes the position to
 * MainHomeActivity.goActivity.
 */
package com.telvovex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.common.Utils;
import com.telvovex.data.response.QuestionsResponseData;
import com.telvovex.http.AsyncDataCallback;
import com.telvovex.http.DataRequestor;
import com.telvovex.vask.activity.MainHomeActivity;
import com.telvovex.vask.activity.R;

public class MainPageAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Drives getCount; titles and intros must be at least as long, or getView indexes past their
	 * ends.
	 */
	private int[] imageIds;
	private String[] itemTitle;
	private String[] itemIntro;
	private Context mContext;
	private MainHomeActivity mHomeActivity;
	
	public MainPageAdapter(MainHomeActivity homeActicity,Context context,int[] imageIds,String[] itemTitle,String[] itemIntro){
		this.mHomeActivity=homeActicity;
		this.mContext=context;
		this.imageIds=imageIds;
		this.itemTitle=itemTitle;
		this.itemIntro=itemIntro;
	}
	
	public int getCount() {
		return imageIds.length;
	}

	public Object getItem(int position) {
		return imageIds[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled, and the holder kept as the view tag means findViewById runs once per
		// inflated row.
		ViewHolder holder = null;
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView=View.inflate(mContext, R.layout.main_list_item, null);
			holder.partentView=convertView.findViewById(R.id.home_parent_view);
			holder.moveView=convertView.findViewById(R.id.move_view);
			holder.itemImage=(ImageView)convertView.findViewById(R.id.item_image);
			holder.itemTitle=(TextView)convertView.findViewById(R.id.item_title);
			holder.itemIntro=(TextView)convertView.findViewById(R.id.item_intro);
			holder.verifiedCommentCountTextView=(TextView)convertView.findViewById(R.id.verified_commentCount);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Reset on every bind because a recycled row may still be hidden from showing row 0 to an
		// unverified user.
		holder.partentView.setVisibility(View.VISIBLE);
		holder.moveView.setVisibility(View.VISIBLE);
		holder.itemImage.setImageResource(imageIds[position]);
		holder.itemTitle.setText(itemTitle[position]);
		holder.itemIntro.setText(itemIntro[position]);
		
		// Verified users see the badge only on row 0; for unverified users row 0 is collapsed and
		// the badge is hidden everywhere.
		if(Utils.getUserIsVerified(mContext)){
			if(position==0){
				showVerifiedCommentCount(holder.verifiedCommentCountTextView);
			}else{
				holder.verifiedCommentCountTextView.setVisibility(View.GONE);
			}
		}else{
			holder.verifiedCommentCountTextView.setVisibility(View.GONE);
			if(position==0){
			    holder.partentView.setVisibility(View.GONE);
			    holder.moveView.setVisibility(View.GONE);
			}
		}
		// Stored on the holder so onClick learns the tapped row from the clicked view's tag.
		holder.currentPosition=position;
		holder.partentView.setTag(holder);
		holder.partentView.setOnClickListener(this);
		
		return convertView;
	}
	
	private void showVerifiedCommentCount(TextView textView){
		// Without a user id no request is sent, and the badge keeps its previous visibility.
		if(Utils.getUserUID(mContext)!=null){
			getVerifiedCommentCount(textView);
		}
	}
	
	private void getVerifiedCommentCount(final TextView textView){
		// The count arrives through the callback; the error branch is empty, so on failure the
		// badge stays as it was.
		DataRequestor.getInstance(mContext).getJsonObject(DataRequestor.REQUEST_GET_VERIFIED_NEW_COMMENT_COUNT, null, new AsyncDataCallback() {
			@Override
			public void execute(Object data) {
				if(data!=null){
					// The payload is cast directly, so this request type must deliver
					// QuestionsResponseData.
					QuestionsResponseData questionsResponseData=(QuestionsResponseData)data;
					showVerifidCommentView(textView,questionsResponseData.new_count);
				}
			}
			
			@Override
			public void error(String description) {
				
			}
		});
	}
	
	private void showVerifidCommentView(TextView textView,int count){
		// Example: 150 shows "N", 42 shows "42", and 0 or less hides the badge.
		if(count>0){
		    textView.setVisibility(View.VISIBLE);
		    if(count>99){
		    	textView.setText("N");
		    }else{
		    	textView.setText(String.valueOf(count));
		    }
		}else{
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_parent_view:
			ViewHolder holder=(ViewHolder)v.getTag();
			// Hiding the badge affects only this view; the next bind of row 0 fetches the count
			// again.
			if(holder.currentPosition==0){
				holder.verifiedCommentCountTextView.setVisibility(View.GONE);
			}
			mHomeActivity.goActivity(holder.currentPosition);
			break;
		default:
			break;
		}
	}

	
	
	class ViewHolder{
		private View partentView;
		private View moveView;
		private ImageView itemImage;
		private TextView itemTitle;
		private TextView itemIntro;
		private TextView verifiedCommentCountTextView;
		private int currentPosition=0;
	}
}
