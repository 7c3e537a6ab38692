/*
 * Shows template thumbnails in one of two modes chosen by type. In mode 0 each row is an integer
 * key whose image comes from TemplateAsyncImageLoader, and the price label is hidden. In mode 1
 * each row is a Template whose sample image URL is loaded through AQuery, with its price shown.
 * clear() frees both image caches. clearPreset() recycles the placeholder and nulls the lists, so
 * setData must be called before the adapter is drawn again.
 */
package com.elnetro.peng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elnetro.peng.R;
import com.elnetro.peng.data.Template;
import com.elnetro.peng.util.PengUtils;

import java.text.DecimalFormat;
import java.util.List;

public class TemplateAdapter extends BaseAdapter {

	private List<Integer> keys;
	private List<Template> templates;
	private int type = 0;  //0 预加载模板 1 自定义模板
	private LayoutInflater inflater;
	private TemplateAsyncImageLoader imageLoader;
	private Context context;
	private AQuery aq;
	private Bitmap preset;

	/**
	 * Shared formatter with two decimal places and no leading zero, so 0.5 formats as ".50".
	 */
	private static DecimalFormat df = new DecimalFormat("#.00");

	/**
	 * Stores the given lists by reference and does not call notifyDataSetChanged.
	 */
	public void setData(List<Integer> keys,List<Template> templates,int type){
		this.keys = keys;
		this.type = type;
		this.templates = templates;
	}

	public TemplateAdapter(AQuery aq,Context context,LayoutInflater inflater,List<Integer> keys,List<Template> templates,int type){
		this.context = context;
		this.inflater = inflater;
		this.keys = keys;
		this.type = type;
		this.templates = templates;
		this.imageLoader = new TemplateAsyncImageLoader(context.getApplicationContext());
		this.aq = aq;

		// Placeholder bitmap that AQuery shows while a mode 1 image loads.
		preset = PengUtils.getBitmapByResource(context,R.drawable.default_sample);
	}

	@Override
	public int getCount() {
		int size = 0;
		// Any type other than 0 or 1 gives zero rows.
		switch(type){
		case 0:
			size = keys.size();
			break;
		case 1:
			size = templates.size();
			break;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.template_item, null);
			holderView.image = (ImageView) convertView.findViewById(R.id.image);
			holderView.oper = (TextView) convertView.findViewById(R.id.oper);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// An effectively final copy for the callback below, since holderView is assigned in two
		// places.
		HolderView view = holderView;
		switch(type){
		case 0:
			int key = keys.get(position);
			// Records which key the row now shows, for the callback to compare against.
			holderView.key = key;

			// The callback keeps this holder; a row recycled for another key before loading ends
			// is left to that key's own callback.
			imageLoader.loadData(key, new TemplateAsyncImageLoader.DataCallback(){

				@Override
				public void callback(Bitmap bitmap) {
					if(view.key!=key){
						return;
					}
					if(bitmap!=null){
						view.image.setImageBitmap(bitmap);
					}else{
						view.image.setImageResource(R.drawable.default_sample);
					}
				}
			});
			
			holderView.oper.setVisibility(View.GONE);
			break;
		case 1:
			holderView.oper.setVisibility(View.VISIBLE);
			Template template = templates.get(position);
			
			// Points the shared AQuery at this row's view before the image request.
			AQuery rowAq = aq.recycle(convertView); 
			
			// Memory cache on, file cache off, target width 0, default_sample on failure and
			// preset while loading; clear() looks up the same URL with width 0.
			rowAq.id(holderView.image).image(template.getSimageurl(),true, false, 0,R.drawable.default_sample, preset, 0);
				
			// Prices below 1 get a "0" placed before the formatted value, so 0.5 shows "￥0.50" and
			// 12 shows "￥12.00"; zero or negative prices show the free label.
			if(template.getPrice()>0){
				if(template.getPrice()<1){
					holderView.oper.setText("￥0"+df.format(template.getPrice()));
				}else{
					holderView.oper.setText("￥"+df.format(template.getPrice()));
				}
				holderView.oper.setTextColor(Color.rgb(251, 226, 37));
			}else{
				holderView.oper.setText("免费模板");
				holderView.oper.setTextColor(Color.WHITE);
			}
			break;
		}
		return convertView;
	}

	class HolderView {
		ImageView image;
		TextView oper;
		int key;
	}

	/**
	 * Recycles the loader's cached bitmaps, then each mode 1 sample that AQuery still holds in
	 * memory, then empties AQuery's bitmap cache; the loader builds a new map on its next
	 * loadData.
	 */
	public void clear(){
		imageLoader.recycled();

		if(templates!=null){
			int size = templates.size();
			for(int i=0;i<size;i++){
				Template template = templates.get(i);
				if(!TextUtils.isEmpty(template.getSimageurl())){
					Bitmap bitmap = BitmapAjaxCallback.getMemoryCached(template.getSimageurl(), 0);
					if(bitmap!=null && !bitmap.isRecycled()){
						bitmap.recycle();
					}
				}
			}
		}
		BitmapAjaxCallback.clearCache();
	}

	public void clearPreset(){
		if(preset!=null && !preset.isRecycled()){
			preset.recycle();
		}
		preset = null;
		
		// The lists are the caller's own, so clearing them here empties the caller's lists too.
		if(keys!=null){
			keys.clear();
		}
		keys = null;
		
		if(templates!=null){
			templates.clear();
		}
		templates = null;
	}
}
