/*
 * Feeds a settings-style list whose labels come from a string-array resource, one row per entry,
 * with a view holder kept on each recycled row.
 */
package com.telvovex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvovex.common.Utils;
import com.telvovex.vask.activity.R;

public class UserListAdapter extends BaseAdapter {
	private Context mContext=null;
	private String[] userTypeList=null;
	public UserListAdapter(Context context){
		this.mContext=context;
		userTypeList=context.getResources().getStringArray(R.array.me_setting_list);
	}
	@Override
	public int getCount() {
		return userTypeList.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows have no item objects or ids, so callers work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(mContext,R.layout.me_list_item, null);
			holder.userTextView=(TextView) convertView.findViewById(R.id.user_list_name);
			holder.userParentView=convertView.findViewById(R.id.user_list_parent);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// For a user who isn't verified, the row at position 1 is hidden and every other row is
		// shown. For a verified user, visibility is left as the inflated or recycled view has it.
		if(!Utils.getUserIsVerified(mContext)){
			if(position==1){
				holder.userParentView.setVisibility(View.GONE);
			}else{
				holder.userParentView.setVisibility(View.VISIBLE);
			}
		}
		
		holder.userTextView.setText(userTypeList[position]);
		return convertView;
	}

	
	class ViewHolder{
		private TextView userTextView;
		private View userParentView;
	}
}
