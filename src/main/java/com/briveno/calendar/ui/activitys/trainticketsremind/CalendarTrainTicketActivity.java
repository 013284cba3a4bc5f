/*
 * Runs a three-page swipeable screen for train-ticket booking reminders: an image page, a
 * TicketView date picker and a list of saved reminder days. A ViewSwitcher holds two empty
 * containers from makeView, and each page in mViews is moved into whichever container is about to
 * show, while mViewIdx cycles through the pages on horizontal flings. Picking a date in TicketView
 * adds it to mDays, saves the list with Utils.saveChunYun and refreshes the list. Tapping a row
 * selects it and shows the delete button, which removes that day after a confirm dialog. initData
 * must run before setFactory and the first swapView, because both read the pages in mViews.
 */
package com.briveno.calendar.ui.activitys.trainticketsremind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.briveno.calendar.R;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.customControl.TicketView;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.DateUtil;
import com.briveno.calendar.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarTrainTicketActivity extends BaseActivity implements ViewSwitcher.ViewFactory,
        View.OnClickListener, SimpleSkinInterface {
    private ViewSwitcher mViewSwitch = null;
    /**
     * Pages in swipe order: 0 is the image page, 1 the TicketView, 2 the list page. onRefreshSkin
     * relies on index 2 being the list page.
     */
    private List<View> mViews = new ArrayList<View>(3);
    /**
     * Index into mViews of the page on screen, kept in the range 0 to size-1 by previous and next.
     */
    private int mViewIdx = 0;
    /**
     * Saved reminder day strings, one per list row. Row positions, selectIndex and the adapter's
     * selectItem all index this list directly.
     */
    private List<String> mDays = new ArrayList<String>();
    private ListView tixingList;
    private TicketView tv;
    private LayoutInflater mInflater;
    private TextView mNothing;
    SimpleSkin.SkinNode mNode;
    private Button mDeleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewSwitch = new ViewSwitcher(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mViewSwitch.setLayoutParams(lp);
        setContentView(mViewSwitch);
        mViewSwitch.setInAnimation(this, android.R.anim.fade_in);
        mViewSwitch.setOutAnimation(this, android.R.anim.fade_out);
        mInflater = LayoutInflater.from(this);
        SimpleSkin.getInstance().addListenerEx("CalendarTrainTicketActivity", this);
        initData();
        // setFactory asks makeView for the switcher's two child containers, so getCurrentView is
        // non-null on the next line and page 0 can be placed in it.
        mViewSwitch.setFactory(this);
        swapView(mViews.get(0), (ViewGroup) mViewSwitch.getCurrentView());
    }

    private void initData() {

        View imagePage = mInflater.inflate(R.layout.chunyun_image_page, null);
        mViews.add(imagePage);
        tv = new TicketView(this);
        tv.setRedimeListener(mReListener);
        mViews.add(tv);

        mDays = Utils.getChunYun(this);
        View listPage = mInflater.inflate(R.layout.chunyun_list, null);

        tixingList = (ListView) listPage.findViewById(R.id.chunyun_list);
        mAdapter = new MyAdapter();
        RelativeLayout mTop = (RelativeLayout) listPage.findViewById(R.id.id_top_bar);
        // The top bar is coloured here only if a skin node is already set; a later onRefreshSkin
        // recolours it.
        if (mNode != null) {
            mTop.setBackgroundColor(mNode.topColor);
        }
        mNothing = (TextView) listPage.findViewById(R.id.nothing);
        mNothing.setOnClickListener(mListener);
        mDeleteBtn = (Button) listPage.findViewById(R.id.delete);
        mDeleteBtn.setOnClickListener(mListener);
        mDeleteBtn.setVisibility(View.GONE);
        tixingList.setAdapter(mAdapter);
        tixingList.setOnItemClickListener(mItemClickListener);
        mViews.add(listPage);
        // Sets the empty state of the list page to match the days just loaded.
        setNothing();
    }

    private void setNothing() {
        // On a null or empty list the "nothing" text replaces the list and the delete button is
        // hidden. Otherwise the delete button keeps its state and only appears after a row is
        // tapped.
        if (mDays == null || mDays.size() < 1) {
            mNothing.setVisibility(View.VISIBLE);
            tixingList.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
        } else {
            mNothing.setVisibility(View.GONE);
            tixingList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first. The event is consumed, and not passed to
        // child views, only when the detector reports it handled, which the listener does for any
        // fling.
        return mDetector.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
    }

    GestureDetector mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // A fling faster than 350 pixels per second to the right goes back one page, and one
            // faster than that to the left goes forward. Slower flings change nothing but are
            // still consumed.
            if (velocityX > 350f) {
                mViewSwitch.setInAnimation(getApplicationContext(), R.anim.push_right_in);
                mViewSwitch
                        .setOutAnimation(getApplicationContext(), R.anim.push_right_out);
                // The index is moved first so that swapView fills the hidden container with the
                // target page before showPrevious animates to it. With two containers, the next
                // view is the hidden one in both directions.
                previous();
                swapView(
                        mViews.get(mViewIdx),
                        (ViewGroup) mViewSwitch.getNextView());
                mViewSwitch.showPrevious();
            } else if (velocityX < -350f) {
                mViewSwitch.setInAnimation(getApplicationContext(), R.anim.push_left_in);
                mViewSwitch.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
                next();
                swapView(mViews.get(mViewIdx),
                        (ViewGroup) mViewSwitch.getNextView());
                mViewSwitch.showNext();
            }
            return true;
        };
    });

    @Override
    public View makeView() {
        // A bare container. Pages are put into it by swapView, so the factory never creates page
        // content itself.
        LinearLayout v = new LinearLayout(this);
        return v;
    }

    /**
     * Clears the container, then adds the page. The page must not still sit in the other
     * container; this holds because with three pages the new index always differs from the page on
     * screen.
     */
    private <T extends ViewGroup> void swapView(View src, T des) {
        if (des != null) {
            des.removeAllViews();
            des.addView(src);
        }
    }

    private void previous() {
        if (mViewIdx == 0) {
            // Wraps from the first page to the last, so with three pages 0 becomes 2.
            mViewIdx = mViews.size() - 1;
        } else {
            mViewIdx--;
        }
    }

    private void next() {
        // Wraps forward, so with three pages 2 becomes 3 % 3 = 0.
        mViewIdx++;
        mViewIdx %= mViews.size();
    }

    private class MyAdapter extends BaseAdapter {
        /**
         * Position of the highlighted row, or -1 when none is highlighted.
         */
        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public Object getItem(int position) {
            return mDays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder = null;
            // Inflates and caches the row's text views only for a new row. Recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.chunyun_list_item, null);
                vHolder.mTiXingDay = (TextView) convertView.findViewById(R.id.tixing_day);
                vHolder.mNetTicketDay = (TextView) convertView.findViewById(R.id.net_dingpiao);
                vHolder.mLocationTicketDay = (TextView) convertView
                        .findViewById(R.id.location_dingpiao);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // Every row sets its background, so a recycled row that was highlighted before is
            // reset to white.
            if (selectItem == position) {
                convertView.setBackgroundColor(getResources().getColor(R.color.gray));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            }
            Calendar vC = DateUtil.StringToCalendar(mDays.get(position), null);
            // Calendar.MONTH is zero-based, hence the +1. A stored day of January 3 shows as
            // "1月3日".
            vHolder.mTiXingDay.setText((vC.get(Calendar.MONTH) + 1) + "月"
                    + vC.get(Calendar.DATE) + "日");
            // Ticket dates shown are 17 days (station) and 19 days (online/phone) after the reminder day
            vC.add(Calendar.DATE, 17);
            String mLocationStr = "车站窗口/代售点预订"
                    + (vC.get(Calendar.MONTH) + 1) + "月" + vC.get(Calendar.DATE) + "日票";
            // The red background spans from the character after "订" through the first "日". The
            // prefix contains no "日", so the span covers just the date. For a reminder day of
            // January 3, the text ends "1月20日票" and "1月20日" is highlighted.
            SpannableString mLocationSpan = Utils.getBackGroundColorSpan(
                    CalendarTrainTicketActivity.this, mLocationStr,
                    mLocationStr.indexOf("订") + 1, mLocationStr.indexOf("日") + 1,
                    getResources().getColor(R.color.red));
            vHolder.mLocationTicketDay.setText(mLocationSpan);
            // Two more days, making 19 in all: January 3 gives January 22 for online and phone
            // booking.
            vC.add(Calendar.DATE, 2);
            String mNetStr = "互联网/电话预订"
                    + (vC.get(Calendar.MONTH) + 1) + "月" + vC.get(Calendar.DATE) + "日票";
            SpannableString mNetSpan = Utils.getBackGroundColorSpan(
                    CalendarTrainTicketActivity.this, mNetStr,
                    mNetStr.indexOf("订") + 1, mNetStr.indexOf("日") + 1,
                    getResources().getColor(R.color.red));
            vHolder.mNetTicketDay.setText(mNetSpan);
            return convertView;
        }
    }

    /**
     * Holds a row's three text views in the row's tag, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView mTiXingDay;
        TextView mNetTicketDay;
        TextView mLocationTicketDay;
    }

    private TicketView.IRedimeEventListener mReListener = new TicketView.IRedimeEventListener() {

        @Override
        public void selectDate(String pDateStr) {
            // A date already in the list is ignored: nothing is saved, refreshed or toasted.
            if (!mDays.contains(pDateStr)) {
                mDays.add(pDateStr);
                // Sorted as strings, then saved, so the stored list and the rows on screen share
                // one order.
                Collections.sort(mDays);
                Utils.saveChunYun(CalendarTrainTicketActivity.this, mDays);
                mAdapter.notifyDataSetChanged();
                setNothing();
                Toast.makeText(CalendarTrainTicketActivity.this, "添加提醒成功！", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Assigned in initData before any listener can fire, so the listeners can use it without a
     * null check.
     */
    private MyAdapter mAdapter;

    @Override
    public void onClick(View v) {
        Toast.makeText(this, "" + v, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        // The node is kept so that initData can colour the top bar if it runs later. The list page
        // is recoloured only once it exists in mViews at index 2.
        mNode = pNode;
        if (pNode != null && mViews.size() > 2) {
            mViews.get(2).findViewById(R.id.id_top_bar).setBackgroundColor(pNode.topColor);
        }
    }

    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete:

                    // Without a selected row, the delete button does nothing.
                    if (selectIndex != -1) {
                        AlertDialog.Builder vBuilder = new AlertDialog.Builder(
                                CalendarTrainTicketActivity.this);
                        vBuilder.setTitle("提示");
                        vBuilder.setMessage("确定要删除该条订票提醒吗？删除后将不提醒您预订火车票。");
                        vBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes by position. The position came from the tapped row, and
                                // the adapter reads mDays directly, so it names the same day.
                                mDays.remove(selectIndex);
                                Utils.saveChunYun(CalendarTrainTicketActivity.this, mDays);
                                // Clears the highlight and the selection. The delete button stays
                                // visible unless the list is now empty, in which case setNothing
                                // hides it.
                                mAdapter.setSelectItem(-1);
                                mAdapter.notifyDataSetChanged();
                                setNothing();
                                dialog.dismiss();
                                selectIndex = -1;
                            }

                        });
                        vBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        vBuilder.create().show();
                    }
                    break;
                // Tapping the empty-list text goes back one page, from the list to the date
                // picker, just as a right fling does.
                case R.id.nothing: {
                    mViewSwitch.setInAnimation(getApplicationContext(), R.anim.push_right_in);
                    mViewSwitch
                            .setOutAnimation(getApplicationContext(), R.anim.push_right_out);
                    previous();
                    swapView(mViews.get(mViewIdx),
                            (ViewGroup) mViewSwitch.getNextView());
                    mViewSwitch.showPrevious();
                }
                    break;
            }
        }
    };

    /**
     * Row chosen for deletion, or -1 for none. It is kept equal to the adapter's selectItem.
     */
    private int selectIndex = -1;
    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectIndex = position;
            mAdapter.setSelectItem(position);
            mAdapter.notifyDataSetChanged();
            // Deletion is offered only once a row has been tapped.
            mDeleteBtn.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The TicketView's bitmap is cleared on destroy. The null check covers a destroy before
        // initData created the view.
        if (tv != null) {
            tv.clearBitmap();
        }
    }
}
