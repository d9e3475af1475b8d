/*
 * Hosts the game and routes its side trips to other screens. onCreate loads the user config from a
 * dat.ini file in the cache directory, starts a background version check and opens SampleActivity
 * for a result. onActivityResult then builds the game view, restarts BGM after the ranking screen
 * and clears the pause after the store page. The static Instance, the shared m_dlg and fPause tie
 * the screens and dialogs together. canvas and ad stay null until setupGameView runs, so each
 * lifecycle callback checks them before use.
 */
package com.jp.kakisoft.p01;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jp.kakisoft.ads.Admob;
import com.jp.kakisoft.p01.ranking.HashUtil;
import com.jp.kakisoft.tweet.TweetUtil;
import com.jp.kakisoft.util.Config;
import com.jp.kakisoft.util.SystemUtil;

import java.io.File;

import jp.evvetix.live2dsdk_sample.SampleActivity;

/**
 * Hosts the game. The version check and the SampleActivity screen start first, and the game
 * view is built only when that screen returns with LIVE_2D.
 */
public class MainActivity extends Activity {

	/**
	 * Set in onCreate; exit() and the update dialog's jump to the store read it, so both need
	 * onCreate to have run first.
	 */
	public static MainActivity Instance;

	private Admob ad;

	/**
	 * Started in onCreate; its isUpdate() is read once, when SampleActivity returns.
	 */
	private VersionCheckAsynctask task;

	/**
	 * Holds whichever dialog is showing (name input, update or exit); every button handler
	 * dismisses through it, so opening another dialog replaces the reference to the previous one.
	 */
	private AlertDialog m_dlg;

	/**
	 * Loaded from FILE_NAME in onCreate; the keys "name", "hash" and "init" are written in this
	 * class and persisted through saveConfig.
	 */
	public Config config;

	/**
	 * Taken from the version.url system property, falling back to the built-in address when it is
	 * unset.
	 */
	private static final String VersionServerURL = System.getProperty("version.url", "https://version.example/home/getVersionCode?p_id=1");

	/**
	 * Absolute path of dat.ini in the cache directory, used both to load the config and to store
	 * it.
	 */
	private String FILE_NAME;

	/**
	 * ゲーム画面のフレームレート
	 */
	private static final int FRAME_RATE = 50;

	/**	 ゲームキャンバス1 */
	public Game001_View canvas;


	/**
	 * Logical game size passed to canvas.setGameScreenSize, together with SCREEN_HEIGHT.
	 */
	private static final int SCREEN_WIDTH = 480;

	private static final int SCREEN_HEIGHT = 768;


	/**
	 * ランキング
	 * @param score スコア
	 * @param time
	 * @param userName プレイヤーの名前
	 * @param hash
	 */
	public void GoRankingScreen(final int score,final int time,String userName,final String hash){
		// A null name means none is stored yet; the dialog collects one and calls back into this
		// method with it.
		if(userName == null){
			showNameInputDialog(score, time,hash);
		}
		else {
			Intent intent = new Intent(MainActivity.this,
					com.jp.kakisoft.p01.ranking.MainActivity.class);
			intent.putExtra("score",score);
			intent.putExtra("time",time);
			intent.putExtra("name", userName);
			intent.putExtra("hash", hash);
			startActivityForResult(intent, RANKING);
			// BGM is stopped with false on leaving; onActivityResult passes true when RANKING
			// returns.
			canvas.BGMPlayStop(false);
		}




	}
	public void GoTweet(String comment,String link){
		if(TweetUtil.appInstalledOrNot(this)){
			String str = String.format("%s",comment);
			// The comment and the link are appended straight after message= with no separator
			// added, so any spacing must already be in the strings.
			String uri = "twitter://post?message=" + str + link;
			LogUtil.log(getClass(),uri);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			startActivityForResult(intent,TWEET);
		}else {
			// Reached when TweetUtil.appInstalledOrNot returns false; the message goes through the
			// throttled Toast below.
			Toast(handler,"ツイッターがインストールされていません");
		}
	}

	private boolean fPause;

	private boolean fToastRun;

	private Handler handler = new Handler();

	/**
	 * Drops toasts that come too quickly: fToastRun is set when the posted toast runs and is
	 * cleared by a second thread after a 3000 ms sleep, and calls made while it is true show
	 * nothing. The handler must belong to the main thread, since the toast is shown from its
	 * posted runnable.
	 */
	public void Toast(final Handler handler,final String text) {
			if(fToastRun == false) {

				new Thread() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								fToastRun = true;
								ToastMaster.makeText(
										getBaseContext(),
										text,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}.start();

				new Thread() {
					public void run() {
						try {
							Thread.sleep(3000);
							fToastRun = false;
						} catch (Exception e) {

						}
					}
				}.start();
			}
	}
	/**
	 * init tells SampleActivity whether this is the first launch; the result comes back under
	 * LIVE_2D.
	 */
	private void startSampleActivity(boolean init) {
		Intent intent = new Intent(MainActivity.this,SampleActivity.class);
		intent.putExtra("init",init);
		startActivityForResult(intent,LIVE_2D);
	}


	/**
	 * 名前の入力ダイヤログ
	 * @param score
	 * @param time
	 */
	public void showNameInputDialog(final int score,final int time,final String hash) {

		LogUtil.log(getClass(),"call showNameInputDialog()");

		int layout = R.layout.input_name_view;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout,null);
		dialog.setView(view);

		final EditText editText = view.findViewById(R.id.editText1);

		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = editText.getText().toString();

				// Newlines are removed before checking, so "ab\ncd" becomes "abcd" (4 chars) and
				// passes.
				StringBuffer sb = new StringBuffer(name);
				deleteChar(sb,'\n');
				name = sb.toString();

				// Each failure is thrown with its message, which the catch shows in
				// error_message_view while the dialog stays open for another try; a length of 1 to
				// 10 UTF-16 chars is accepted.
				try {
					if(name.length()==0){
						throw new Exception("名前を入力してください");
					}else if(name.length() > 10){
						throw new Exception("制限数を越えています");
					}
					// The name is saved before GoRankingScreen is called again, and that call now
					// takes the non-null branch.
					canvas.setUserName(name);
					config.addProperty("name", name);
					saveConfig();
					m_dlg.dismiss();
					GoRankingScreen(score,time,name,hash);
				}
				catch(Exception e){
					TextView textView = view.findViewById(R.id.error_message_view);
					textView.setText(e.getMessage());
				}

			}

		});
		m_dlg = dialog.show();
		m_dlg.setCanceledOnTouchOutside(false);
	}

	/**
	 * Removes every occurrence of each given char, rescanning from the start after each deletion.
	 */
	private void deleteChar(StringBuffer sb,char...  ch){
		for(char c : ch){
			int i;
			while( (i = sb.indexOf(String.valueOf(c))) >= 0){
				sb.deleteCharAt(i);
			}
		}


	}




	/**
	 * Posts isUpdateDialog to the given handler from a new thread; the handler must run on the
	 * main thread because the dialog is built there.
	 */
	public void GoUpdate(final Handler handler){

		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						isUpdateDialog();
					}
				});
			}
		}.start();
	}
	/**
	 * Request codes that tell the results apart in onActivityResult.
	 */
	private static final int LIVE_2D = 1;

	private static final int RANKING = 2;

	private static final int TWEET = 3;

	private static final int UPDATE_PAGE = 4;


	/**
	 * resultCode is only logged; TWEET has no branch, so returning from a tweet does nothing else.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == LIVE_2D){
			LogUtil.log(getClass(),"istaskEND?" + task.isFinished());
			LogUtil.log(getClass(),"isUpdate?" + task.isUpdate());
			// isUpdate() stays false until the task's onPostExecute has run, so a check still in
			// progress here counts as no update.
			setupGameView(task.isUpdate());
		}else if(requestCode == RANKING){
			canvas.BGMPlayStop(true);
		}else if(requestCode == UPDATE_PAGE){
			// Coming back from the store page clears the pause set by the update dialog; the
			// onResume that follows restarts the game.
			fPause = false;

		}
		LogUtil.log(getClass(), "onActivityResult " + requestCode + " " + resultCode);
	}

	private void setupGameView(boolean fupdate){
		// Replaces the current layout; canvas is non-null only from this point on.
		setContentView(R.layout.main);
		// TAP_MAX is static and is set before the view is configured.
		Game001_View.TAP_MAX = 1;
		canvas = findViewById(R.id.game);
		canvas.setFrameRate(FRAME_RATE);
		canvas.setGameScreenSize(SCREEN_WIDTH, SCREEN_HEIGHT);
		canvas.UpdateGameFlag(fupdate);
		// ad is created only here, so forwarding of the ad lifecycle begins once the game view
		// exists.
		ad = new Admob(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",R.id.layout_ad);
		invalidateOptionsMenu();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Instance = this;
		FILE_NAME = new File(getCacheDir() + "/dat.ini").getAbsolutePath();
		// The config must be loaded before isFirstPlay reads it below.
		config = new Config(FILE_NAME,true);
		SystemUtil.onFullScreen(this);
		task = new VersionCheckAsynctask(this);
		task.setURL(VersionServerURL);
		// The check runs while SampleActivity is showing; its result is read when that screen
		// returns.
		task.execute();
		boolean ret = isFirstPlay();
		startSampleActivity(ret);
	}






	@Override
	public void finish() {
		super.finish();
	}



	@Override
	protected void onDestroy() {
		// The ad and the game view are released only if setupGameView has run.
		super.onDestroy();

		if(ad!= null){
			ad.onDestroy();
		}
		if(canvas !=null){
			canvas.release();
		}
		LogUtil.log(getClass(),"onDestroy()");
	}

	/**
	 * ユーザーの情報を保存する
	 */
		public void saveConfig(){
			// Writes the whole config to FILE_NAME; it is called after each change.
			config.store(FILE_NAME, null);
		}



	/**
	 * アクティビティ起動時の処理
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(canvas != null){
			canvas.onStart();
		}

		LogUtil.log(getClass(), "onStart()");
	}

	/**
	 * アクティビティ再開時の処理
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (ad != null) {
			ad.onResume();
		}
		LogUtil.log(getClass(), "onResume()");
		// While a dialog holds fPause, the game stays paused even after the activity resumes, and
		// the dialog's buttons resume it instead.
		if(canvas != null && fPause == false) {
			canvas.onResume();
		}

	}

	/**
	 * アクティビティ停止時の処理
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(canvas != null){
			canvas.onStop();
		}
		LogUtil.log(getClass(), "onStop()");
	}

	/**
	 * アクティビティ中断時の処理
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (ad != null) {
			ad.onPause();
		}
		if(canvas != null){
			canvas.onPause();
		}

		LogUtil.log(getClass(), "onPause()");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.log(getClass(),"onRestart()");
	}


	/**
	 * On key down, Back is always consumed; it opens the exit dialog only when the game view
	 * exists and is not showing how-to-play. Other keys and key-up events get the default
	 * handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
		   	case KeyEvent.KEYCODE_BACK:
		   		if(canvas != null){
		   			boolean ret = canvas.isHowToPlay();
		   			if(!ret){
		   				isExit();
					}
		   		}

				return true;
			default :
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	private void isUpdateDialog() {

		LogUtil.log(getClass(),"call isUpdateDialog()");

		int layout = R.layout.update_dialog_view;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout,null);
		dialog.setView(view);
		dialog.setCancelable(false);
		// fPause keeps onResume from restarting the game while this dialog, which can't be
		// cancelled, is up.
		fPause = true;
		canvas.onPause2();

		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VersionCheckAsynctask.jumpInstallPage(Instance,UPDATE_PAGE);
				m_dlg.dismiss();

			}

		});
		view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears the pause and resumes the game at once, without going to the store.
				fPause = false;
				canvas.onResume();
				m_dlg.dismiss();

			}

		});
		m_dlg = dialog.show();
		m_dlg.setCanceledOnTouchOutside(false);
	}

	private void isExit() {
		// Same pause rule as the update dialog: the game stays frozen until a button is pressed.
		fPause = true;
		canvas.onPause2();
		int layout = R.layout.dialog_view;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout,null);
		dialog.setView(view);
		dialog.setCancelable(false);

		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				m_dlg.dismiss();
				finish();
				fPause = false;
			}

		});
		view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				fPause = false;
				canvas.onResume();
				m_dlg.dismiss();
			}

		});
		m_dlg = dialog.show();
		m_dlg.setCanceledOnTouchOutside(false);


	}

	/**
	 * Returns true only when init reads false. That run also builds a hash from the current time
	 * in milliseconds, stores hash and init=true and saves them, so later launches return false.
	 */
	private boolean isFirstPlay(){
			boolean ret;

			ret = config.getPropertyBool("init");

			if(ret == false){
				String hash = HashUtil.createHashString("" + System.currentTimeMillis());
				config.addProperty("hash",hash);
				config.addProperty("init",true);
				saveConfig();
				LogUtil.log(getClass(),"hash = " + hash);
			}
			return !ret;

	}

	private EditText getEditText(int id,View view){
		return view.findViewById(id);
	}

	/**
	 * Throws NumberFormatException when the field is empty or doesn't hold a decimal integer.
	 */
	private int getInteger(EditText e){
		return Integer.parseInt(e.getText().toString());
	}
	/**
	 * Shows four integer fields; OK applies them to the game view in this order: gauge time,
	 * score, combo value, font size. Needs canvas to be set.
	 */
	private void ShowDialog(int layout){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout,null);

		final EditText t1 =  getEditText(R.id.editText1,view);
		final EditText t2 =  getEditText(R.id.editText2,view);
		final EditText t3 =  getEditText(R.id.editText3,view);
		final EditText t4 =  getEditText(R.id.editText4,view);

		dialog.setView(view);

		dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				canvas.setDefaultGageTime(getInteger(t1));
				canvas.setDefaultScroer(getInteger(t2));
				canvas.setDefaultComboValue(getInteger(t3));
				canvas.setFontSize(getInteger(t4));

			}
		});
		dialog.setNegativeButton("Cansel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {


			}
		});

		 dialog.show();
	}

	/**
	 * Needs Instance, which onCreate sets; calling it before that throws NullPointerException.
	 */
	public static void exit(){
		Instance.finish();
	}




}
