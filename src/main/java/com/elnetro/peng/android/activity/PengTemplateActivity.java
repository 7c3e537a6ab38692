/*
 * Lets the user pick a card style from built-in and stored local templates or from a paged online
 * catalogue, shown in two grids that share one TemplateAdapter switched between key mode and
 * template mode. Local keys are gathered on a worker thread, online pages come from an async task,
 * and orders and template archives run on their own threads; all of them report back through the
 * single handler by message code. Tapping a grid item opens an overlay preview whose choose button
 * applies the style, downloads the template, or creates an order first. Applying a style saves it
 * to the user's own contact and finishes the activity with RESULT_OK.
 */
package com.elnetro.peng.android.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.LocalCardData;
import com.elnetro.peng.adapter.TemplateAdapter;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.CreateOrderRecordResponse;
import com.elnetro.peng.data.GetTemplatesInfoRecord;
import com.elnetro.peng.data.GetTemplatesInfoRecordResponse;
import com.elnetro.peng.data.LocalTemplate;
import com.elnetro.peng.data.PostContactRecordResponse;
import com.elnetro.peng.data.Template;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.http.HttpHelper;
import com.elnetro.peng.model.ContactManager;
import com.elnetro.peng.style.TemplateUtils;
import com.elnetro.peng.task.ApiGetTemplatesInfoRecordAsyncTask;
import com.elnetro.peng.util.PengConstants;
import com.elnetro.peng.util.PengUtils;
import com.elnetro.peng.util.SdcardManager;
import com.elnetro.peng.util.UnZip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PengTemplateActivity extends BaseActivity {

	private GridView localGridView;
	private GridView onlineGridView;
	private Button backBtn;
	private Button localBtn;
	private Button onlineBtn;
	
	private Button choose;
	private TemplateAdapter adapter;

	/**
	 * Page size for online requests; a page shorter than this marks the end of the catalogue.
	 */
	private static final int EVERY_LOAD_IMAGE_COUNT = 9;
	private int fromIndex = 0;

	/**
	 * Position just past the last visible online cell, updated in onScroll and compared with the
	 * adapter count to detect reaching the bottom.
	 */
	private int lastItem;

	
	/**
	 * Style ids for the local grid: built-in styles followed by stored local ones; reassigned in
	 * onCreate before the load thread fills it.
	 */
	private List<Integer> keys = new ArrayList<Integer>();
	/**
	 * Online templates accumulated page by page; its size is sent as laststyle so the server
	 * returns the following page.
	 */
	private List<Template> templates = new ArrayList<Template>();
	private Contact contact;
	
	/**
	 * Placeholder shown while an online preview image loads.
	 */
	private Bitmap preset = null;
	
	private ImageView chooseImage;
	private ProgressDialog progressDialog = null;
	private LinearLayout progressBarLayout;
	private LinearLayout loadingBarLayout;
	private final static String TEMPLATE_DIR_PATH = SdcardManager.getTemplateFilePath();
	/**
	 * Online template last tapped; message 6 downloads it once the order status comes back as
	 * PAID.
	 */
	private Template selectedTemplate;
	/**
	 * True until the online tab is first opened, so the first tap fetches page one and wires the
	 * online grid exactly once.
	 */
	private boolean isFirstLoad = false;
	
	private int type;
	/**
	 * Bitmap decoded for a local-style preview; recycled when the overlay is dismissed by tapping
	 * it.
	 */
	private Bitmap chooseBitmap = null;
	private View itemMenuLayout;
	private LinearLayout innerItemMenuLayout;
	
	private boolean isInnerEnd = false;
	/**
	 * Order details copied from the tapped template just before createOrder reads them on its own
	 * thread.
	 */
	private String content_name = "";
	private String content_price = "";
	private Template template = null;
	private SharedPreferences settings = null;
	private int changeStyle = 0;
	
	/**
	 * Cleared when a page comes back empty or short, which stops further scroll-triggered loads.
	 */
	private boolean isNeedLoadData = true;
	/**
	 * Cleared while a page request is pending so one bottom-of-list scroll sends only one request;
	 * messages 1 and -1 set it again.
	 */
	private boolean isNeedScroll = true;
	
	/**
	 * Created on the activity's thread, so every background result arrives here by code: -1
	 * network failure, 0 local keys ready, 1 an online page, 2 a finished template download, 3 to
	 * 5 dialog dismissal with 4 and 5 as download errors, 6 an order status; other codes only hide
	 * the dialog and progress bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Re-enabling scroll loading lets the user retry a failed page by scrolling to the
			// bottom again.
			case -1:
				PengUtils.show(getApplicationContext(), "请检查网络");
				isNeedScroll = true;
				if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
					progressBarLayout.setVisibility(View.GONE);
				}
				if (loadingBarLayout != null && loadingBarLayout.getVisibility() == View.VISIBLE) {
					loadingBarLayout.setVisibility(View.GONE);
				}
				break;
			case 0:
				if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
					progressBarLayout.setVisibility(View.GONE);
				}
				if (loadingBarLayout != null && loadingBarLayout.getVisibility() == View.VISIBLE) {
					loadingBarLayout.setVisibility(View.GONE);
				}
				
				// When the online tab already created the shared adapter, its data are reset to
				// keys in local mode instead of building a new one.
				if (adapter == null) {
					adapter = new TemplateAdapter(aq,PengTemplateActivity.this,
							getLayoutInflater(), keys, null, 0);
				} else{
					adapter.setData(keys, templates, 0);
				}
				
				localGridView.setAdapter(adapter);
				
				break;
			case 1:
				{
				GetTemplatesInfoRecordResponse response = (GetTemplatesInfoRecordResponse) msg.obj;
				if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
					progressBarLayout.setVisibility(View.GONE);
				}
				if (loadingBarLayout != null && loadingBarLayout.getVisibility() == View.VISIBLE) {
					loadingBarLayout.setVisibility(View.GONE);
				}
				// A missing or empty page means no more templates exist, so later scrolls stop
				// requesting.
				if (response == null || response.getData() == null || response.getData().size()<=0) {
					isNeedLoadData = false;
				}else {
					List<Template> addTemplates = response.getData();
					if (addTemplates != null && addTemplates.size() > 0) {
						templates.addAll(addTemplates);
						adapter.notifyDataSetChanged();
						
						// With 9 per page, a page of 4 is taken as the last one and isNeedLoadData
						// becomes false, while a full page of 9 leaves it true.
						if (addTemplates.size() < EVERY_LOAD_IMAGE_COUNT) {
							isNeedLoadData = false;
						}
					}
				}
				
				isNeedScroll = true;
				}
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Records the downloaded template as a local style whose file paths are all
				// derived from its style id, then applies that style to the card.
				LocalTemplate localTemplate = new LocalTemplate();
				localTemplate.setName(downloadTemplate.getName());
				localTemplate.setStyle(downloadTemplate.getStyle());
				localTemplate.setBgurl(TemplateUtils.getTemplateBgPathByStyle(downloadTemplate.getStyle()));
				localTemplate.setImageurl(TemplateUtils.getTemplateImagePathByStyle(downloadTemplate.getStyle()));
				localTemplate.setSimageurl(TemplateUtils.getTemplateSimagePathByStyle(downloadTemplate.getStyle()));
				localTemplate.setSampleurl(TemplateUtils.getTemplateSamplePathByStyle(downloadTemplate.getStyle()));
				localTemplate.setTemplateurl(TemplateUtils.getTemplateConfPathByStyle(downloadTemplate.getStyle()));
				localTemplate.setMyStyle(true);
				DBHelper.getInstance().saveLocalTemplate(localTemplate);
				changeCardStyle(downloadTemplate.getStyle());
				break;
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
				}
				break;
			case 4:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "下载异常，请重新下载",
						Toast.LENGTH_LONG).show();
						break;
			case 5:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "下载异常，请检查SD卡",
						Toast.LENGTH_LONG).show();
				break;
			case 6:
				// A PAID status means the template is bought, so the download proceeds; any other
				// or null status shows a not-paid message naming the template.
				if ("PAID".equals(msg.obj)) {
					downloadTemplate(selectedTemplate);
				} else {
					Toast.makeText(getApplicationContext(), "模板“" + content_name + "”未支付，购买后才能使用",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (progressBarLayout != null && progressBarLayout.getVisibility() == View.VISIBLE) {
					progressBarLayout.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_layout);
		
		// Own contact whose style this screen changes; changeCardStyle refuses when it lacks a
		// name or default phone.
		contact = ContactManager.getInstance().getMyCard();
		settings = this.getSharedPreferences("pengParamsSave", MODE_PRIVATE);
		
		preset = PengUtils.getBitmapByResource(this, R.drawable.default_sample);
		progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
		loadingBarLayout = (LinearLayout) findViewById(R.id.loadingBarLayout);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	finish();
            	overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
            }
        });
		
		localBtn = (Button) findViewById(R.id.LocalTemplate);
		localBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if (adapter != null) {
					adapter.setData(keys, templates, 0);
					adapter.notifyDataSetChanged();
				}
            	localGridView.setVisibility(View.VISIBLE);
            	onlineGridView.setVisibility(View.GONE);
            	localBtn.setBackgroundResource(R.drawable.local_template_focus);
            	onlineBtn.setBackgroundResource(R.drawable.online_template);
            }
        });
		
		onlineBtn = (Button) findViewById(R.id.OnlineTemplate);
		onlineBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if (isFirstLoad) {
            		isFirstLoad = false;
            		
            		if (loadingBarLayout != null && loadingBarLayout.getVisibility() == View.GONE) {
						loadingBarLayout.setVisibility(View.VISIBLE);
					}
            		
            		initOnlineData();
            		initOnlineGridView();
    			} else {
					if (adapter != null) {
						adapter.setData(keys, templates, 1);
						adapter.notifyDataSetChanged();
					}
				}
            	onlineGridView.setVisibility(View.VISIBLE);
            	localGridView.setVisibility(View.GONE);
            	onlineBtn.setBackgroundResource(R.drawable.online_template_focus);
            	localBtn.setBackgroundResource(R.drawable.local_template);
            }
        });
		
		// Two columns on density-1 screens, three otherwise.
		int col = 3;
		if (PengSettings.density == 1) {
			col = 2;
		}
		
		// Spreads the leftover width over col+1 gaps used as side padding and column spacing; for
		// example a 720-wide screen with 200-wide templates in 3 columns gives (720-600)/4 = 30.
		int spacing = (PengSettings.SCREEN_WIDTH - PengSettings.TEMPLATE_WIDTH * col) / (col + 1);
		
		localGridView = (GridView) findViewById(R.id.localGridview);
		localGridView.setNumColumns(col);
		localGridView.setPadding(spacing, 0, spacing, 0);
		localGridView.setHorizontalSpacing(spacing);
		
		onlineGridView = (GridView) findViewById(R.id.onlineGridview);
		onlineGridView.setNumColumns(col);
		onlineGridView.setPadding(spacing, 0, spacing, 0);
		onlineGridView.setHorizontalSpacing(spacing);

		// Fresh lists before the local load thread starts appending to keys.
		keys = new ArrayList<Integer>();
		templates = new ArrayList<Template>();
		localGridView.setVisibility(View.VISIBLE);
		
		initLocalData();
		initLocalGridView();

		// The first tap on the online tab sees this flag and triggers the initial online fetch.
		isFirstLoad = true;
		initPopupTemplate();
	}
	private void initAq() {
		
		/** 设置网络并发，连接超时时间和缓存机制 */
		// 设置并发访问6个网络链接
		AjaxCallback.setNetworkLimit(6);
		// 设置初始化图标缓存数
		BitmapAjaxCallback.setIconCacheLimit(10);
		// 设置初始化缓存数
		BitmapAjaxCallback.setCacheLimit(36);
		//pixel
		BitmapAjaxCallback.setMaxPixelLimit(2000000);
		// 设置 网络超时
		BitmapAjaxCallback.setTimeout(16 * 1000);
	}
	
	private void initLocalGridView() {
		
		localGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(android.widget.AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The clicked position indexes keys, whose value is the style handed to the local
				// preview.
				int style = keys.get(arg2);
				showPopupTemplate(0,style,null);
			}
		});
	}
	
	private void initOnlineGridView() {
		// Reuses the adapter shared with the local grid, switching it to template mode over the
		// accumulated online list.
		if (adapter != null) {
			adapter.setData(null, templates, 1);
		} else {
			adapter = new TemplateAdapter(aq, this,
					getLayoutInflater(), null, templates, 1);
		}
		onlineGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		/** 添加滚动事件监听器 **/
		onlineGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				System.out.println("adapter count:" + adapter.getCount());
				// Loads the next page only when more may exist, no request is pending, the last
				// visible cell reaches the adapter count and scrolling has stopped.
				if (isNeedLoadData && isNeedScroll) {
					if (lastItem == adapter.getCount()
							&& scrollState == SCROLL_STATE_IDLE) {
						isNeedScroll = false;
						initOnlineData();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				System.out.println(firstVisibleItem + "," + visibleItemCount + "," + totalItemCount 
						+ "|" + view.getFirstVisiblePosition() + "," + view.getLastVisiblePosition());
				System.out.println("lastItem:" + lastItem);
				// For example, first visible 6 with 12 visible gives 18, which equals the adapter
				// count after two full pages and so triggers the next load.
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		
		/** 点击在线模板控件 **/
		onlineGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * arg0 是参数 一个AdapterView类型的参数。<br>
			 * arg1 是参数 AdapterView中被点击的View。<br>
			 * arg2 是参数 该View在AdapterView中的位置(下标)。<br>
			 * arg3 是参数 被点击的项的ID。<br>
			 * */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions map straight into templates because the online adapter is built over
				// that list.
				selectedTemplate = templates.get(arg2);
				showPopupTemplate(1,0,selectedTemplate);
				
			}
		});
	}

	private void initLocalData() {
		// The progress bar is shown only when neither loading indicator is already visible.
		if (progressBarLayout != null && progressBarLayout.getVisibility() == View.GONE && 
				loadingBarLayout != null && loadingBarLayout.getVisibility() == View.GONE) {
			progressBarLayout.setVisibility(View.VISIBLE);
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The worker builds keys and posts message 0 to the main-thread handler; quitting
				// its looper before loop makes loop return at once, so the thread ends.
				Looper.prepare();
				setAllkeys();
				handler.sendEmptyMessage(0);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Built-in styles from LocalCardData come first, then stored local styles, so grid positions
	 * follow that order; keys is only appended to.
	 */
	private void setAllkeys() {
		List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < LocalCardData.styles.length; i++) {
        	result.add(LocalCardData.styles[i]);
        }
        keys.addAll(result);
        List<Integer> addLocalkeys = TemplateUtils.getLocalTemplateStyle();
        keys.addAll(addLocalkeys);
	}
	
	/**
	 * Builds one paged request carrying device identity and screen size; the task hands its
	 * response to the handler, whose case 1 merges it into templates.
	 */
	private void initOnlineData() {		
		
		GetTemplatesInfoRecord tiReq = new GetTemplatesInfoRecord();
		String name = "";
		if(contact != null)
		{
			name = contact.getDisplayName();
			contact.getDefaultPhone();
		}
		if (progressBarLayout != null && progressBarLayout.getVisibility() == View.GONE && 
				loadingBarLayout != null && loadingBarLayout.getVisibility() == View.GONE) {
			progressBarLayout.setVisibility(View.VISIBLE);
		}
		
		tiReq.setToken(PengSettings.token);
		tiReq.setUuid(PengSettings.uuid);
		tiReq.setImei(PengSettings.imei);
		tiReq.setDevice(PengSettings.model);
		tiReq.setOs("android");
		tiReq.setVersion("4.3.0");
		tiReq.setName(name);
		tiReq.setHeight(PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT")+"");
		tiReq.setWidth(PengApplication.getInstance().getValueByKey("SCREEN_WIDTH")+"");
		// laststyle is the count already held, so after 18 templates the server is asked for the
		// next 9.
		tiReq.setLaststyle(templates.size());
		tiReq.setLimit(EVERY_LOAD_IMAGE_COUNT);
		tiReq.setTemplatesize(PengSettings.TEMPLATE_SIZE);
		new ApiGetTemplatesInfoRecordAsyncTask(handler).execute(tiReq);
	}
	
	/**
	 * Posts an order for the style, name and price held in fields, then sends message 6 carrying
	 * the returned status.
	 */
	private void createOrder() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, Object> order = new HashMap<String, Object>();
				order.put("imei", PengSettings.imei);
				order.put("uuid", PengSettings.uuid);
				order.put("token", PengSettings.token);
				order.put("style", changeStyle);
				order.put("name", content_name);
				order.put("price", content_price);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("CreateOrderRecord", order);
				try {
					String receiveJson = HttpHelper.getInstance().httpPostJson(PengConstants.host.create_order, gson.toJson(map));
					CreateOrderRecordResponse response = gson.fromJson(receiveJson, CreateOrderRecordResponse.class);
					// A missing response or data yields a null status, which message 6 treats as
					// unpaid; any exception becomes message -1.
					handler.obtainMessage(6, response == null || response.getData() == null ? null : response.getData().getStatus()).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}).start();
	}

	// 同步更新名片
    private void postContactCallBack(Message msg){
        // A non-empty avatar URL reloads the own card and stores the URL; the update time is then
        // saved locally and the activity closes. A null response or data leaves everything
        // unchanged.
        PostContactRecordResponse response = (PostContactRecordResponse) msg.obj;
        
        if (response != null && response.getData() != null) {
        	if(!TextUtils.isEmpty(response.getData().getAvatarurl())){
                contact = ContactManager.getInstance().getMyCard();
                contact.setAvatarurl(response.getData().getAvatarurl());
            }
            contact.setUpdatedtime(response.getData().getUpdatedtime());
            dbHelper.saveMyContact(contact,false);
            ContactManager.getInstance().getMyCard();
            PengUtils.show(getApplicationContext(), "名片模板更改成功");
            PengSettings.fixMyCard = true;
          finish();
          overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
          
		}
    }
    
    private void showTip(String info) {
		// Not cancelable, so it stays until a handler case dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(info);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
    
    private void initPopupTemplate(){
    	 // The overlay covers the screen; tapping it hides it and frees any local preview bitmap.
    	 itemMenuLayout = aq.id(R.id.item_menu_layout).getView();
         itemMenuLayout.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 itemMenuLayout.setVisibility(View.GONE);
                 if (chooseBitmap != null && !chooseBitmap.isRecycled()) {
                	 chooseBitmap.recycle();
					 chooseBitmap = null;
					}
             }
         });

         innerItemMenuLayout = (LinearLayout) aq.id(R.id.inner_item_menu_layout).getView();
    }
	
	/**
	 * type 0 previews a local style by id and type 1 an online template; the choose button keeps
	 * these values to decide what to do.
	 */
	private void showPopupTemplate(final int type, final int style,final Template template) {
		// Only one preview is shown at a time.
		innerItemMenuLayout.removeAllViews();
        View popupView = inflater.inflate(R.layout.template_choose, null);
        
        chooseImage = (ImageView) popupView.findViewById(R.id.choose_image);
        // Frees any bitmap already on the freshly inflated image view before a new one is set.
        Drawable drawable = chooseImage.getDrawable();
        if (drawable != null) {
			Bitmap oldBitmap = ((BitmapDrawable)drawable).getBitmap();
			if (oldBitmap != null && !oldBitmap.isRecycled()) {
				chooseImage.setImageDrawable(null);
				oldBitmap.recycle();
			}
		}
        
        switch (type) {
		case 0:
			// Built-in styles decode from resources; others decode from the image path stored in
			// the database for that style.
			if (LocalCardData.checkLocalIsHas(style)) {
				chooseBitmap = TemplateUtils.getBitmapFromResource(getResources(), style,1);
			} else{
				LocalTemplate localTemplate = DBHelper.getInstance().getLocalTemplateByStyle(style);
				chooseBitmap = TemplateUtils.getBitmapFromImagePath(localTemplate.getImageurl(),1);
			}
			
			try {
				chooseImage.setImageBitmap(chooseBitmap);
			} catch (Exception e) {
				if (chooseBitmap != null && !chooseBitmap.isRecycled()) {
	       		 	chooseBitmap.recycle();
	       		 	chooseBitmap = null;
				}
			}
			
			break;
		case 1:
			if (template != null) {
				// Online previews load asynchronously through AQuery, showing preset until the
				// image arrives.
				aq.recycle(popupView).id(R.id.choose_image).
	        		image(template.getImageurl(), true, false, 0, R.drawable.default_sample, preset, AQuery.FADE_IN_FILE);
			}
			
			break;

		default:
			break;
		}
        
        choose = (Button) popupView.findViewById(R.id.choose);
    	choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	switch (type) {
				case 0:
					changeCardStyle(style);
					break;
				case 1:
					// Usable templates are applied at once when their files exist under
					// TEMPLATE_DIR_PATH, otherwise downloaded; unusable templates that are priced
					// and unbought go through createOrder, and the rest are downloaded.
					if (TemplateUtils.isCanUseTemplate(template.getStyle())) {
    					if (TemplateUtils.hasTemplate(TEMPLATE_DIR_PATH,template.getStyle())) {
    						changeCardStyle(template.getStyle());
    					} else{
    						downloadTemplate(template);
    					}
    				} else{
    					if (template.getPrice() > 0 && template.getBought() == 0) {
    						content_name = template.getName();
    						content_price = "" + template.getPrice();
    						changeStyle = template.getStyle();
    						createOrder();
    					} else{
    						downloadTemplate(template);
    					}
            		}
					break;

				default:
					break;
				}
            	
            	// The overlay closes after any choice, even when the chosen action continues on
            	// another thread.
            	innerItemMenuLayout.removeAllViews();
                itemMenuLayout.setVisibility(View.GONE);
            }
        });
        
    	innerItemMenuLayout.addView(popupView);
        itemMenuLayout.setVisibility(View.VISIBLE);
	}
	
	private void changeCardStyle(int style){
		// Requires the own contact to have a display name and a default phone before any change.
		if (contact == null || TextUtils.isEmpty(contact.getDisplayName())||TextUtils.isEmpty(contact.getDefaultPhone())) {
			PengUtils.show(getApplicationContext(), "填写自己的资料后才能修改名片风格");
			return;
		}
		System.out.println("style = " + style);
		// Compared before setStyle, because afterwards the contact always matches; only a real
		// change is posted to the server through the handler.
		if (style != contact.getStyle()) {
			contact.setStyle(style);
			CardPostUtils.doPostContactRecord(handler, contact, 0, 0);
		}
		
		// In every accepted case the style is saved locally, set as the current card, and the
		// activity finishes with RESULT_OK.
		contact.setStyle(style);
        dbHelper.saveMyContact(contact,true);
        ContactManager.getInstance().setMyCard(contact);
    
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
	}
	
	private void downloadTemplate(Template template){
		// Without read-write SD card storage nothing is downloaded and message 5 reports it.
		if (SdcardManager.isSDCARDReadyReadWrite()) {
			showTip("模板下载中，请稍后...");
			// Kept in a field so message 2 can build the local template record after the archive
			// is unpacked.
			downloadTemplate = template;
			downloadTemplate();
		} else{
			handler.sendEmptyMessage(5);
		}
	}
	
	private Template downloadTemplate = null;
	private void downloadTemplate(){
		// UnZip runs on a new thread with the handler, the template's zip URL, a file name and the
		// template directory.
		Thread workthread = new Thread(new UnZip(handler, downloadTemplate.getZipurl(), "template.zip", TEMPLATE_DIR_PATH));
		workthread.start();
	}
	
	@Override
	protected void onDestroy() {
		
		// preset is recycled here only when an adapter was created.
		if (adapter != null) {
			adapter.clear();
			adapter.clearPreset();
			if (preset != null && !preset.isRecycled()) preset.recycle();
			preset = null;
		}
		
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean result = false;
		
		// Back first closes an open preview overlay; only when none is shown does it finish with
		// the exit animation.
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if (itemMenuLayout != null && itemMenuLayout.isShown()) {
        		itemMenuLayout.setVisibility(View.GONE);
			} else{
				finish();
	        	overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
			}
        	result = true;
            break;
        default:
        	result = super.onKeyUp(keyCode, event);
            break;
        }

		return result;
	}
}
