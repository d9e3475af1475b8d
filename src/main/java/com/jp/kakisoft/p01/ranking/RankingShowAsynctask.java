/*
 * Runs one ranking round trip off the UI thread. doInBackground registers the play, asks for the
 * player's rank and the total ranked, then loads a 100-row page in which each line is
 * comma-separated key=value pairs. Results are kept in fields. On the UI thread, onPostExecute
 * closes the spinner and passes them to onFinish, which callers override. setPlayerInfo and
 * setOffset must be called before execute. Any exception stops the sequence and leaves S_OK false,
 * with fields not yet reached at their initial values. The base URL is read from the ranking.url
 * system property and falls back to a built-in default.
 */
package com.jp.kakisoft.p01.ranking;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jp.kakisoft.p01.LogUtil;
import com.jp.kakisoft.p01.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RankingShowAsynctask extends AsyncTask<String, Object, Void> {
    private static final int P_ID = 1;
    private ProgressDialog dialog;
    private static final String defaultURL = System.getProperty("ranking.url", "https://ranking.example/home");
    private PlayerInfo player;
    private int offset;
    private int lank;
    private int max;
    private boolean S_OK;
    private String[] keys;
    private List<Map<String, String>> list;

    public RankingShowAsynctask(Context context) {
        // プログレスダイアログの設定
        dialog = new ProgressDialog(context);
        dialog.setTitle(context.getResources().getString(R.string.connect));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be dismissed while requests run; onPostExecute closes it.
        dialog.setCancelable(false);
        // Created once per task and filled by getUsers; onFinish receives this same list.
        list = new LinkedList<Map<String, String>>();

    }

    /**
     * Empty hook that subclasses override to receive the results on the UI thread.
     */
    public void onFinish(boolean S_OK, String[] keys,
            List<Map<String, String>> list, int lank, int lankMAX, int offset) {

    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    protected void onPreExecute() {
        // 進捗状態を0に
        dialog.setProgress(0);
        // プログレスダイアログを表示
        dialog.show();
    };

    @Override
    protected void onPostExecute(Void result) {
        dialog.cancel();
        onFinish(S_OK, keys, list, lank, max, offset);
    }

    public void setPlayerInfo(PlayerInfo player) {
        this.player = player;
    }

    /**
     * Sends the play as GET query parameters and ignores the response body. Only name is
     * URL-encoded, and getInputStream strips spaces from the whole URL, so a model of "AB 12" is
     * sent as "AB12".
     */
    private void doUpdatePlayer(String action, PlayerInfo e) throws Exception {
        String cmd = String
                .format("%s?p_id=%d&score=%d&time=%d&name=%s&hash=%s&frameworkver=%s&brand=%s&width=%s&height=%s&model=%s&dpi=%s",
                        action, P_ID, e.score, e.time,
                        URLEncoder.encode(e.name), e.hash, e.frameworkver,
                        e.brand, e.width, e.height, e.model, e.dpi
                        );
        String url = defaultURL + "/" + cmd;
        LogUtil.log(this.getClass(), url);
        // HTTPリクエストを発行する
        InputStream is = getInputStream(url);
        // The stream is opened only to make the request happen, then closed at once.
        is.close();
    }

    private InputStream getInputStream(String url) throws Exception {
        String s = url.replaceAll(" ", "");
        HttpURLConnection h = (HttpURLConnection) new URL(s).openConnection();
        // A read that stalls longer than 5000 ms throws. doInBackground catches the exception and
        // ends the round with S_OK false.
        h.setReadTimeout(5000); // ミリ秒でタイムアウト
        return h.getInputStream();
    }

    @Override
    // 非同期でデータを取得、および処理 : 重い処理はこの中へ
    protected Void doInBackground(String... args) {
        try {
            // HTTPリクエストを発行する
            doUpdatePlayer("reg_play", player);
            int[] rankAndMax = new int[2];
            getLank("getLank", player, rankAndMax);
            lank = rankAndMax[0];
            max = rankAndMax[1];
            // A positive offset asks for a page centred on the player: the start moves ten places
            // before the rank, clamped at 0. For example, lank 57 gives 47 and lank 4 gives 0.
            if (offset > 0) {
                // 10位のオフセットを取得する
                offset = lank - 10;
                if (offset < 0) {
                    offset = 0;
                }
            }
            // keys are the column names of the first returned line, or null when the page is
            // empty.
            keys = getUsers("show_player", list, offset, 100);
            // Reached only after all three requests succeed.
            S_OK = true;
        } catch (Exception e) {
        }
        return null;
    }

    private static int toi(String s) {
        return Integer.parseInt(s);
    }

    /**
     * 自分の順位を取得する
     */
    public void getLank(String action, PlayerInfo player, int[] dest)
            throws Exception {
        // Each response line is split at commas, and fields 0 and 1 are parsed as rank and total,
        // so with several lines the last one wins; "57,1234" gives rank 57 of 1234. On error the
        // reader is closed and the exception is rethrown.
        BufferedReader br = null;
        String cmd = String.format("%s/%s?p_id=%d&hash=%s", defaultURL, action,
                P_ID, player.hash, player.score);
        try {
            InputStream is = getInputStream(cmd);
            br = new BufferedReader(new InputStreamReader(is));
            for (;;) {
                String l = br.readLine();
                if (l == null) {
                    break;
                }
                String[] st = l.split(",");
                dest[0] = toi(st[0]);
                dest[1] = toi(st[1]);
            }
            br.close();
        } catch (Exception e) {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ee) {
                }
            }
            throw e;
        }
    }

    /**
     * Requests limit rows starting at offset. Each line becomes an insertion-ordered map: the line
     * is split at commas, then each piece at its first '='. For example, "a=1,b=x=y" gives {a=1,
     * b=x=y}. A piece without '=' makes substring throw, which ends the whole fetch.
     */
    public String[] getUsers(String action, List<Map<String, String>> list,
            int offset, int limit) throws Exception {
        String[] ret = null;
        BufferedReader br = null;
        String cmd = String.format("%s/%s?p_id=%d&limit=%d&start=%d",
                defaultURL, action, P_ID, limit, offset);
        try {
            InputStream is = getInputStream(cmd);
            br = new BufferedReader(new InputStreamReader(is));
            for (;;) {
                String l = br.readLine();
                if (l == null) {
                    break;
                }
                String[] st = l.split(",");
                Map<String, String> map = new LinkedHashMap<String, String>();
                for (String s : st) {
                    int sep = s.indexOf('=');
                    map.put(s.substring(0, sep), s.substring(sep + 1));
                }
                list.add(map);
                // The key array comes only from the first line, so columns that appear only in
                // later lines are missing from it.
                if (ret == null) {
                    ret = new String[map.size()];
                    map.keySet().toArray(ret);
                }
            }
            br.close();
        } catch (Exception e) {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ee) {
                }
            }
            throw e;
        }
        return ret;
    }

}
