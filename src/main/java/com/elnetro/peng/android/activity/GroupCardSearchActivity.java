/*
 * Shows a group's contacts in a grid that narrows as the user types, and opens a contact's card
 * when one is tapped. onCreate reads the group name and contact list from the launching intent,
 * looks up the views, attaches the text watcher and then calls callBack, which builds the adapter
 * only when there are contacts. Each keystroke asks that adapter to filter and redraw. onResume
 * reads and clears the static flag fixCustomSearch in PengSettings, sets backCustomGroup and asks
 * the adapter to refresh with PengSettings.delUUID. The close button and the back key both leave
 * with the same slide-out transition.
 */
package com.elnetro.peng.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.adapter.BasicCardSearchAdapter;
import com.elnetro.peng.android.newactivity.FriendCardActivity;
import com.elnetro.peng.data.BasicContact;

import java.util.List;

public class GroupCardSearchActivity extends BaseActivity {
    
    private GridView cardSearchGrid;
    private TextView cardSearchBottomTips;
    private BasicCardSearchAdapter cardSearchAdapter;
    private EditText searchInputEdit;
    private List<BasicContact> contactList;
    private String groupName;
    private ImageView progressImage;
    

    private boolean isClickAble = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_card_search_layout);
        Intent intent = getIntent();
        if (intent != null) {
            groupName = intent.getStringExtra("groupName");
            // Unchecked cast of the serialized extra; if it is absent, contactList stays null,
            // callBack builds no adapter, and typing then has no effect.
            contactList = (List<BasicContact>)intent.getSerializableExtra("groupList");
        }
        cardSearchGrid = this.aq.id(R.id.gridView).getGridView();
        this.aq.id(R.id.groupName).text(groupName);
        cardSearchBottomTips = this.aq.id(R.id.card_search_bottom_tips).getTextView();
        searchInputEdit = (EditText)findViewById(R.id.search_menu_input);
        // The field is cleared before the watcher is attached, so this reset never starts a
        // search.
        searchInputEdit.setText("");
        searchInputEdit.addTextChangedListener(textWatcher);
        searchInputEdit.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.seach),null , null, null); 
        
        aq.id(R.id.close).clicked(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before finishing so it does not stay on screen over
                // the previous activity.
                imm.hideSoftInputFromWindow(searchInputEdit.getWindowToken(),0);
                GroupCardSearchActivity.this.finish();
                // Called right after finish so this pair of animations replaces the default exit
                // transition.
                GroupCardSearchActivity.this.overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
            }
            
        });
        
        // Must run after cardSearchGrid and cardSearchBottomTips are looked up, since the adapter
        // and click listener are built on them.
        callBack();
        
        progressImage = this.aq.id(R.id.progress_img).getImageView();
        progressImage.clearAnimation();
        progressImage.setVisibility(View.INVISIBLE);
        // Slides the image horizontally from x = 0 to the screen width read from the application's
        // SCREEN_WIDTH value, once, over 800 ms.
        Animation moveAction = new TranslateAnimation(0, (Integer)PengApplication.getInstance().getValueByKey("SCREEN_WIDTH"), 0, 0);
        moveAction.setDuration(800L);
        progressImage.startAnimation(moveAction);
    }
    
    @Override
    public void onBackPressed() {
    
        super.onBackPressed();
        GroupCardSearchActivity.this.finish();
        // Same exit animation as the close button, so both ways out look alike.
        GroupCardSearchActivity.this.overridePendingTransition(R.anim.default_anim, R.anim.out_to_up);
    }

    @Override
    protected void onResume() {
        // The flag is consumed once: it is reset to false and backCustomGroup is set, and the
        // adapter drops the item keyed by delUUID if the adapter exists.
        if (PengSettings.fixCustomSearch) {
            PengSettings.fixCustomSearch = false;
            PengSettings.backCustomGroup = true;
            if (cardSearchAdapter != null) {
                cardSearchAdapter.refresh(PengSettings.delUUID);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contactList = null;
    }
    private void callBack() {
        // With a null or empty list no adapter and no click listener are set, so the grid stays
        // empty.
        if (contactList != null && contactList.size() > 0) {
            cardSearchAdapter = new BasicCardSearchAdapter(inflater, this, cardSearchBottomTips, contactList, true, aq, null);
            cardSearchGrid.setAdapter(cardSearchAdapter);
            cardSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // arg2 indexes the adapter's current, possibly filtered, list rather than
                    // contactList, so the opened card matches the tapped cell.
                    BasicContact bc = cardSearchAdapter.getBasicContactList().get(arg2);
                    if (bc != null) {
                        Intent intent = new Intent();
                        // The contact's uuid, group uuid and parent group id are the extras
                        // FriendCardActivity receives.
                        intent.putExtra("uuid", bc.getUuid());
                        intent.putExtra("companyUUID", bc.getGroupUuid());
                        intent.putExtra("parentGroupId",bc.getParentGroupId());
                        intent.setClass(GroupCardSearchActivity.this, FriendCardActivity.class);   
                        GroupCardSearchActivity.this.startActivity(intent);
                        GroupCardSearchActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            
            });
        }
    }
    
    private TextWatcher textWatcher = new TextWatcher(){
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any exception from filtering is printed and swallowed so typing cannot close the
            // screen.
            try {
                if (cardSearchAdapter != null) {
                    cardSearchAdapter.refreshSearchData(s.toString());
                    cardSearchAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
