/*
 * Shows one game, received as the Serializable "game" extra, in a JavaScript-enabled WebView
 * titled with the game's name, with an ad box laid over it that shows one of two randomly chosen
 * ads. A Timer starts 5 seconds after creation and posts message 1005 to mHandler, which hides the
 * ad box and cancels the timer; tapping the box opens the activity for whichever ad is showing and
 * hides the box at once. When a page finishes loading, the WebViewClient posts message 1000, which
 * shows a toast. The back button and the back key both destroy the WebView and then finish. The
 * activity registers with SimpleSkin to recolour its top bar, and with Utils.activitys, leaving
 * that list in onDestroy.
 */
package com.briveno.calendar.ui.activitys.games;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.calendar.R;
import com.briveno.calendar.protocol.ResponseString;
import com.briveno.calendar.ui.activitys.BaseActivity;
import com.briveno.calendar.ui.activitys.gifts.CalendarLiPinListActivity;
import com.briveno.calendar.ui.activitys.greetingcards.CalendarNewYearCardStepOneActivity;
import com.briveno.calendar.ui.skin.SimpleSkin;
import com.briveno.calendar.ui.skin.SimpleSkinInterface;
import com.briveno.calendar.utils.Utils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameInfoActivity extends BaseActivity implements SimpleSkinInterface, View.OnClickListener {

	private RelativeLayout mTopLayout;
	private TextView mTitle;
	private WebView mGamePlayArea;
	private ResponseString.ResGameInfo mGame;
	private Button mBack;
	private Timer timer;
	private View mAdsenseBox;
	private View mAdsense_mingpinhui;
	private View mAdsense_heka;
	private View mAdsenseGogo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_info);
		// initView must run before setData, because setData uses mGamePlayArea and mTitle;
		// initData must run before setData, because it sets mGame.
		initView();
		initData();
		setData();
		initTask();
		SimpleSkin.getInstance().addListenerEx("GameInfoActivity", this);
		Utils.activitys.add(this);
	}
	private void initTask() {
	   timer = new Timer();
       // The first run comes after 5000 ms and then every 5000 ms, but the 1005 handler cancels
       // the timer on its first message, so in practice it fires once; MyTask runs on the Timer's
       // own thread, so it only posts a message instead of touching views.
       timer.schedule(new MyTask(), 5000, 5000);
	}
	private void initData() {
		Intent mIntent = getIntent();
		Bundle vB = mIntent.getExtras();
		if (vB != null) {
			mGame = (ResponseString.ResGameInfo) vB.getSerializable("game");
			
		} else {
			// With no extras mGame stays null, so setData returns early and the WebView and title
			// are left empty.
			mGame = null;
		}
	}
	private void initView() {

		mTopLayout = (RelativeLayout) __findViewById(R.id.id_top_bar);
		mTitle = (TextView) __findViewById(R.id.text_top);
		mGamePlayArea = (WebView) __findViewById(R.id.game_play);
		mAdsenseBox = findViewById(R.id.game_adsense_box);
		mAdsense_mingpinhui = findViewById(R.id.game_adsense_1);
		mAdsense_heka = findViewById(R.id.game_adsense_2);
		mAdsenseGogo = findViewById(R.id.game_gogo);
		mBack = (Button) this.__findViewById(R.id.go_back);
		mBack.setOnClickListener(this);
		mAdsenseBox.setOnClickListener(this);
		
		// Alpha goes from 0 to 1 over 500 ms and then reverses, repeating forever, so the gogo
		// view fades in and out once per second.
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(500);
		alpha.setRepeatCount(AlphaAnimation.INFINITE);
		alpha.setRepeatMode(AlphaAnimation.REVERSE);
		mAdsenseGogo.startAnimation(alpha);
		// The choice made here is read back in onClick, which uses the visible ad to pick the
		// destination.
		autoSwapAdsense();
	}
	@Override
	public void onClick(View v) {
		Intent ii = null;
		switch (v.getId()) {
		case R.id.go_back:
			mGamePlayArea.destroy();
			this.finish();
			break;
		case R.id.game_adsense_box:
			// Whichever ad is VISIBLE decides the target: the mingpinhui ad opens the gift list
			// with these extras, and the heka ad opens the first greeting-card step; the box is
			// hidden in both cases.
			if(mAdsense_mingpinhui.getVisibility() == View.VISIBLE) {
			ii = new Intent(this, CalendarLiPinListActivity.class);
			ii.putExtra("data", 31);
			ii.putExtra("title", "名品汇");
			this.startActivity(ii);
		} else if(mAdsense_heka.getVisibility() == View.VISIBLE) {
			this.startActivity(new Intent(this, CalendarNewYearCardStepOneActivity.class));
		}
		mAdsenseBox.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	// Randomly shows one of the two ads
	private void autoSwapAdsense() {
		Random vT = new Random();
		// true shows heka and hides mingpinhui, false does the reverse, so exactly one ad is
		// visible.
		boolean auto =  vT.nextBoolean();
		if(auto) {
			mAdsense_mingpinhui.setVisibility(View.GONE);
			mAdsense_heka.setVisibility(View.VISIBLE);
		}else {
			mAdsense_mingpinhui.setVisibility(View.VISIBLE);
			mAdsense_heka.setVisibility(View.GONE);
		}
	}
	
	private void setData() {
		if (mGame == null) {
			return;
		}
		mGamePlayArea.getSettings().setJavaScriptEnabled(true);
		mGamePlayArea.setWebChromeClient(new WebChromeClient());
		mGamePlayArea.loadUrl(mGame.url);
		mGamePlayArea.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for each finished page load, so every navigation inside the game
                // produces another toast.
                Message message = new Message();
				message.what = 1000;
				mHandler.sendMessage(message);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
		mTitle.setText(mGame.name);
	}

	@Override
	public void onRefreshSkin(SimpleSkin.SkinNode pNode) {
		mTopLayout.setBackgroundColor(pNode.topColor);

	}
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean result;
		// Only the first back key-down (repeat count 0) is handled here; repeats of a held key and
		// all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			mGamePlayArea.destroy();
			finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		 return result;
	    }
	 // Posts the message that hides the ad box
	 private class MyTask extends TimerTask {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1005;
				mHandler.sendMessage(message);
			}

		}
  /**
   * The no-argument Handler binds to the Looper of the thread building the activity, the main
   * thread, so handleMessage can touch views posted from the Timer thread.
   */
  Handler mHandler = new Handler() {
          

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1000:
					Toast.makeText(GameInfoActivity.this.getApplicationContext(), "游戏加载完成.", Toast.LENGTH_SHORT).show();
					break;
				case 1005:
						mAdsenseBox.setVisibility(View.GONE);
						// Cancelling after the first hide stops the timer thread, so the 5-second
						// task does not keep firing.
						timer.cancel();
					break;
				default:
					break;
				}

			}
		};

	@Override
	protected void onDestroy() {
		// Balances the Utils.activitys.add call in onCreate.
		Utils.activitys.remove(this);
		super.onDestroy();
	}
}
