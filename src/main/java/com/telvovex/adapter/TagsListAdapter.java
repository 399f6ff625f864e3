/*
 * Shows every tag from a space-separated string as a toggle row and keeps the selected ones in
 * tagList. The selection starts from the currently assigned tags, and each tap on a row's switch
 * adds or removes that tag and updates its check mark at once. Callers read tagList to get the
 * chosen tags.
 */
package com.telvovex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvovex.vask.activity.R;

import java.util.ArrayList;
import java.util.List;

public class TagsListAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext=null;
	private String[] mTags=null;
	private String[] mCurrentTags=null;

	/**
	 * Selected tags: first the initial ones in their order, then taps append at the end.
	 */
	public List<String> tagList=new ArrayList<String>();

	public TagsListAdapter(Context context,String allTags,String currentTags){
		this.mContext=context;
		if(allTags!=null){
			// Splits on single spaces, so "a b c" gives three tags and two adjacent spaces give an
			// empty tag.
			mTags=allTags.split("\\ ");
		}
		if(currentTags!=null){
			mCurrentTags=currentTags.split("\\ ");
			for(int i=0;i<mCurrentTags.length;i++){
				tagList.add(mCurrentTags[i]);
			}
		}
	}

	@Override
	public int getCount() {
		return mTags.length;
	}

	@Override
	public Object getItem(int position) {
		return mTags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.tags_item, null);
		    holder.tagTextView=(TextView)convertView.findViewById(R.id.tag_textView);
		    holder.tagLayoutView=convertView.findViewById(R.id.tag_switchLayout);
		    holder.tagImageView=(ImageView)convertView.findViewById(R.id.tag_Switch);
		    holder.lineView=convertView.findViewById(R.id.line_domain);
		    convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Written on every bind so a recycled row's click maps to the tag it now shows.
		holder.position=position;
		holder.tagLayoutView.setTag(holder);
		holder.tagLayoutView.setOnClickListener(this);
		holder.tagTextView.setText(mTags[position]);
		// The check mark is set from tagList on every bind because a recycled view still shows the
		// previous row's state.
		if(tagList.contains(mTags[position])){
			holder.tagImageView.setBackgroundResource(R.drawable.right_wite_bg_2x);
		}else{
			holder.tagImageView.setBackgroundDrawable(null);
		}
		// Only the last row hides its divider.
		if(position==mTags.length-1){
			holder.lineView.setVisibility(View.GONE);
		}else{
			holder.lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public boolean isExistsTags(String[] currentTags,String tag){
		try {
			for(int i=0;i<currentTags.length;i++){
				if(mCurrentTags[i].equals(tag)){
					return true;
				}
			}
			return false;
		} catch (Exception e) {
		    return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_switchLayout:
			ViewHolder holder=(ViewHolder)v.getTag();
			if(tagList.contains(mTags[holder.position])){
				holder.tagImageView.setBackgroundDrawable(null);
				// Removes only the first occurrence of the tag.
				tagList.remove(tagList.indexOf(mTags[holder.position]));
			}else{
				holder.tagImageView.setBackgroundResource(R.drawable.right_wite_bg_2x);
				tagList.add(mTags[holder.position]);
			}
			break;
        default:
		    break;
		}
	}

	class ViewHolder{
		private TextView tagTextView;
		private View tagLayoutView;
		private ImageView tagImageView;
		private View lineView;
		private int position;

	}

}
