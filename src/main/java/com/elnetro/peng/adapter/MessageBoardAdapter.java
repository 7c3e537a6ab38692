/*
 * Shows message-board entries as chat-style rows that alternate two layouts: even positions use
 * the left-item layout and odd ones the right-item layout. addSeparatorItem records the even
 * indices that getItemViewType consults. getViewTypeCount reports two types, so each recycled view
 * reaches getView from the matching layout. getView binds avatar, name, comment and date through
 * the shared AQuery, sizes the comment view from measured text widths, and attaches a long-press
 * copy menu.
 */
package com.elnetro.peng.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.R;
import com.elnetro.peng.data.MessageBoard;
import com.elnetro.peng.util.CommonUtils;
import com.elnetro.peng.util.ImageUtil;

import java.util.List;
import java.util.TreeSet;

public class MessageBoardAdapter extends BaseAdapter {

	private List<MessageBoard> comments;
	private LayoutInflater inflater;
	private Context context;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	/**
	 * Positions drawn with the left layout. Entries are only ever added, so marks left from an
	 * earlier list stay in place.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	private AQuery listAq;
	private Bitmap placeholder;

	public MessageBoardAdapter(Context context, LayoutInflater inflater,
			List<MessageBoard> comments, AQuery listAq) {
		this.inflater = inflater;
		this.context = context;
		this.comments = comments;
		addSeparatorItem();
		this.listAq = listAq;
		placeholder = ImageUtil.getImage(context,
				R.drawable.card_detail_user_default_icon);
	}

	public void setMessageList(List<MessageBoard> list) {
		comments = list;
		addSeparatorItem();
	}

	/**
	 * Marks every even index (0, 2, 4...) of the current list. It runs from the constructor and
	 * from setMessageList, so rows of a longer list alternate as well.
	 */
	public void addSeparatorItem() {
		for (int i = 0; i < comments.size(); i++) {
			if (i % TYPE_MAX_COUNT == 0) {
				mSeparatorsSet.add(i);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Positions in the set map to TYPE_ITEM (left layout) and all others to TYPE_SEPARATOR
		// (right layout); for example, position 3 is never added and gets the right layout.
		return mSeparatorsSet.contains(position) ? TYPE_ITEM : TYPE_SEPARATOR;
	}

	@Override
	public int getViewTypeCount() {
		// With two types the list keeps separate recycle pools, so the ViewHolder in a reused
		// view's tag always fits this position's layout.
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return comments.size();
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
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);
		LogUtil.logD("BanditTest", "getView " + position + " " + convertView
				+ " type = " + type);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 根据自定义的Item布局加载布局
			switch(type){
			case TYPE_ITEM:
				convertView = inflater.inflate(R.layout.message_board_left_item, null);
				break;
			case TYPE_SEPARATOR:
				convertView = inflater.inflate(R.layout.message_board_right_item, null);
				break;
			}

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.comment = (TextView) convertView
					.findViewById(R.id.comment);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MessageBoard message = comments.get(position);
		AQuery aq = listAq.recycle(convertView);
		// A failure while setting the avatar is logged and swallowed, so the name, comment and
		// date are still bound.
		try {
			if (TextUtils.isEmpty(message.getAvatarurl())) {
				aq.id(viewHolder.image)
						.image(R.drawable.card_detail_user_default_icon);
			} else {
				aq.id(viewHolder.image)
						.image(message.getAvatarurl(), true, true, 0,
								R.drawable.card_detail_user_default_icon,
								placeholder, -3);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logD("BanditTest", "getAvatarurl  Exception");

		}

		aq.id(viewHolder.name).text(message.getName());

		final String comment = message.getComment();
		int commentWidth = CommonUtils.getStrWidth(comment, 15);
		int dateWidth = CommonUtils.getStrWidth(message.getCreateddate(), 12);

		// A comment narrower than its date is widened to the date's width, so widths 40 and 90
		// give 90. Otherwise the width is the screen width in dip minus 125.
		if (commentWidth < dateWidth) {
			aq.id(viewHolder.comment).width(dateWidth).text(comment);
		} else {
			// SCREEN_WIDTH must already be stored as an Integer in the application's value store,
			// because it is cast to Integer here.
			int w = CommonUtils.px2dip(context,
					(Integer) PengApplication.getInstance().getValueByKey(
							"SCREEN_WIDTH")) - 125;
			LogUtil.print("w:" + w);
			aq.id(viewHolder.comment).width(w).text(comment);
		}

		// The listener is replaced on every bind, so the captured comment always belongs to the
		// row now shown.
		viewHolder.comment.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {

				final String[] ListItem = new String[2];
				ListItem[0] = "复制文本";
				ListItem[1] = "取消";
				
				new AlertDialog.Builder(context)
				.setTitle("选项")
				.setItems(ListItem,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Only the first item copies the comment. The second item just
								// closes the dialog, which cancel has already done.
								if (which == 0) {
									ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
									cm.setText(comment);
								}
							}
						}).show();

				return true;
			}
		});
		aq.id(viewHolder.time).text(message.getCreateddate());

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView comment;
		TextView time;
	}
}
