/*
 * Searches the user's stored cards locally as text is typed, and can switch to an online search
 * that runs through an async task. On creation a background thread waits for the database-loaded
 * flag, copies the friend list and posts code 1, so the grid adapters are built on the main thread
 * in callBack. The one Handler is the hub: it is passed to the adapters, the group dialog and the
 * async task, and it switches on message codes for local setup, starting the online search, group
 * creation, online results and failure. Typing refilters the local adapter and swaps the online
 * panel back out for the local one. The screen closes with an upward slide animation.
 */
package com.elnetro.peng.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnetro.peng.LogUtil;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.BasicCardSearchAdapter;
import com.elnetro.peng.adapter.BasicGroupCardSearchAdapter;
import com.elnetro.peng.adapter.OnlineSearchAdapter;
import com.elnetro.peng.android.newactivity.FriendCardActivity;
import com.elnetro.peng.android.newactivity.GroupCardActivity;
import com.elnetro.peng.data.BasicContact;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.SearchCardRecord;
import com.elnetro.peng.data.UILocate;
import com.elnetro.peng.http.MessageHandlerWhat;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.task.SearchCardRecordAsyncTask;
import com.elnetro.peng.util.GroupActionUtils;
import com.elnetro.peng.util.PengUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Local results and online results live in two sibling layouts (localUI and onlineUI), and exactly
 * one of them is shown at a time.
 */
public class CardSearchActivity extends BaseActivity {
	private EditText searchInputEdit;
	private GridView cardSearchGrid,groupCardSearchGrid;
	private BasicCardSearchAdapter cardSearchAdapter;
	private BasicGroupCardSearchAdapter companyCardSearchAdapter;
	private TextView cardSearchBottomTips;
	/**
	 * Filled on the loader thread in initSearchData and read on the main thread in callBack; an
	 * empty list is used when the manager returns null or nothing.
	 */
	private List<BasicContact> friendList;
	private static final int DELTE_CONTACT_REQUESTCODE = 1;
	private BasicContact selectContact;
	private boolean isClickAble = false;
	//是否需要显示第三方名片
	private boolean isNeedOtherCard = false;
	private List<CompanyCard> groupList;
	private String companyUUID;
	
	private ListView searchList;
	private OnlineSearchAdapter adapter;
	/**
	 * Online search results; the same list object is handed to OnlineSearchAdapter, so clearing it
	 * also empties what the current adapter shows.
	 */
	private List<Contact> list;
	
	private TextView errorMessage;
	private ProgressBar progressBar;
	private ScrollView scrollView;
	
	/**
	 * Last typed query, kept so online search, the not-found message and onResume can reuse it.
	 */
	private String searchText;
	private ImageView progressImage;
	private GridView gridView;
	private ImageView mingpianzu;
	
	private Map<UILocate,List<Contact>> map;
	private List<UILocate> groupNames;
	
	private RelativeLayout localUI;
	private RelativeLayout onlineUI;
    
    private LinearLayout progressBarLayout;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        companyUUID = getIntent().getStringExtra("companyUUID");
        setContentView(R.layout.card_search_layout);
        
        // The online panel starts hidden; handler code 100 is what brings it up.
        onlineUI = (RelativeLayout)findViewById(R.id.onlineui);
        onlineUI.setVisibility(View.GONE);
        
        localUI  = (RelativeLayout)findViewById(R.id.localui);
        
        progressBarLayout = (LinearLayout)findViewById(R.id.progressBarLayout);
        errorMessage = (TextView)findViewById(R.id.error_message);
	    searchList = (ListView)findViewById(R.id.listView);
	    
	    // The online progress layout may be missing from the layout, so every use checks it for
	    // null except in getSearchGroupList.
	    if(progressBarLayout!=null){
	    	progressBarLayout.setVisibility(View.GONE);
	    }
	    
        searchList.setAdapter(null);
        
        cardSearchGrid = aq.id(R.id.card_search_grid_view2).getGridView();
        groupCardSearchGrid = aq.id(R.id.card_search_grid_view).getGridView();
        mingpianzu = aq.id(R.id.mingpianzu).getImageView();
        
        cardSearchBottomTips = aq.id(R.id.card_search_bottom_tips).getTextView();   
        searchInputEdit = (EditText) findViewById(R.id.search_menu_input);
        searchInputEdit.setText("");
        searchInputEdit.addTextChangedListener(textWatcher);
        Drawable searchIcon = getResources().getDrawable(R.drawable.seach);
        searchInputEdit.setCompoundDrawablesWithIntrinsicBounds(searchIcon,  null,  null,  null) ;
        
        aq.id(R.id.close).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.hideSoftInputFromWindow(searchInputEdit.getWindowToken(),0);
				finish();
				overridePendingTransition(R.anim.default_anim,R.anim.out_to_up);
			}
		});
        
        progressBar = aq.id(R.id.progressBar).getProgressBar();
        gridView = aq.id(R.id.gridView).getGridView();
        scrollView = (ScrollView)aq.id(R.id.scrollView).getView();
        
        // The spinner stays up until callBack swaps it for the scroll view once local data is
        // ready.
        progressBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        
        initSearchData();
        
        //用户打开界面时，喷发动画效果
        progressImage = aq.id(R.id.progress_img).getImageView();
        progressImage.clearAnimation();
        progressImage.setVisibility(View.INVISIBLE);
        // Slides the image from its place to the right by the full screen width over 800 ms.
        Animation moveAction = new TranslateAnimation(0,PengSettings.SCREEN_WIDTH,0,0);
        moveAction.setDuration(800);
       	progressImage.startAnimation(moveAction);
    }   
    
    @Override
    protected void onResume() {
    	//需要时刷新数据
    	if(PengSettings.fixSearch){
    		LogUtil.logD("BanditTest", "onResume fixSearch...");
    		PengSettings.fixSearch = false;
    		// If the query is empty and no adapter exists yet, the reload path still runs, so the
    		// screen recovers either way.
    		if(!TextUtils.isEmpty(searchText)){
    			if(cardSearchAdapter != null){
    				cardSearchAdapter.refresh(PengSettings.delUUID);
    			}
    		}else{
    			initSearchData();
    		}
    	}
    	super.onResume();
    }
    
    @Override
	public void onBackPressed() {
		// Both close paths (back key and close button) end with the same out_to_up transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.default_anim,R.anim.out_to_up);
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference so a loader thread that finishes late does not keep the copied list
        // alive.
        friendList = null;
    }

    TextWatcher textWatcher = new TextWatcher() {

        // Every edit forces the local panel back into view, so typing after an online search
        // returns to local results.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	try {
	        	searchText = s.toString();
	        	localUI.setVisibility(View.VISIBLE);
	        	onlineUI.setVisibility(View.GONE);
	        	
	        	// The group grid and its label show only while the box is empty; for example
	        	// typing "a" hides them and deleting it shows them again.
	        	if(TextUtils.isEmpty(searchText)){
	        		mingpianzu.setVisibility(View.VISIBLE);
		        	groupCardSearchGrid.setVisibility(View.VISIBLE);
	        	}else{
	        		mingpianzu.setVisibility(View.GONE);
		        	groupCardSearchGrid.setVisibility(View.GONE);
	        	}
	    		// The adapter is null until callBack has run, so text typed during loading is not
	    		// applied then; callBack later builds the adapter with the whole list.
	    		if (cardSearchAdapter != null) {
	    			cardSearchAdapter.refreshSearchData(searchText);
	    			cardSearchAdapter.notifyDataSetChanged();
				}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };    
    
    /**
     * Runs on the main thread via handler code 1; both branches build the friend adapter so the
     * tips view and handler are wired even with no friends, but item clicks are hooked up only
     * when the list is non-empty.
     */
    private void callBack(){
    	if(friendList != null && friendList.size() > 0){
    		cardSearchAdapter = new BasicCardSearchAdapter(inflater,CardSearchActivity.this, cardSearchBottomTips, friendList, isNeedOtherCard, aq, handler);
            cardSearchGrid.setAdapter(cardSearchAdapter);
            cardSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads from the adapter's current list rather than friendList, so the
                    // position matches the filtered entries on screen.
                    BasicContact contact = cardSearchAdapter.getBasicContactList().get(position);
					if (contact != null) {
						Intent intent = new Intent();
						intent.putExtra("uuid", contact.getUuid());
						intent.putExtra("companyUUID", contact.getGroupUuid());
						intent.putExtra("parentGroupId", contact.getParentGroupId());
						intent.putExtra("contactId", contact.getContactid());
						intent.setClass(CardSearchActivity.this, FriendCardActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
                }
            });
    	}else{
            cardSearchAdapter= new BasicCardSearchAdapter(inflater, CardSearchActivity.this, cardSearchBottomTips, friendList, isNeedOtherCard, aq, handler);
            cardSearchGrid.setAdapter(cardSearchAdapter);
    	}    	
    	
        // The group grid is only filled and shown when the manager returns at least one group;
        // otherwise it keeps its layout visibility.
        groupList = ContactManager.getInstance().getBasicGroupList();
        if (groupList != null && groupList.size() > 0) {
            companyCardSearchAdapter = new BasicGroupCardSearchAdapter(inflater, CardSearchActivity.this, groupList, aq);
            groupCardSearchGrid.setAdapter(companyCardSearchAdapter);
            groupCardSearchGrid.setVisibility(View.VISIBLE);
            aq.id(R.id.mingpianzu).visible();
            groupCardSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// Both group flags are reset before any group is opened or created.
                	PengSettings.fixScanGroup = false;
                	PengSettings.fixCustomGroup = false;
                    CompanyCard basicGroup =groupList.get(position);
                    // An entry with group id -20 opens the custom-group dialog, which later
                    // reports back via WHAT_CREATE_GROUP on the same handler, instead of opening a
                    // group page.
                    if(basicGroup.getGroupId() == -20){
                    	GroupActionUtils.createCustomGroupDialog(CardSearchActivity.this, handler);
                    }else{
                    	Intent intent = new Intent();
						intent.putExtra("groupContact", basicGroup);
	                	intent.setClass(CardSearchActivity.this,GroupCardActivity.class);
	                    startActivity(intent);
	                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });
        }
        // Ends the loading state started in onCreate whether or not any data was found.
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
              
    /**
     * Polls PengSettings.isLoadDBOver every 100 ms off the main thread, then posts code 1 because
     * views may only be touched on the main thread.
     */
    private void initSearchData(){
    	new Thread(){ 
            	
            public void run() { 
            	//等待数据库加载完成
            	while(!PengSettings.isLoadDBOver){
            		try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            	
            	List<BasicContact> basicList = ContactManager.getInstance().getBasicFriendContactList();
	    		
	        	// A fresh list is built each time, so a reload from onResume replaces the earlier
	        	// data instead of appending to it.
	        	friendList = new ArrayList<BasicContact>();
	        	if(basicList != null && !basicList.isEmpty()){
	        		friendList.addAll(basicList);
	        	}	        	
	        	
                handler.sendEmptyMessage(1);
            }
                    
        }.start();  
    }
    
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 comes from the loader thread once friendList is ready.
			case 1:
				callBack();
				break;
			// Code 100 moves from local to online results and searches the current query.
			case 100:
				localUI.setVisibility(View.GONE);
	        	onlineUI.setVisibility(View.VISIBLE);
				postSearch(searchText);
				break;
			// Confirms the new group with a toast, then opens it as a CompanyCard with group id -1
			// and the name stored in PengSettings.groupName.
			case MessageHandlerWhat.WHAT_CREATE_GROUP:
				PengUtils.show(CardSearchActivity.this.getApplicationContext(),PengSettings.groupName+"组新建成功");
				CompanyCard card = new CompanyCard();
				card.setCompanyName(PengSettings.groupName);
				card.setGroupId(-1);
				Intent intent = new Intent();
				intent.putExtra("groupContact", card);
                intent.setClass(CardSearchActivity.this,GroupCardActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			// Code 0 carries online search results in msg.obj.
			case 0:
				getSearchGroupList(msg);
				break;
			// Any other code is handled as a failed search: the list is emptied, the spinner
			// hidden, an empty adapter installed and the not-found text shown with the query in
			// red.
			default:
				if (list != null) {
	                list.clear();
	            }
	            if(progressBarLayout!=null){
	            	progressBarLayout.setVisibility(View.GONE);
	            }
				
				if(errorMessage!=null){
					if (list != null) {
		                list.clear();
		            }else{
		            	list = new ArrayList<Contact>();
		            }
					adapter = new OnlineSearchAdapter(
							CardSearchActivity.this,
							inflater, list,handler, aq);
					
					searchList.setAdapter(adapter);
					errorMessage.setText(Html.fromHtml("并未找到该用户，我们会在<font color='red'>"+searchText+"</font>安装名片碰碰后再次发送请求."));
					errorMessage.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
    
    private List<BasicContact> readContacts(){
		List<BasicContact> basicList = new ArrayList<BasicContact>();
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String[] projection = { ContactsContract.Contacts._ID,
								ContactsContract.Contacts.DISPLAY_NAME
		 };//查询的列  
		String selection = null;//条件  
		String[] selectionArgs = null;//条件值  
		Cursor cursor = managedQuery(uri, projection, selection, selectionArgs,null);
		if (cursor != null) {	
			while (cursor.moveToNext()) {
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));	
				
				BasicContact man = new BasicContact();								
				man.setContactid(contactId.trim());				
				man.setDisplayName(name);
				man.setType("private");
				man.setUuid(man.getContactid());
				man.setGroupId(1);
				man.setParentGroupId(0);
				basicList.add(man);
			}  
		} 
		return basicList;  	    	    	    	
    }
    
    /**
     * Does nothing for an empty query, and skips sending while the progress layout is already
     * visible, so a second request before the first ends is dropped.
     */
    private void postSearch(String searchKey) {
    	if(!TextUtils.isEmpty(searchKey)){
    		errorMessage.setVisibility(View.GONE);
    		if(progressBarLayout==null || progressBarLayout.getVisibility()!=View.VISIBLE){
    			if(progressBarLayout!=null){
    				progressBarLayout.setVisibility(View.VISIBLE);
    			}
    			
    			// Request carries the session token, user uuid, device IMEI (sent as both imei and
    			// deviceid), model and display name along with the query.
    			SearchCardRecord params = new SearchCardRecord();
				params.setToken(PengSettings.token);
				params.setUuid(PengSettings.uuid);
				params.setImei(PengSettings.imei);
				params.setDevice(PengSettings.model);
				params.setOs("android");
				params.setVersion("4.3.0");
				params.setDeviceid(PengSettings.imei);
				params.setName(PengSettings.displayName);
				params.setSearchkey(searchKey);
		       	
				// The task reports back through the handler; code 0 is handled as results and
				// unknown codes as failure.
				new SearchCardRecordAsyncTask(gson,handler).execute(params);
            }
    	}
    }

    /**
     * Clears the old list before taking the new one from msg.obj, so the previous adapter never
     * shows stale rows.
     */
    private void getSearchGroupList(Message msg){
    	if (list != null) {
            list.clear();
        }
        list = (List) msg.obj;
        progressBarLayout.setVisibility(View.GONE);
        // An adapter is installed in both cases so the list view never keeps old results; only a
        // non-empty result hides the not-found message.
        if (list != null && list.size() > 0) {
            errorMessage.setVisibility(View.GONE);
            adapter = new OnlineSearchAdapter(
                    this,
                    inflater, list,handler, aq);
            searchList.setAdapter(adapter);
        } else {
            adapter = new OnlineSearchAdapter(
                    this,
                    inflater, list,handler,aq);
            
            searchList.setAdapter(adapter);
            errorMessage.setText(Html.fromHtml("并未找到该用户，我们会在<font color='red'>"+searchText+"</font>安装名片碰碰后再次发送请求."));
            errorMessage.setVisibility(View.VISIBLE);
        }
    }
    
}
