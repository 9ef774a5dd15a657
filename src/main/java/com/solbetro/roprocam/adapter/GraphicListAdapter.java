/*
 * Shows a list of GraphicItem rows, each with its description text and a checkbox image filled
 * when the item is selected.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

public class GraphicListAdapter extends BaseAdapter{

	LayoutInflater inflater;
	List<GraphicItem> list ;
	
	public GraphicListAdapter(Context context,List<GraphicItem> list){
		this.inflater =  LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getCount() {
		
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position itself, not the GraphicItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no rows are recycled.
		convertView = inflater.inflate(R.layout.graphic_level_line, null);
		
		GraphicItem dev = this.list.get(position);
		
		TextView tv = (TextView)convertView.findViewById(R.id.dev_line_text);
		ImageView img = (ImageView)convertView.findViewById(R.id.dev_choice_cb);
		tv.setText(dev.getNameDescription());
		if(dev.isSelect()){
			img.setImageResource(R.mipmap.comm_img_checkbox_full);
		}else{
			img.setImageResource(R.mipmap.comm_img_checkbox_empty_gray);
		}

		
		return convertView;
	}

}
