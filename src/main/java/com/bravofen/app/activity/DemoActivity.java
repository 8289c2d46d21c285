/*
 * Shows a test page in which each button triggers one module or message-helper call with fixed
 * arguments. Results and error codes are written into one text view through setText, which guards
 * against that view being null. The search handler walks a mixed result list and picks out
 * bulletin and news parts by their key.
 */
package com.bravofen.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.business.module.AssembleInfo;
import com.bravofen.app.business.module.BulletinInfo;
import com.bravofen.app.business.module.ModuleCallback;
import com.bravofen.app.business.module.NewsInfo;
import com.bravofen.app.ui.R;

import java.util.List;

public class DemoActivity extends BaseActivity{

	/**
	 * This view may be null if the lookup in onCreate fails, which is why setText checks it before
	 * writing.
	 */
	private TextView textView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_demo);
		textView = (TextView)findViewById(R.id.toastText);
		
		Button button1 = (Button)findViewById(R.id.btn_wechat_login);
		button1.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				// A successful result is ignored here; only a failure writes something, the error
				// code, to the text view.
				BusinessManager.getInstance().bulletinModule().requestRecommends(new ModuleCallback.BulletinListCallback(){
					public void onSuccess(List<BulletinInfo> bulletins) {
						
					}
				}, new ModuleCallback.ErrorCallback(){
					public void onError(int errorCode){
						// The error code is written as a decimal string, for example errorCode 12
						// shows "12".
						setText(String.format("%d", errorCode));
					}
				});
			}
		});
		
		Button button2 = (Button)findViewById(R.id.btn_qq_login);
		button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Requests one bulletin by a fixed id and shows its toString output on success.
				BusinessManager.getInstance().bulletinModule().bulletinDetail("50322f6a-0164-93d8-8dd6-cbc7812880af", new ModuleCallback.BulletinInfoCallback(){

					@Override
					public void onSuccess(BulletinInfo data) {
						setText(data.toString());
					}
					
				}, new ModuleCallback.ErrorCallback(){
					public void onError(int errorCode){
						setText(String.format("%d", errorCode));
					}
				});
			}
		});
		
		Button button3 = (Button)findViewById(R.id.button3);
		button3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The result is a list of parts, and each part's key says whether its data holds
				// bulletins or news.
				BusinessManager.getInstance().bulletinModule().searchInRecommendPage("物业", new ModuleCallback.AssembleListCallback(){

					@Override
					public void onSuccess(List<AssembleInfo> data) {
						
						//处理业务逻辑
	                    for (int i = 0; i < data.size(); i++) {
	                        if (data.get(i).key == AssembleInfo.AssemblePart.BULLETIN_PART) { //部分数据为公告
	                        	 AssembleInfo<BulletinInfo> bulletins = data.get(i);
	                            for (int j = 0; j < bulletins.data.size(); j++) { //循环条目
	                                BulletinInfo bulletin = bulletins.data.get(j);
	                                String id = bulletin.id;
	                            }
	                        } else if (data.get(i).key == AssembleInfo.AssemblePart.NEWS_PART) { //部分数据为新闻
	                        	AssembleInfo<NewsInfo> news = data.get(i);
	                            for (int j = 0; j < news.data.size(); j++) { //循环条目
	                                NewsInfo n = news.data.get(j);
	                                String id = n.id;
	                            }
	                        }
	                    }
	                }
				}, new ModuleCallback.ErrorCallback(){
					public void onError(int errorCode){
						setText(String.format("%d", errorCode));
					}
				});
			
			}
		});
		
		Button button4 = (Button)findViewById(R.id.button4);
		button4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Sends a follow request for a fixed bulletin id with the flag true. As with
				// button 1, only an error writes to the text view.
				BusinessManager.getInstance().bulletinModule().followBulletin("50322f6a-0164-93d8-8dd6-cbc7812880af", true, new ModuleCallback.BulletinListCallback(){

					@Override
					public void onSuccess(List<BulletinInfo> bulletins) {
						
					}
					
				}, new ModuleCallback.ErrorCallback(){
					public void onError(int errorCode){
						setText(String.format("%d", errorCode));
					}
				});
			}
		});
		
		
		Button button5 = (Button)findViewById(R.id.button5);
		button5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String userName = "12345678901";
				String password = "abcd1234";
				// Logs in with fixed credentials and shows "login" on success or the error code on
				// failure.
				BusinessManager.getInstance().userModule().login(userName, password, new ModuleCallback.VoidCallback(){

					@Override
					public void onSuccess() {
						setText("login");
						
					}
					
				}, new ModuleCallback.ErrorCallback(){
					public void onError(int errorCode){
						setText(String.format("%d", errorCode));
					}
				});
			}
		});
		
		Button button6 = (Button)findViewById(R.id.button6);
		button6.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// On success the text view shows "logout".
				BusinessManager.getInstance().userModule().logout(new ModuleCallback.VoidCallback(){

					@Override
					public void onSuccess() {
						setText("logout");
						
					}
					
				}, new ModuleCallback.ErrorCallback(){
					public void onError(int errorCode){
						setText(String.format("%d", errorCode));
					}
				});
			}
		});
		
		
		
		Button button8 = (Button)findViewById(R.id.button8);
		button8.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				StaticFunction.getMessageHelper().showToast("hello world");
			}
		});
		
		Button button9 = (Button)findViewById(R.id.button9);
		button9.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The processing display is given this activity as its context.
				StaticFunction.getMessageHelper().showProcessing(DemoActivity.this, "hello world");
			}
		});
		
		Button button10 = (Button)findViewById(R.id.button10);
		button10.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				// Shows a popup with the title "info" and this message; its click listener shows a
				// "click ok" toast.
				StaticFunction.getMessageHelper().showPopup(DemoActivity.this, "info", "hello world"
						, new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								StaticFunction.getMessageHelper().showToast("click ok");
							}
				});
			}
		});
	}
	
	
	/**
	 * Every handler above writes through here, so a null text view skips the write instead of
	 * throwing.
	 */
	private void setText(String text){
		if(textView != null)
			textView.setText(text);
	}
	
}
