/*
 * Shows the ranking screen after a game. It builds the player's record from the launching Intent
 * plus display info, then starts a RankingShowAsynctask that registers the play, fetches the
 * player's rank and requests a page of 100 entries. The task's onFinish runs on the UI thread: it
 * refills the RankingListAdapter, highlights the player's row and scrolls near it, and sets the
 * header texts, a rank icon and a voice clip. The sOK flag and player.lank, both written by
 * onFinish, gate the tweet button. onPause and onRestart also stop or resume the game's main
 * activity through its static Instance.
 */
package com.jp.kakisoft.p01.ranking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.kakisoft.ads.Admob;
import com.jp.kakisoft.audio.VoicePlayer;
import com.jp.kakisoft.p01.R;
import com.jp.kakisoft.p01.ToastMaster;
import com.jp.kakisoft.tweet.TweetUtil;
import com.jp.kakisoft.util.SystemUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * This Handler is created on the UI thread with the activity, so the runnables that background
	 * threads post through it touch views on that thread.
	 */
	private final Handler handler = new Handler();
    private ListView listview1;
    private RankingListAdapter adapter;
    private PlayerInfo player;
    /**
     * fToastRun blocks new toasts for about three seconds after one is shown. fVoicePlayed is set
     * once and never cleared, so the rank voice plays at most once per activity instance.
     */
    private boolean fToastRun;
    private boolean fVoicePlayed;
    /**
     * True only while the most recent fetch succeeded; a failed fetch sets it back to false.
     */
    private boolean sOK;
    private VoicePlayer voice;
    private Admob ad;

    private static final int P_ID = 1;

    private RankingShowAsynctask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.onFullScreen(this);
        setContentView(R.layout.main3);
        // initGUI and init must run before start(0): the fetch result fills the adapter and list
        // view made in initGUI and plays a clip from the VoicePlayer made in init.
        initGUI();
        init();
        Intent intent = getIntent();
        createPlayer(intent);
        ad = new Admob(this, "YOUR_AD_UNIT_ID",
                R.id.layout_ad);
        start(0);
    }

    /**
     * Swaps the image in view viewID for drawable imageID. The new thread only posts the work, so
     * both decoding and setting the bitmap happen on the UI thread.
     */
    public void update(final int viewID, final int imageID)
    {
    	Thread thread = new Thread(){
    		public void run()
    		{
    			handler.post( new Runnable(){
    				public void run()
    				{
    			    	ImageView iv = findViewById(viewID);
    			    	iv.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageID));
    				}
    			});   			
    		}
    	};
    	thread.start();
    }

    private void init() {
        // Nine clips are registered, and getComment passes voice indices 0 to 8, one per rank
        // band.
        voice = new VoicePlayer(this, false);
        voice.add("audios/voice/d001.ogg");
        voice.add("audios/voice/d002.ogg");
        voice.add("audios/voice/d003.ogg");
        voice.add("audios/voice/d004.ogg");
        voice.add("audios/voice/d005.ogg");
        voice.add("audios/voice/d006.ogg");
        voice.add("audios/voice/d007.ogg");
        voice.add("audios/voice/d008.ogg");
        voice.add("audios/voice/d009.ogg");
    }

    /**
     * lank -1 marks that there is no rank yet; the tweet button refuses until a fetch sets it.
     * Slots info[0]..info[5] are read as width, height, dpi, model, brand and framework version.
     */
    private void createPlayer(Intent intent) {
        player = new PlayerInfo();
        // score and time fall back to 0 when the Intent lacks them; name and hash become null.
        player.score = intent.getIntExtra("score", 0);
        player.time = intent.getIntExtra("time", 0);
        player.name = intent.getStringExtra("name");
        player.hash = intent.getStringExtra("hash");
        player.lank = -1;
        player.p_id = P_ID;// 固定
        String[] info = new String[6];
        // Uses com.jp.kakisoft.util.DeviceInfo. The same-named class in this package fills only
        // four slots in a different order, so the two are not interchangeable here.
        com.jp.kakisoft.util.DeviceInfo.getAndroidInfo(this, info);
        player.width = info[0];
        player.height = info[1];
        player.dpi = info[2];
        player.model = info[3];
        player.brand = info[4];
        player.frameworkver = info[5];
    }

    private void start(int offset) {
        // Each call builds a new task because an AsyncTask instance can be executed only once.
        // This anonymous subclass overrides onFinish, which the task calls from onPostExecute.
        task = new RankingShowAsynctask(this) {
            @Override
            public void onFinish(boolean S_OK, String[] keys,
                    List<Map<String, String>> list, int lank, int lankMAX,
                    int offset) {
                if (S_OK) {
                    player.lank = lank;
                    // The list is replaced, not appended: old rows are removed before the new page
                    // is added.
                    adapter.clear();
                    int cnt = 0;
                    int select = -1;
                    Iterator<Map<String, String>> it = list.iterator();
                    while (it.hasNext()) {
                        Map<String, String> map = it.next();
                        PlayerInfo p = new PlayerInfo();
                        // keys holds column names in the order of the first response line.
                        // Positions 1 to 6 are read as hash, name, score, time, id and rank, so
                        // the server's column order must match.
                        p.hash = map.get(keys[1]);
                        p.name = map.get(keys[2]);
                        p.score = Integer.parseInt(map.get(keys[3]));
                        p.time = Integer.parseInt(map.get(keys[4]));
                        p.id = Integer.parseInt(map.get(keys[5]));
                        p.lank = Integer.parseInt(map.get(keys[6]));
                        add(p);
                        // select ends as the index of the last row whose hash matches the
                        // player's, or -1 when the page does not contain the player.
                        if (p.hash.equals(player.hash)) {
                            select = cnt;
                        }
                        cnt++;
                    }
                    adapter.setOffset(offset);
                    setSelect(select);

                    // Scrolls so that the row above the player's is at the top; for example,
                    // select 5 scrolls to row 4. With select 0 or -1 the list goes to the top.
                    if (select > 0) {
                        listview1.setSelection(select - 1);
                    } else {
                        listview1.setSelection(0);
                    }
                    String comment = getComment(lank);
                    // The five header fields get, in order: comment, rank, total ranked, this
                    // score and name. On failure, rank and total show "---".
                    setParams(comment, lank + "", lankMAX + "", player.score
                            + "", player.name);
                } else {
                    setParams(getResources().getString(R.string.error_01), "---",
                            "---", player.score + "", player.name);
                }
                sOK = S_OK;
            }
        };
        task.setPlayerInfo(player);
        task.setOffset(offset);
        // インスタンスを作り、実行
        task.execute();
    }

    private void playVoice(int i) {
        if (!fVoicePlayed) {
            fVoicePlayed = true;
            voice.start(i);
        }
    }

    /**
     * Picks an icon, voice index and message from thresholds tested in ascending order, so the
     * first bound greater than lank wins. For example, lank 150 fails the < 20 and < 100 tests and
     * lands in < 200, which gives icon004, voice 6 and lank_03. Voice indices fall from 8 for lank
     * below 20 to 0 for 10000 and above.
     */
    private String getComment(int lank) {
        String msg;
        if (lank < 20) {
            update(R.id.imageView1, R.drawable.icon004);
            playVoice(8);
            msg = getResources().getString(R.string.lank_01);
        } else if (lank < 100) {
            update(R.id.imageView1, R.drawable.icon004);
            playVoice(7);
            msg = getResources().getString(R.string.lank_02);
        } else if (lank < 200) {
            update(R.id.imageView1, R.drawable.icon004);
            playVoice(6);
            msg = getResources().getString(R.string.lank_03);
        } else if (lank < 500) {
            update(R.id.imageView1, R.drawable.icon001);
            playVoice(5);
            msg = getResources().getString(R.string.lank_04);
        } else if (lank < 1000) {
            update(R.id.imageView1, R.drawable.icon001);
            playVoice(4);
            msg = getResources().getString(R.string.lank_05);
        } else if (lank < 3000) {
            update(R.id.imageView1, R.drawable.icon001);
            playVoice(3);
            msg = getResources().getString(R.string.lank_06);
        } else if (lank < 7000) {
            update(R.id.imageView1, R.drawable.icon001);
            playVoice(2);
            msg = getResources().getString(R.string.lank_07);
        } else if (lank < 10000) {
            update(R.id.imageView1, R.drawable.icon008);
            playVoice(1);
            msg = getResources().getString(R.string.lank_08);
        } else {
            update(R.id.imageView1, R.drawable.icon006);
            playVoice(0);
            msg = getResources().getString(R.string.lank_09);
        }
        return msg;
    }

    /**
     * params needs at least five entries, which map in order onto textView1 to textView5.
     */
    private void setParams(String... params) {
        setText(params[0], R.id.textView1);
        setText(params[1], R.id.textView2);
        setText(params[2], R.id.textView3);
        setText(params[3], R.id.textView4);
        setText(params[4], R.id.textView5);
    }

    private void setSelect(int select) {
        adapter.setSelectID(select);
    }

    private void setText(String str, int id) {
        TextView t = findViewById(id);
        t.setText(str);
    }

    public void add(PlayerInfo... params) {
        for (PlayerInfo p : params) {
            adapter.add(p);
        }
    }

    private void initGUI() {
        // リスト
        adapter = new RankingListAdapter(this);
        listview1 = findViewById(R.id.list);

        listview1.setAdapter(adapter);
        TextView t = findViewById(R.id.textView1);
        // The asset font is applied only to textView1, the field that shows the rank comment.
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/m_ipa.ttf");
        t.setTypeface(tf);
        // imageButton1 and imageButton2 reload with offset 0 or 1, and imageButton3 tweets; all
        // three are handled in onClick.
        findViewById(R.id.imageButton1).setOnClickListener(this);
        findViewById(R.id.imageButton2).setOnClickListener(this);
        findViewById(R.id.imageButton3).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.onDestroy();
        }
        voice.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ad != null) {
            ad.onPause();
        }
        // Every pause of this screen stops the game's BGM and pauses the game activity, while
        // onRestart resumes only that activity's canvas.
        com.jp.kakisoft.p01.MainActivity.Instance.canvas.BGMPlayStop(true);
        com.jp.kakisoft.p01.MainActivity.Instance.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        com.jp.kakisoft.p01.MainActivity.Instance.canvas.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ad != null) {
            ad.onResume();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.imageButton1:
            start(0);
            break;
        case R.id.imageButton2:
            // Offset 1 acts only as a flag. The task replaces any positive offset with rank minus
            // 10, clamped at 0, so rank 57 starts the page at 47.
            start(1);
            break;
        case R.id.imageButton3:
            // lank stays -1 until a successful fetch sets it, and sOK turns false after a failed
            // fetch, so either condition blocks the tweet.
            if (!sOK || player.lank < 0) {
                Toast(handler, "順位の取得に失敗しています");
                break;
            }
            // The message is tweet_c1, then the rank as a decimal, then tweet_c2; for example,
            // rank 42 puts "42" between the two strings.
            String rank = String.format("%s%d%s", getResources().getString(R.string.tweet_c1), player.lank, getResources().getString(R.string.tweet_c2));
            GoTweet(rank, getResources().getString(R.string.app_URL));
            break;
        }
    }

    public void GoTweet(String rank, String url) {
        if (TweetUtil.appInstalledOrNot(this)) {// インストールを確認
            String tweetString = String.format("%s", rank);
            String TwitterURL = "twitter://post?message=" + tweetString + url;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(TwitterURL));
            startActivityForResult(intent, 0);
        } else {
            Toast(handler, "ツイッターがインストールされていません");
        }
    }

    // トーストの表示
    public void Toast(Handler handler, final String text) {
        // thread posts the toast to the UI thread, and thread2 clears fToastRun after 3000 ms.
        // Calls made in between are dropped.
        if (!fToastRun) {
            Thread thread = new Thread() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            fToastRun = true;
                            ToastMaster.makeText(getBaseContext(), text,
                                    android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            thread.start();
            Thread thread2 = new Thread() {
                public void run() {
                    try {
                        sleep(3000);
                        fToastRun = false;
                    } catch (Exception e) {
                    }
                }
            };
            thread2.start();
        }
    }
}
