/*
 * Shows one category of entries in a grid, either fetched from the server or copied from the
 * locally stored collection, and lets the user open an entry or toggle its collected state.
 * onCreate chooses the mode from the "collection" extra: collection mode fills mResult directly
 * and refreshes through mHandler, and the other mode posts a GetTBProductList request whose reply
 * reaches mHandler and replaces mResult. LiPinListAdapter renders mResult and asks mLoader for
 * each picture, and mLoader calls back into download, which caches images on disk under mCacheDir.
 * The url list of collected picture URLs is shared by onCreate and the adapter, and decides which
 * collect icon each cell shows.
 */
package com.briveno.calendar.UI.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.Tools.PhotoLoader;
import com.briveno.calendar.business.AllAgendaOp;
import com.briveno.calendar.entity.LiPinInfo;
import com.briveno.calendar.protocol.ApiHelper;
import com.briveno.calendar.protocol.RequestString;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.protocol.core.MD5;
import com.briveno.calendar.skin.SimpleSkin;
import com.briveno.calendar.skin.SimpleSkinInterface;
import com.briveno.calendar.util.CommUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 礼品列表 Activity
 * */
public class CalendarLiPinListActivity extends BaseActivity implements PhotoLoader.IDownloadBitmap,
        AbsListView.OnScrollListener,SimpleSkinInterface {
    /**
     * Backing list for the grid; the adapter, the item click listener and mHandler all read it,
     * and a successful server reply replaces it.
     */
    private List<ResponseString.ResTBProductList> mResult = new ArrayList<ResponseString.ResTBProductList>(0);

    private LiPinListAdapter mAdapter;
    private PhotoLoader mLoader;
    private GridView mGridView;
    ProgressDialog mLoadingDialog;

    private File mCacheDir;
    private TextView mCategoryTitle;
    private int mCategoryId;
    private int mDataSize;

    private RelativeLayout mTopRel;
    private ImageView mBack;
    private AllAgendaOp mAllAgendaOp;
    /**
     * Stored collection entries read in onCreate; in collection mode they are copied into mResult.
     */
    private List<LiPinInfo> mResluts = new ArrayList<LiPinInfo>();
    /**
     * Picture URLs of collected entries, used as the key for the collected state; stays null when
     * the store returns null until the first collect click creates it.
     */
    private List<String> url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAllAgendaOp = AllAgendaOp.getInstance(null);
        Intent vIntent = getIntent();
        if (null == vIntent) {
            finish();
            return;
        }

        // -1 is the default when the extra is absent, so -1 together with a missing title ends the
        // screen before any view is set up.
        mCategoryId = vIntent.getIntExtra("data", -1);

        String vTitle = vIntent.getStringExtra("title");
        boolean isCollection=vIntent.getBooleanExtra("collection",false);
        if ((-1 == mCategoryId) || (null == vTitle)) {
            finish();
            return;
        }

        setContentView(R.layout.lipin_list);

        // Image cache folder; download stores each picture here under a hash of its URL.
        mCacheDir = new File(CommUtil.getStoragePath(this) + "/briveno_calendar/cache");
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        mGridView = (GridView) __findViewById(R.id.id_gridview);
        mCategoryTitle = (TextView) __findViewById(R.id.text_top);
        mCategoryTitle.setText(vTitle);
        mGridView.setOnItemClickListener(mOnItemClick);
        mGridView.setOnScrollListener(this);
        mGridView.setAdapter(mAdapter = new LiPinListAdapter());
        mTopRel = (RelativeLayout) __findViewById(R.id.id_top_bar);
        mBack = (ImageView) __findViewById(R.id.go_back);
        mBack.setOnClickListener(mBackListener);
        SimpleSkin.getInstance().addListenerEx("linpinlist", this);
        // The activity is passed as the download callback, so mLoader fetches bitmaps through
        // download below.
        mLoader = new PhotoLoader(this, this, R.drawable.lipin_default_icon, false);
        // The URL list is built in both modes, so that even a server-fetched grid marks entries
        // already in the collection.
        mResluts = mAllAgendaOp.getCollectionLipin(1);
        if(mResluts!=null){
            url=new ArrayList<String>();
            for(LiPinInfo li:mResluts){
                if(isCollection){
                    ResponseString.ResTBProductList rtl= new ResponseString.ResTBProductList();
                    rtl.user_title=li.user_title;
                    rtl.base_price=li.base_price;
                    rtl.free_price=li.free_price;
                    rtl.picurl=li.picurl;
                    rtl.url=li.url;
                    mResult.add(rtl);
                }
                url.add(li.picurl);
            }
            if(isCollection){
                // Posts the refresh instead of calling the adapter directly, so
                // notifyDataSetChanged runs as a queued message after onCreate returns.
                mHandler.sendEmptyMessage(1);
            }
        }else{
            if(isCollection){
                Toast.makeText(this,"您还未收藏礼品!",Toast.LENGTH_SHORT).show();
            }
        }
        if(!isCollection){
            RequestString.GetTBProductList vGet = new RequestString.GetTBProductList();
            vGet.type = mCategoryId;
            new ApiHelper(mHandler).post(vGet);
            // The waiting dialog is closed by mHandler on both the failure and the response
            // message.
            openSimpleWaitingDialog();
        }


    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View pView) {
            finish();
        }
    };

    @Override
    public Bitmap download(String pUrl) throws OutOfMemoryError {
        // The cache key is the MD5 of the URL; a file with ".done" marks a finished download,
        // while the bare path holds bytes still being written.
        String vPath = mCacheDir.getPath() + "/" + MD5.builder(pUrl);
        File vFile = new File(vPath + ".done");
        // A cached ".done" file skips the network entirely.
        if (!vFile.exists()) {
            HttpGet vGet = new HttpGet(pUrl);
            HttpClient vClient = new DefaultHttpClient();
            try {
                HttpResponse vResponse = vClient.execute(vGet);

                // Only a 200 reply writes a file; other codes leave no file, so the decode below
                // returns null.
                if(vResponse.getStatusLine().getStatusCode() == 200){
                    InputStream vIs = vResponse.getEntity().getContent();
                    FileOutputStream vFos = null;
                    try {
                        vFos = new FileOutputStream(vPath);

                        byte[] buf = new byte[2*1024];
                        int vCount = 0;
                        while(-1 != (vCount = vIs.read(buf))){
                            vFos.write(buf, 0, vCount);
                        }
                    } finally {
                        try {
                            vIs.close();
                        } finally {
                            if (null != vFos) {
                                vFos.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Removes any partial file so a broken download is never renamed to ".done".
                new File(vPath).delete();
                return null;
            }
        }

        File vRealFile = new File(vPath);
        // The rename runs only after the copy loop finished, which marks the file as complete for
        // later calls.
        if (vRealFile.exists()) {
            vRealFile.renameTo(vFile);
        }

        return BitmapFactory.decodeFile(vFile.getPath());
    }

    AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pLong) {
            // Guards against clicks on positions the current mResult no longer holds, for example
            // after a reply replaced the list.
            if ((null!=mResult) && (mResult.size() > pPosition)) {
                Intent vIntent = new Intent(getApplicationContext(),CalendarLiPinDetailActivity.class);
                vIntent.putExtra("url",mResult.get(pPosition).url);
                startActivity(vIntent);
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Image loading is paused only while the grid flings and resumes on idle or touch scroll,
        // so fast scrolling does not start downloads for cells that scroll past.
        if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            mLoader.pause();
        } else {
            mLoader.resume();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        mLoader.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mLoader.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mLoader) {
            mLoader.clear();
        }
    }

    @Override
    public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
        mTopRel.setBackgroundColor(pNode.topColor);
    }

    class ViewHodler {
        TextView mTitle;
        ImageView mPic;
        TextView mPrice2;
        TextView mPrice;
        ImageView mCollection;
    }

    class LiPinListAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        public LiPinListAdapter() {
            mInflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return mResult.size();
        }

        @Override
        public Object getItem(int pPosition) {
            // Items are read from mResult by position in getView and the click listener, so
            // nothing uses this value.
            return null;
        }

        @Override
        public long getItemId(int pPosition) {
            return pPosition;
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pViewGroup) {
            View vRet = pConvertView;
            ViewHodler vHodler = null;
            // Holder pattern: a new cell finds its views once and stores the holder as the tag; a
            // recycled cell reads the holder back from its tag.
            if (null == vRet) {
                vRet = mInflater.inflate(R.layout.lipin_list_item, null);

                vHodler = new ViewHodler();

                vHodler.mTitle = (TextView) vRet.findViewById(R.id.id_lipin_title);
                vHodler.mPic = (ImageView) vRet.findViewById(R.id.id_lipin_pic);
                vHodler.mPrice2 = (TextView) vRet.findViewById(R.id.id_lipin_price2);
                vHodler.mPrice = (TextView) vRet.findViewById(R.id.id_lipin_price);
                vHodler.mCollection = (ImageView) vRet.findViewById(R.id.id_lipin_collection);

                vRet.setTag(vHodler);
            }
            if (null == vHodler) {
                vHodler = (ViewHodler) vRet.getTag();
            }
            final ResponseString.ResTBProductList vRPL=mResult.get(pPosition);
            String mPrice=vRPL.base_price;
            String mPrice2=vRPL.free_price;

                mLoader.loadPhoto(vHodler.mPic, vRPL.picurl);
            // An entry shows as collected when its picture URL is in url, so two entries with the
            // same picurl share one collected state.
            if(url!=null&&url.contains(vRPL.picurl)){
                vHodler.mCollection.setBackgroundResource(R.drawable.lipin_collection_p);
            }else{
                vHodler.mCollection.setBackgroundResource(R.drawable.lipin_collection_n);
            }
                vHodler.mTitle.setText(vRPL.user_title);
                vHodler.mPrice.setText(mPrice2);
                vHodler.mPrice.setVisibility(View.VISIBLE);
            // With no free_price, base_price alone goes into mPrice and mPrice2 is hidden; a base
            // price of "0" hides mPrice too, for example base "0", free "" leaves the price area
            // empty. In this branch a non-null base_price must parse as a float, since
            // Float.valueOf throws on other text.
            if (mPrice2 == null || "".equals(mPrice2)) {
                vHodler.mPrice2.setVisibility(View.GONE);
                vHodler.mPrice.setText(mPrice);
                if (mPrice != null&&Float.valueOf(mPrice)==0) {
                    vHodler.mPrice.setVisibility(View.INVISIBLE);
                }
            } else {
                vHodler.mPrice2.setText(mPrice);
                vHodler.mPrice2.setVisibility(View.GONE);
                vHodler.mPrice2.setVisibility(View.VISIBLE);
                if (mPrice2 != null || !"".equals(mPrice2)) {
                    vHodler.mPrice2.getPaint().setFlags(
                            Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
                // The listener is set again on every bind because a recycled cell shows a
                // different entry; vRPL is captured per bind, so a click always acts on the row's
                // current entry.
                vHodler.mCollection.setTag(vHodler);
                vHodler.mCollection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewHodler vViewHodler = (ViewHodler) view.getTag();
                            LiPinInfo lpi=new LiPinInfo();
                            lpi.user_title=vRPL.user_title;
                            lpi.base_price=vRPL.base_price;
                            lpi.free_price=vRPL.free_price;
                            lpi.picurl=vRPL.picurl;
                            lpi.url=vRPL.url;
                            // type records the current category and flag is set to 1 for entries
                            // saved from this screen.
                            lpi.type=mCategoryId;
                            lpi.flag=1;
                            // Toggles the collection: an existing entry is deleted and its URL
                            // removed, otherwise it is inserted and its URL added, and the icon
                            // changes to match without redrawing the grid.
                            if(mAllAgendaOp.isExistLiPin(lpi)){
                                mAllAgendaOp.DeleteCollectionLiPin(lpi);
                                if (url != null) {
                                    url.remove(vRPL.picurl);
                                }
                                vViewHodler.mCollection.setBackgroundResource(R.drawable.lipin_collection_n);
                            }else{
                                mAllAgendaOp.InsertCollectionLiPin(lpi);
                                if (url == null) {
                                    url = new ArrayList<String>();
                                }
                                url.add(vRPL.picurl);
                                vViewHodler.mCollection.setBackgroundResource(R.drawable.lipin_collection_p);
                            }

                        }
                    });
            return vRet;
        }

    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message pMsg) {
            switch (pMsg.what) {
                // request failed
                case 10001:
                    closeSimpleWaitingDialog();
                    break;
                // response received
                case 10000:
                    if (null != pMsg.obj && pMsg.obj instanceof List) {
                        final ResponseString.ResCode vCode = ((List<ResponseString.ResCode>) pMsg.obj).get(0);
                        if (0 == vCode.resultcode) {
                            if (null != vCode.pkg && vCode.pkg instanceof List) {

                                // The reply's list replaces mResult outright rather than being
                                // merged, and the grid is redrawn from it.
                                mResult =  (List<ResponseString.ResTBProductList>) vCode.pkg;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    closeSimpleWaitingDialog();
                    break;
                // Sent from onCreate after the collection entries were copied into mResult.
                case 1:
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
}
