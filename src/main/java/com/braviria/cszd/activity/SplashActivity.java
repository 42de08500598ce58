/*
 * Checks a server for a newer app version at startup, then either offers the update or moves on.
 * onCreate sets the package path and calls checkVersion, which fetches JSON on a background
 * thread, compares its versionCode with the installed one and posts YES_UPDATE or NO_UPDATE to the
 * main-thread handler. YES_UPDATE shows a dialog: accepting downloads and installs the package,
 * while declining or cancelling goes to enterHome. enterHome picks the guide or BaseActivity from
 * the stored "auto_update" flag and finishes this activity. desc and downloadUrl are written by
 * the background thread and read later by the dialog.
 */
package com.braviria.cszd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.braviria.cszd.R;
import com.braviria.cszd.utils.HttpUrlConnUtils;
import com.braviria.cszd.utils.OkHttpUtils;
import com.braviria.cszd.utils.OkHttpUtils.ResultCallback;
import com.braviria.cszd.utils.PreferenceUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测更新的类
 */
public class SplashActivity extends Activity {
	protected static final int YES_UPDATE = 101;
	protected static final int NO_UPDATE = 102;
	private String desc;
	private String downloadUrl;
	/**
	 * It only has to match the check in onActivityResult.
	 */
	private static final int INSTALL_CODE = 200;
	/**
	 * Location on external storage that installApk opens and that onActivityResult deletes.
	 */
	private String apkPath;

	/**
	 * Built on the main thread, so its messages run on the main looper and may touch the UI. Any
	 * code other than the two constants, including the 0 left after a JSON error, also leads to
	 * enterHome.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YES_UPDATE:
				showUpdateDialog();
				break;
			case NO_UPDATE:
				enterHome();
				break;
			default:
				enterHome();
				break;
			}
		}
	};

	/**
	 * 自定义对话框、提示升级
	 */
	protected void showUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("版本更新提醒");
		// desc is set by checkVersion before YES_UPDATE is posted, so it is filled in when the
		// dialog is built.
		builder.setMessage(desc);

		// 确定
		builder.setPositiveButton("立刻升级", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载更新包

				downloadApk(downloadUrl);

			}
		});

		// 取消
		builder.setNegativeButton("稍后再说", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				enterHome();
			}
		});

		// 设置该对话框接受用户取消的回调函数
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				enterHome();
			}
		});

		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//使用无标题的方式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
//设置apk
		
		apkPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/CSZD.apk";

		// The handler goes on to the update dialog or to enterHome once the check answers.
		checkVersion();

	}

	/**
	 * 获取版本号
	 */
	private int getVersionCode() {
		// Stays 0 if the package lookup fails, so any server versionCode above 0 then counts as
		// newer.
		int versionCode = 0;
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	/**
	 * 检测服务器的版本是不是最新
	 */
	private void checkVersion() {

		// The network request runs off the main thread; its outcome comes back only through
		// handler.
		new Thread() {
			@Override
			public void run() {

				String url = "http://updates.example/d/update.json";

				String result = HttpUrlConnUtils.getInfo(url);
				// A fresh message has what 0, and that value is sent unchanged if parsing throws.
				Message msg = Message.obtain();

				try {
					if (result != null && result != "") {
						// A missing or wrongly typed key makes getInt or getString throw
						// JSONException, which skips straight to the catch.
						JSONObject jsonObject = new JSONObject(result);
						// 服务器的version
						int versionCode = jsonObject.getInt("versionCode");
						jsonObject.getString("versionName");
						desc = jsonObject.getString("desc");
						downloadUrl = jsonObject.getString("downloadUrl");

						// 比较服务器的version和本地的version

						if (getVersionCode() < versionCode) {

							// For example, installed 3 and server 4 gives YES_UPDATE, while equal
							// codes give NO_UPDATE.
							msg.what = YES_UPDATE;
						} else {
							msg.what = NO_UPDATE;
						}
					} else {
						msg.what = NO_UPDATE;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Sent from finally so the splash still moves on after a JSON error.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	// 下载更新包
	protected void downloadApk(String url) {
		// Without mounted external storage no download is tried, and the app goes straight to
		// enterHome.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			enterHome();
		} else {
			OkHttpUtils.downloadAsyn(url, new ResultCallback() {
				@Override
				public void onfailure() {
					// runOnUiThread delivers the toast on the main thread, whatever thread runs
					// the callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "网络异常，下载失败", Toast.LENGTH_SHORT).show();

						}
					});
				}
				@Override
				public void onFinish() {
					installApk();
				}

			});

		}

	}

	// 安装apk
	protected void installApk() {

		File file = new File(apkPath);

		Intent intent = new Intent();

		// The VIEW action with the package-archive MIME type asks the system installer to open the
		// file.
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivityForResult(intent, INSTALL_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the installer, whether it installed or not, leads to enterHome.
		if (requestCode == INSTALL_CODE) {
			enterHome();
		}
		// The package file is removed after every activity result, whatever the request code.
		if (new File(apkPath).exists()) {
			new File(apkPath).delete();
		}
	}

	// 用来判定进入哪个界面
	protected void enterHome() {
		// The default true means a first run with nothing stored shows the guide; GuideActivity
		// stores false, so later runs go to BaseActivity.
		Boolean isFirstLogin = PreferenceUtils.getBoolean(
				getApplicationContext(), "auto_update", true);

		if (isFirstLogin) {
			startActivity(new Intent(this, GuideActivity.class));
		} else {
			startActivity(new Intent(this, BaseActivity.class));
			
		}

		// Finishing removes the splash, so Back from the next screen does not return to it.
		finish();
	}
}
