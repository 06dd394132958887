/*
 * Runs at launch: it shows the full-screen guide layout, asks the server for version information
 * and then goes on to MainAty or offers an update first. loadData sends the request with the
 * handler as its callback, and the handler compares the server's version code with the installed
 * one. A newer forced version starts a download at once and moves on to the main screen after a
 * short delay. A newer optional version asks the user in a dialog. Anything else goes straight to
 * the main screen. The updateThread field blocks a second download from this screen.
 */
package com.obdaria.pushingx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.entity.RequestBaseBean;
import com.obdaria.pushingx.entity.RequestBean;
import com.obdaria.pushingx.entity.UpdateBean;
import com.obdaria.pushingx.util.JsonTools;
import com.obdaria.pushingx.util.RequestDataUtils;
import com.obdaria.pushingx.util.StorageUtils;
import com.obdaria.pushingx.util.UpdateApkThread;
import com.obdaria.pushingx.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 引导页，包含检查版本更新 与 主界面的跳转
 */
public class GuideAty extends Activity{
	private UpdateBean updateBean;

	private UpdateApkThread updateThread;

	@Override
	public void onCreate(Bundle savedInstanceState){
		/** 设置全屏  **/
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView is called, and the platform
		// throws if they come later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		/** 设置页面统计方式 和 在线参数  **/
		MobclickAgent.openActivityDurationTrack(false); 
		// Automatic activity duration tracking is switched off just above, so this screen reports
		// itself through onPageStart and onPageEnd in onResume and onPause.
		MobclickAgent.updateOnlineConfig(this);

		/** 设置请求升级信息 **/
		loadData();
	}

	/**
	 * The JSON update request goes in under the key "renda". The handler matches the reply on the
	 * same R.string.CheckUpdate id that is handed to RequestBaseBean here.
	 */
	public void loadData(){
		HashMap<String,String> datas = new HashMap<String,String>();
		datas.put("renda", JsonTools.generateUpdateRequest(new RequestBean(getString(R.string.CheckUpdate))));
		RequestBaseBean requestBean = new RequestBaseBean(this, R.string.CheckUpdate, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}

	/**
	 * 升级
	 * @param url 
	 */
	private void updateVersion(final String url){
		// "更新" starts the download, which then moves on to the main screen by itself. "取消" closes
		// the dialog and opens the main screen without updating.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("软件升级").setMessage("尊敬的用户,您当前使用的版本过旧,为保证您正常使用,请下载安装最新版").setPositiveButton(
				"更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						downLoadApk(url);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						goMain();
					}
				});
		alert.create().show();
	}

	/**
	 * A non-null updateThread means a download was already started here, so a second request only
	 * shows a toast. Otherwise the APK is saved in the StorageUtils directory under a name taken
	 * from the URL. Message 1 is posted 500 ms later to open the main screen, and the thread is
	 * not stopped when this activity finishes.
	 */
	private void downLoadApk(String url){
		if (updateThread != null){
			Toast.makeText(this, "正在下载，请稍后再试", Toast.LENGTH_SHORT).show();
		}else{
			String filePath = StorageUtils.getFileDir(GuideAty.this);
			updateThread = new UpdateApkThread(url, filePath, Util.getNameByUrl(url), GuideAty.this);
			updateThread.start();
			handler.sendEmptyMessageDelayed(1, 500);
		}
	}

	/**
	 * Finishing the guide means Back from the main screen does not return here.
	 */
	private void goMain(){
		Intent intent = new Intent(GuideAty.this, MainAty.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Message 1 is the delayed navigation from downLoadApk. The CheckUpdate case carries the
	 * server reply in msg.obj.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what){
				case 1: {
					goMain();
					break;
				}
				case R.string.CheckUpdate: {
					if (msg.obj instanceof UpdateBean){
						updateBean = (UpdateBean) msg.obj;
						if (updateBean != null){
							try{
								PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
								// verCode arrives as a string and is parsed as a decimal integer.
								// For example, "12" against an installed versionCode of 10 takes
								// the update branch, while "10" goes straight to the main screen.
								if (Integer.parseInt(updateBean.verCode )> pi.versionCode){
									// Only the exact value "1" forces the download. Any other
									// value lets the user choose in the dialog.
									if (updateBean.forceUpdate.equals("1")){
										Toast.makeText(GuideAty.this, "新版本正在下载，请稍后安装使用新版本", Toast.LENGTH_LONG).show();
										downLoadApk(updateBean.verUrl);
									}else{
										updateVersion(updateBean.verUrl);
									}
								}else{
									goMain();
								}
							}catch (PackageManager.NameNotFoundException e){
								e.printStackTrace();
							}
						}
					}else{
						// Any reply that is not an UpdateBean is shown raw and logged, and
						// start-up then continues to the main screen.
						Toast.makeText(GuideAty.this, "msg.obj="+msg.obj, Toast.LENGTH_LONG).show();
						Log.e("TAG", String.valueOf(msg.obj));
						goMain();
					}
				}
			}
		}
	};

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("GuideAty");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("GuideAty");
		MobclickAgent.onPause(this);
	}
}
