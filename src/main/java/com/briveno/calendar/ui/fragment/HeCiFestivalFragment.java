/*
 * Shows a fixed list of greeting texts and hands the tapped one back to the activity that started
 * the host. onCreate builds the inflater the adapter uses, onCreateView inflates the list layout,
 * and onActivityCreated then finds its views and wires the adapter and click listener. A tap
 * copies the text into a static field on the list activity, puts it in a result Intent under
 * "heci" and finishes the host activity.
 */
package com.briveno.calendar.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.briveno.calendar.utils.LoggUtils;

public class HeCiFestivalFragment extends Fragment{
    /**
     * Holds -1 until a row is tapped, then the tapped position.
     */
    private int mIndex = -1;
    /**
     * Set in onCreate, so it exists before the adapter's getView inflates any row.
     */
    private LayoutInflater mInflater;
    private MyAdapter mAdapter;
    private ListView mHeCisView;
    private RelativeLayout mTopLayout;
    /**
     * Array index equals list position and item id, so adding or reordering entries changes what
     * each row shows and returns.
     */
    private String[] festival = {
            "粽子香，香厨房；艾叶香，香满堂；桃枝插在大门上，出门一望麦儿黄；这儿端阳，那儿端阳，处处端阳处处祥，祝您端午节快乐！",
            "每逢佳节倍思亲，祝你端午节平安快乐！！",
            "艾蒿高高门前舞，驱邪气，防五毒，高高兴兴过端午。",
            "又到端午了，又到了吃粽子的季节，忘不了那糯糯的，飘着清香的粽子……",
            "端午是夕阳中远山的剪影，你还停在我的画布中；只是我怕，今天疾驶而过，明天飞奔地来，而所有昨天的细节，早 已支离破碎……",
            "端午到了，我送你一个爱心粽子，第一层，体贴！第二层，关怀！第三层，浪漫！第四层，温馨！中间夹层，甜蜜！祝你梦中有我，天天都有一个好心情！",
            "祝岁数大心眼少的小朋友们六一快乐！放纵一下吧，别憋着啦！知道你平常装大人挺辛苦！过节了，想吃手就吃手，想尿床就尿床，谁管就咬谁！儿童节快乐！",
            "祝咱们这些表面风光内心彷徨；容颜未老人已沧桑；似乎有才实为江郎；成就难有郁闷经常；比骡子累比蚂蚁忙，比岳飞更忠良的老中青年儿童们，六一快乐！",
            "作为老大级的人物，我发短信很慎重的。名气是大家给的，地位是兄弟拼的，要对大家负责！我几十年如一日，及时提醒你：六一到了，小朋友该交保护费了！",
            "一年一度，在我们祝福天下所有的孩子儿童节快乐的这一天，也让我们每一个成年人回到童年，用最纯真的情怀最纯洁的心灵过一个快乐的儿童节!节日快乐!",
            "六一啦，给残留的童心放个假吧。建议一：在房间裸爬；建议二：在床上裸蹦；建议三：尝试穿开裆裤出门随意溜达。祝你六一快乐！天天都是儿童节！",
            "儿童节到来之际，祝曾经是孩子的你：青春不老，保持纯真的心，拥有甜美的微笑，孩童般的皮肤，无忧无虑的生活状态，对未来抱有幻想和憧憬！节日快乐！",
            "在我们祝福天下所有的孩子儿童节快乐的这一天，也让我们每一个成年人回到童年，用最纯真的情怀最纯洁的心灵过一个快乐的儿童节！节日快乐！",
    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because getView() only returns the inflated layout after onCreateView has
        // finished; calling it earlier would find no views.
        initView();
    }
    private void initView(){
        mTopLayout = (RelativeLayout) this.getView().findViewById(R.id.id_top_bar);
        // The shared list layout includes a top bar that this fragment keeps hidden.
        mTopLayout.setVisibility(View.GONE);
        mHeCisView = (ListView) this.getView().findViewById(R.id.heci_list_view);

        mAdapter = new MyAdapter();
        mHeCisView.setAdapter(mAdapter);
        mHeCisView.setOnItemClickListener(mItemListener);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.calendar_new_year_heci_list, container, false);
    }

    // Returns the chosen greeting to the calling activity and closes it
    private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mIndex = position;
            // Position indexes the array directly, which holds because the adapter's count is
            // festival.length.
            CalendarNewYearHeCiListsActivity.heciTxt = festival[position];
            Intent intent = new Intent();
            intent.putExtra("heci", CalendarNewYearHeCiListsActivity.heciTxt);
            LoggUtils.info("贺词：------->" +  CalendarNewYearHeCiListsActivity.heciTxt);
            FragmentActivity activity = getActivity();
            // The result must be set before finish so the caller receives RESULT_OK with the
            // "heci" extra.
            activity.setResult(FragmentActivity.RESULT_OK, intent);
            getActivity().finish();
        }

    };
    //list view adapter
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return festival.length;
        }

        @Override
        public Object getItem(int position) {
            return festival[position];
        }

        @Override
        public long getItemId(int location) {
            // Ids equal positions, so the third row has id 2.
            return location;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vView;
            // A new row is inflated only when the list offers no recycled view, and its TextView
            // is cached in the tag so reused rows skip findViewById.
            if (convertView == null) {
                vView = new ViewHolder();
                convertView = mInflater.inflate(R.layout.calendar_new_year_heci_item, null);
                vView.mTxt = (TextView) convertView.findViewById(R.id.item_txt);
                convertView.setTag(vView);
            } else {
                vView = (ViewHolder) convertView.getTag();
            }

            // Line breaks are removed only for display; the text returned on tap comes from the
            // array unchanged.
            vView.mTxt.setText(festival[position].replace("\n", ""));
            return convertView;
        }
    }

    /**
     * Caches the one TextView of a row layout.
     */
    class ViewHolder {

        TextView mTxt;
    }

}
