/*
 * Binds a list of notice entities to rows that show each notice's title, creation time and creator
 * name. Rows are inflated once and then reused, with a ViewCache tag holding their text views.
 */
package com.dorrenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrenex.entity.NoticeEntity;
import com.dorrenex.mobileoa.R;

import java.util.List;

public class NoticeAdapter extends BaseAdapter{
	private Context context;
	private List<NoticeEntity> datas;
	
	
	public NoticeAdapter(Context context,List<NoticeEntity> datas) {
		this.context=context;
		this.datas=datas;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list is replaced or reordered.
		return position;
	}

	/**
	 * Binds by position into datas. A recycled convertView already carries its ViewCache, so only
	 * the three texts are reset.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cellCache = null;
		NoticeEntity entity=datas.get(position);
		
		if (convertView == null ) {
			cellCache=new ViewCache();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_notice_list, null);
			
			cellCache.tvTitle=(TextView)convertView.findViewById(R.id.tvTitle);
			cellCache.tvSendTime=(TextView)convertView.findViewById(R.id.tvSendTime);
			cellCache.tvSendPerson=(TextView)convertView.findViewById(R.id.tvSendPerson);
			convertView.setTag(cellCache);
		}else{
			cellCache=(ViewCache)convertView.getTag();
		}
		cellCache.tvTitle.setText(entity.getDocTitle());
		cellCache.tvSendTime.setText(entity.getDocCreateTime());
		cellCache.tvSendPerson.setText(entity.getDocCreateUserName());

		return convertView;
	}
	
	public List<NoticeEntity> getDatas() {
		return datas;
	}
	/**
	 * Swaps the backing list without notifying the list view; the caller must call
	 * notifyDataSetChanged for the rows to refresh.
	 */
	public void setDatas(List<NoticeEntity> datas) {
		this.datas = datas;
	}
	static final class ViewCache {
		public TextView tvTitle;
		public TextView tvSendTime;
		public TextView tvSendPerson;
   }
	
	 
}
