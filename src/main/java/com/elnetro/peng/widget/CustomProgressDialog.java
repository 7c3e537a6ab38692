/*
 * Shows a progress dialog with a custom layout holding one text line that the user cannot dismiss.
 * The text can be set before or after the dialog is created, because setInfo stores it and
 * onCreate applies the stored value.
 */
package com.elnetro.peng.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.elnetro.peng.R;

public class CustomProgressDialog extends ProgressDialog {

	private String info = "正在加载数据...";
	private TextView tv;
	private Context context = null;
	
	public CustomProgressDialog(Context context){
		super(context); 
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.custom_progress_dialog);
		tv = (TextView)findViewById(R.id.info);
		tv.setText(info);
	}
	
	public void setInfo(String info){
		this.info = info;
		// tv stays null until onCreate runs, so before that only the field changes and onCreate
		// shows it later.
		if(tv != null)
			tv.setText(info);
	}
	/**
	 * 重写按键 ,使Dialog不会销毁 外部必须用
	 * cancel方法销毁
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

}
