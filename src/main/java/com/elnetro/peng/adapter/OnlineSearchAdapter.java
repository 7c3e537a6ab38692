/*
 * Lists contacts from an online search and lets the user request a card exchange with each one, or
 * call or text them. Each bind looks up the contact's uuid in the local database. A friend gets
 * phone and SMS buttons, a contact with a logged exchange request gets a sent-state button, and
 * anyone else gets the exchange button. Confirming an exchange posts a request with myHandler as
 * the callback. On success myHandler saves an ExchangeRequestLog for the target and calls
 * notifyDataSetChanged, so later binds keep the sent state. The progressDialog field links the
 * click that shows the dialog to the handler that dismisses it.
 */
package com.elnetro.peng.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.elnetro.peng.R;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ExchangeRequestLog;
import com.elnetro.peng.data.PostExchangeRequestRecord;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.MessageHandlerWhat;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.util.GroupActionUtils;
import com.elnetro.peng.util.PengUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineSearchAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	private List<Contact> list;
	
	private AQuery listAq;
	private Bitmap placeholder;
	
	/**
	 * Holds only the dialog of the most recent request, which is the one myHandler dismisses.
	 */
	private ProgressDialog progressDialog;
	
	public OnlineSearchAdapter(Context context, LayoutInflater inflater,
			List<Contact> list, Handler handler, AQuery listAq) {
		this.inflater = inflater;
		this.context = context;
		this.list = list;
		this.handler = handler;
		this.listAq = listAq;
		
		// Decoded once and shared by every row as the image shown while an avatar downloads.
		placeholder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.card_detail_user_default_icon);
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// 根据自定义的Item布局加载布局

			convertView = inflater.inflate(R.layout.online_search_item, null);

			viewHolder.image = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.company = (TextView) convertView.findViewById(R.id.company);
			viewHolder.position = (TextView) convertView.findViewById(R.id.position);
			viewHolder.exchange = (Button) convertView.findViewById(R.id.exchange_btn);
			viewHolder.phone = (ImageView) convertView.findViewById(R.id.phone_btn);
			viewHolder.sms = (ImageView) convertView.findViewById(R.id.sms_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Contact contact = list.get(position);
		final ViewHolder holder = viewHolder;  
		// The friend lookup comes first, so a friend never shows the exchange button even when a
		// request log also exists.
		Contact myFriendContact = ContactManager.getInstance().getDBhelper().getContactByUuid(contact.getUuid(), false);
		
		if (myFriendContact != null) {
			holder.exchange.setVisibility(View.GONE);
			holder.phone.setVisibility(View.VISIBLE);
			holder.sms.setVisibility(View.VISIBLE);
		} else {
			ExchangeRequestLog exchangeRequestLog = ContactManager.getInstance().getDBhelper().getExchangeReuestLogByUuid(contact.getUuid());
			// Each branch sets the text, background and visibility of all three controls, because
			// a recycled row may come from a contact in another state.
			if (exchangeRequestLog != null) {
				holder.exchange.setText("请求已发");
				holder.exchange.setBackgroundResource(R.drawable.online_btn_focus);
				holder.exchange.setVisibility(View.VISIBLE);
				holder.phone.setVisibility(View.GONE);
				holder.sms.setVisibility(View.GONE);
			} else {
				holder.exchange.setText("交换名片");
				holder.exchange.setBackgroundResource(R.drawable.online_btn);
				holder.exchange.setVisibility(View.VISIBLE);
				holder.phone.setVisibility(View.GONE);
				holder.sms.setVisibility(View.GONE);
			}
		}
		
		AQuery aq = listAq.recycle(convertView);
		if (TextUtils.isEmpty(contact.getAvatarurl())) {
			aq.id(holder.image)
					.image(R.drawable.card_detail_user_default_icon);
		} else {
			aq.id(holder.image)
					.image(contact.getAvatarurl(), true, true, 0,
							R.drawable.card_detail_user_default_icon,
							placeholder, -2);
		}
		holder.name.setText(contact.getDisplayName());
		holder.position.setText(contact.getPosition());
		holder.company.setText(contact.getDefaultCompany());
		
		holder.exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The log is checked again at click time, so a contact whose request is already
				// logged gets no dialog.
				ExchangeRequestLog exchangeRequestLog = ContactManager.getInstance().getDBhelper().getExchangeReuestLogByUuid(contact.getUuid());
				if (exchangeRequestLog == null) {
					new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("您确定要请求交换名片吗？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The button shows the sent state before the server replies. On
								// failure no log is saved, so a later bind redraws it as the
								// exchange button.
								holder.exchange.setText("请求已发");
								holder.exchange.setBackgroundResource(R.drawable.online_btn_focus);
								progressDialog = new ProgressDialog(context);
						        progressDialog.setMessage("正在请求交换名片");
						        progressDialog.setCancelable(false);
						        progressDialog.show();
						        List<String> tmpList = new ArrayList<String>();
						        tmpList.add(contact.getUuid());
						        Contact myContact = ContactManager.getInstance().getMyCard();
						        // The user's own card is the sender, with an empty reftype and its
						        // own name and uuid as the ref fields. The target list holds only
						        // this contact's uuid.
						        myContact.setReftype("");
						        myContact.setRefname(myContact.getDisplayName());
						        myContact.setRefuuid(myContact.getUuid());
						        CardPostUtils.doPostExchangeRequestRecord(myHandler, myContact, "request", tmpList);
							}
						}).show();
				}
			}
		});
		
		holder.phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String[] ListItem = new String[3];
				ListItem[0] = "拨打固定电话";
				ListItem[1] = "拨打手机电话";
				ListItem[2] = "取消";
				new AlertDialog.Builder(context)
						.setTitle("请选择电话")
						.setItems(ListItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										// Indices 0 and 1 pass unchanged to callSystemActivity, in
										// the order of the two labels. Index 2 only closes the
										// dialog.
										switch (which) {
										case 0:
										case 1:
											GroupActionUtils.callSystemActivity(context,handler,contact,which);
											break;
										case 2:
											break;
										}
									}
								}).show();
			}
		});
		
		holder.sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The SMS button passes 2 in the slot that the phone menu fills with 0 or 1.
				GroupActionUtils.callSystemActivity(context,handler,contact,2);
			}
		});

		return convertView;
	}
	
	class ViewHolder {

		ImageView image;
		ImageView phone;
		ImageView sms;
		TextView name;
		TextView position;
		TextView company;
		Button exchange;
	}
	
	/**
	 * Bound to the main looper, so dismissing the dialog, saving the log and refreshing the list
	 * all run on the UI thread.
	 */
	private Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MessageHandlerWhat.WHAT_DO_EXCHANGE_CARD_BACK:
					progressDialog.dismiss();
					PostExchangeRequestRecord record = (PostExchangeRequestRecord) msg.obj;
					
					ExchangeRequestLog exchangeRequestLog = new ExchangeRequestLog();
					// Only the first target uuid is logged, which matches the one-element list
					// built in the confirm handler.
					exchangeRequestLog.setUuid(record.getTargetuuid().get(0));
					ContactManager.getInstance().getDBhelper().saveExchangeReuestLog(exchangeRequestLog);
					
					notifyDataSetChanged();
					PengUtils.show(context, "已发送名片交换请求，等待对方验证");
					break;
				// Any other message code counts as failure and shows a failure message after
				// dismissing the dialog.
				default:
					progressDialog.dismiss();
					PengUtils.show(context, "请求交换失败");
					break;
			}
		}
	};
}
