/*
 * Adapts PlayerInfo rows to the ranking list. Each row shows the rank followed by "位", the name
 * and the score, and recycled views are reused. The owner sets select through setSelectID before
 * the list redraws, and getView compares each position with it to choose the rank cell's
 * background. Rows cannot be clicked, because isEnabled returns false for every position.
 */
package com.jp.kakisoft.p01.ranking;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jp.kakisoft.p01.R;

public class RankingListAdapter extends ArrayAdapter<PlayerInfo> {

    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted; positions count from 0.
     */
    private int select;
    private int offset;
    private Drawable bg1;
    private Drawable bg2;

    public RankingListAdapter(Context context) {
        // simple_list_item_1 only satisfies the superclass constructor, because getView inflates
        // rank_raw instead.
        this(context, android.R.layout.simple_list_item_1);
    }

    public RankingListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // まずレイアウトファイルを指定するためにXMLからViewオブジェクトを構築する
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        select = -1;
        bg1 = context.getResources().getDrawable(R.drawable.bg_color2);
        bg2 = context.getResources().getDrawable(R.drawable.bg_color3);

    }
    @Override
    public boolean isEnabled(int position) {
    	return false;
    }

    // オフセットを変更する
    public void setOffset(int i) {
        offset = i;
    }

    // 選択IDを変更する
    public void setSelectID(int select) {
        this.select = select;
    }

    // ビューにテキストを設定する
    private void setText(String str, int id, View view) {
        TextView t = view.findViewById(id);
        t.setText(str);
    }

    private void setStale(int id, int staleID, View view) {
        TextView t = view.findViewById(id);
            t.setBackgroundResource(staleID);
    }

    private void set(PlayerInfo node, View view) {
        setText(node.name, R.id.textView2, view);
        setText(String.valueOf(node.score), R.id.textView3, view);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no recycled row is available. Otherwise the recycled row's
        // texts and background are all overwritten below.
        if (view == null) {
            // 受け取ったビューがnullなら新しくビューを生成
            view = inflater.inflate(R.layout.rank_raw, null);
        }
        PlayerInfo node = getItem(position);
        set(node, view);
        // The label uses the server's lank rather than position + 1, so ranks stay correct when
        // the page starts at an offset.
        setText(node.lank + "位", R.id.textView1, view);
        // Both branches set the background, so a recycled view that was highlighted loses its
        // highlight; with select 3, only position 3 gets button_design2.
        if (position == select) {
            setStale(R.id.textView1, R.xml.button_design2, view);
        } else {
            setStale(R.id.textView1, R.xml.button_design1, view);
        }
        return view;
    }
}
