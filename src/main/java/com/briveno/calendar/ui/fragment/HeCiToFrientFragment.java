/*
 * Shows a fixed list of birthday greetings and hands the tapped one back to the host activity. The
 * fragment lifecycle sets the order: onCreate builds the inflater the adapter rows use,
 * onCreateView inflates the list layout, and onActivityCreated wires the list. A tap stores the
 * greeting in a static field of CalendarNewYearHeCiListsActivity, returns it under the "heci"
 * extra with RESULT_OK, and finishes the activity.
 */
package com.briveno.calendar.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearHeCiListsActivity;

public class HeCiToFrientFragment extends Fragment {

    /**
     * Position of the last tapped row, -1 until the first tap.
     */
    private int mIndex = -1;
    private ListView mHeCisView;
    private MyAdapter mAdapter;
    private LayoutInflater mInflater;
    private RelativeLayout mTopLayout;

    /**
     * List order follows this array, and a row position indexes it directly, so position 0 returns
     * the first entry.
     */
    private String[] friends = {
            "物换星移,不会为我们停留,唯有你我的爱情,永藏在心的深处,祝你生日快乐!",
            "Happy birthday to you! For all you do the whole year through,this brings world of love to you.",
            "For the love we share and the memories, too,I'm hoping your birthday is happy for you.",
            "有树的地方,就有我的思念;有你的地方,就有我深深的祝福,祝你生日快乐!",
            "爱情使人变傻,情话是一堆傻话,情书是傻话连篇,情人则是一个个小傻瓜.生日快乐,我的小傻瓜!",
            "生日值得纪念/因为自那一刻起/许多东西在冥冥中/有了一种重新的安排/包括你我的相遇/相识/相爱/让我们彼此珍惜!",
            "也许你并不是为我而生，可我却有幸与你相伴。愿我在有生之年，年年为你点燃生日的烛焰。",
            "在你生日这一天，没能陪在你身边，不能给你我温暖，只能留下我的愿，愿你快乐每一天!",
            "在你生日之际，我只有默默的为你祈祷为你祝福：生日快乐，永远幸福!",
            "我愿意做甜甜的蛋糕，送你甜甜的祝福，我愿意做柔柔的烛光，送你深深的祝福，祝你生日快乐",
            "托白云送去我绵绵不尽的思念，托清风送去我轻轻的祝福。祝您生日快乐!",
            "一句问候，一声祝福，一切如愿，一生幸福，一世平安。祝生日快乐!",
            "我想你的时候最缠绵，无论我们相距多远，前面的路有多坎坷，只想说：你是我今生最大的幸福。祝你生日快乐。",
            "献上我对你的爱，祝你生日充满温馨，感谢你一直以来对我的关怀和照顾，祝我美丽的乐观的热情的健康自信的充满活力的姐姐生日快乐！",
            "你是大树，为我们遮蔽风风雨雨；你是太阳，为我们的生活带来光明。亲爱的父亲，祝你健康、长寿。生日快乐！",
            "爱你，谢谢你，还要声声不断祝福你，因为母亲能做到的一切你都做到了。祝你生日快乐！",
            "爸爸/妈妈，献上我的谢意，为了这么多年来您对我付出的耐心和爱心！愿我的祝福，如一缕灿烂的阳光，在您的眼里流淌。生日快乐！",
            "拥有一份美好的友谊，如同拥有一份甜美的祝福：祝你健康，愿你快乐。但愿我的千万个祝福，永远陪伴你左右。生日快乐！",
            "难忘是你我纯洁的友情，可贵是不变的真情，很高兴能认识你，献上我最爱的水晶，祝你生日快乐！",
            "任时光匆匆，岁月流逝。永不腿色的是祝福；永不改变的是友情。我深深的祝福你：生日快乐、开心！直到永远。",
            "世上若有诤友，那就是如你对我那样关怀的朋友。我的挚友，祝生日快乐，新的一年中好运、健康、快乐！",
            "酒越久越醇，朋友相交越久越真；水越流越清，世间沧桑越流越淡。祝生日快乐，时时好心情。",
            "在我记忆的画面上增添了许多美好的怀念，似锦如织，我亲爱的朋友请接受我深深的祝愿，愿所有的欢乐都陪伴着你！"
    };

    /**
     * initView calls getView(), which is only non-null once onCreateView has returned, so it runs
     * here rather than in onCreate.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    /**
     * Rows are inflated with this inflater, so it must exist before the adapter draws anything.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.calendar_new_year_heci_list, container,
                false);
    }

    private void initView() {
        mTopLayout = (RelativeLayout) getView().findViewById(R.id.id_top_bar);
        // The shared layout has a top bar that this fragment hides.
        mTopLayout.setVisibility(View.GONE);
        mHeCisView = (ListView) getView().findViewById(R.id.heci_list_view);
        mAdapter = new MyAdapter();
        mHeCisView.setAdapter(mAdapter);
        // The listener field is set when the fragment is constructed, so it is non-null by the
        // time the list is wired.
        mHeCisView.setOnItemClickListener(mItemListener);
    }

    // Returns the chosen greeting to the calling activity and closes it
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            mIndex = position;

            // The static field and the intent extra carry the same string, so a caller can read
            // either one.
            CalendarNewYearHeCiListsActivity.heciTxt = friends[position];
            Intent intent = new Intent();
            intent.putExtra("heci",
                    CalendarNewYearHeCiListsActivity.heciTxt);
            System.out.println(
                    "贺词：------->" + CalendarNewYearHeCiListsActivity.heciTxt);
            // The result reaches whichever screen started the host activity for a result, under
            // the key "heci".
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();

        }
    };

    private class MyAdapter extends BaseAdapter {

        /**
         * 23 greetings, so 23 rows, with positions 0 to 22.
         */
        @Override public int getCount() {
            return friends.length;
        }

        @Override public Object getItem(int position) {
            return friends[position];
        }

        /**
         * The row id equals the position, which matches the index used in onItemClick.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;
            // A recycled row already holds its ViewHolder in its tag, so only new rows pay for
            // inflation and findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.calendar_new_year_heci_item,
                        null);
                holder.mTxt = (TextView) convertView.findViewById(R.id.item_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Line breaks are stripped before display, so each greeting shows as a single run of
            // text.
            holder.mTxt.setText(friends[position].replace("\n", ""));

            return convertView;
        }
    }

    /**
     * Caches the row's TextView so that rebinding a row avoids findViewById.
     */
    class ViewHolder {
        TextView mTxt;
    }
}
