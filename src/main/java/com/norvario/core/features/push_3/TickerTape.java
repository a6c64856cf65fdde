/*
 * Shows a single-line scrolling strip with the currently active pushes, their count and a link to
 * the push history. The constructor stores four color strings and runs inflate, which registers
 * onPushReceived with Push3Handler, styles the strip and starts a fetch. update runs three steps
 * through NetworkCoordinator: init the push client, keep only active history items, then sort them
 * newest first, compose the marquee text and apply the active or inactive styling. The callback is
 * added again on attach and removed on detach, so incoming pushes refresh only tickers that are on
 * screen.
 */
package com.norvario.core.features.push_3;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Scrolling ticker that shows the active pushes from the push history.
 */
public class TickerTape extends BaseView {
	/**
	 * inflate() does its work only after the constructor has stored the colors and set this flag.
	 */
	boolean inflate = false;
	String defaultMessage = "Push History";
	/**
	 * Holds only items whose active value equals 1; replaced in full by each successful fetch.
	 */
	ArrayList<PushHistoryGetDataPushHistoryItem> pushHistory = new ArrayList<>();
	TextView message;
	private String activeTextHex;
	private String activeBGHex;
	private String inactiveTextHex;
	private String inactiveBGHex;

	/**
	 * Color arguments go through Color.parseColor, which throws IllegalArgumentException for a
	 * string it cannot parse.
	 */
	public TickerTape(Context context, String defaultMessage, String activeTextHex, String activeBGHex, String inactiveTextHex, String inactiveBGHex) {
		super(context);
		this.defaultMessage = defaultMessage;
		this.activeTextHex = activeTextHex;
		this.activeBGHex = activeBGHex;
		this.inactiveTextHex = inactiveTextHex;
		this.inactiveBGHex = inactiveBGHex;
		inflate = true;
		inflate();
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void inflate() {
		if(inflate) {
			// Registered here; onAttachedToWindow checks contains first so the same delegate is
			// not added twice.
			Push3Handler.addPushCallback(onPushReceived);
			inflate(mAct, R.layout.push3_ticker_tape, this);

			/* [ Init ] ================================================= */
			findViewById(R.id.ticker_message).setSelected(true);

			/* [ Listeners ] ============================================ */
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct, new OCVArgs("title", "Push History")));
				}
			});
			findViewById(R.id.push3_ticker_bg).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct, new OCVArgs("title", "Push History")));
				}
			});
			findViewById(R.id.ticker_message).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mAct.fragmentCoordinator.newFragment(PushHistoryFragment.newInstance(mAct, new OCVArgs("title", "Push History")));
				}
			});

			/* [ Styling ] ============================================== */
			findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(inactiveBGHex));
			// The divider always uses the active text color; updateActive only toggles its
			// visibility.
			findViewById(R.id.ticker_div).setBackgroundColor(Color.parseColor(activeTextHex));
			message = findViewById(R.id.ticker_message);
			message.setTextColor(Color.parseColor(inactiveTextHex));

			message.setText(defaultMessage);
			// Marquee scrolls only while the TextView is selected (set above) and single-line; a
			// repeat limit of -1 repeats without end.
			message.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			message.setFocusable(true);
			message.setFocusableInTouchMode(true);
			message.setFreezesText(false);
			message.setMarqueeRepeatLimit(-1);
			message.setHorizontallyScrolling(true);
			message.setSingleLine(true);

			// updateActive runs now with the list as it stands, empty at construction, so the
			// strip starts in the inactive style until the fetch completes.
			update();
			updateActive();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again after a detach, and refetches the history each time the view is
		// attached again.
		if (!Push3Handler.getPushCallbacks().contains(onPushReceived))
			Push3Handler.addPushCallback(onPushReceived);
		update();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The handler's list is static, so a ticker taken off the screen leaves it and keeps no
		// activity alive.
		Push3Handler.getPushCallbacks().remove(onPushReceived);
	}

	@Override
	protected void initView() {
		super.initView();
	}

	public void updateActive(){
		// Any active push switches the strip to the active colors and shows the count, e.g. three
		// items show "3".
		if(pushHistory.size() > 0){
			TextView activeStory = findViewById(R.id.active_push_count);
			activeStory.setText("" + pushHistory.size());
			activeStory.setTextColor(Color.parseColor(activeTextHex));
			message.setTextColor(Color.parseColor(activeTextHex));
			findViewById(R.id.ticker_div).setVisibility(VISIBLE);
			((ImageView)findViewById(R.id.ticker_go)).setColorFilter(Color.parseColor(activeTextHex));
			findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(activeBGHex));

			findViewById(R.id.active_push_layout).setVisibility(VISIBLE);
		} else{
			message.setTextColor(Color.parseColor(inactiveTextHex));
			findViewById(R.id.ticker_div).setVisibility(GONE);
			((ImageView)findViewById(R.id.ticker_go)).setColorFilter(Color.parseColor(inactiveTextHex));
			findViewById(R.id.push3_ticker_bg).setBackgroundColor(Color.parseColor(inactiveBGHex));

			findViewById(R.id.active_push_layout).setVisibility(GONE);
			// The inactive state always falls back to the default message, which also covers a
			// fetch that found nothing.
			updateMessage(defaultMessage);
		}
	}

	public void updateMessage(String newMessage){
		message.setText(newMessage);
	}

	public void update(){
		NetworkCoordinator.getInstance().runAsync(new Delegate() {
			@Override
			public void execute() {
				// First step: prepares the client that the next step reads history from.
				Push3Handler.initClient(mAct);
			}
		}, new Delegate() {
			@Override
			public void execute() {
				// Rebuilt from scratch on every fetch that succeeds, so items that are no longer active
				// drop out; a failed fetch keeps the last list.
				ArrayList<PushHistoryGetDataPushHistoryItem> fetched = new ArrayList<>();
				try {
					for(PushHistoryGetDataPushHistoryItem item : Push3Handler.getPushHistory()){
						// Integer.valueOf(1).equals treats a null active value as inactive instead
						// of throwing.
						if(Integer.valueOf(1).equals(item.getActive())) {
							fetched.add(item);
							OCVLog.i("OCV - Ticker Tape", "Active: " + item.getChannelName());
						}
					}
					// The list is cleared only after the loop finishes, so an exception in the
					// loop leaves the previous items intact.
					pushHistory.clear();
					pushHistory.addAll(fetched);

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, new Delegate() {
			@Override
			public void execute() {
				try {
					Collections.sort(pushHistory, new Comparator<PushHistoryGetDataPushHistoryItem>() {
						@Override
						public int compare(PushHistoryGetDataPushHistoryItem o1, PushHistoryGetDataPushHistoryItem o2) {
							// Negated comparison sorts by epoch descending: epochs 100 and 300
							// come out as 300, then 100.
							return -o1.getEpoch().compareTo(o2.getEpoch());
						}
					});

					StringBuilder msg = new StringBuilder();
					for(PushHistoryGetDataPushHistoryItem item : pushHistory){
						msg.append(item.getPush());
						// Each item adds its text, " ~", the time difference and a separator; "
						// ago" is left out when that difference text ends with "now".
						msg.append(" ~").append(mAct.getTimeDifference(item.getEpoch().intValue())).append(mAct.getTimeDifference(item.getEpoch().intValue()).endsWith("now") ? " -- " : " ago -- ");
					}

					// Leaves the TextView alone when the composed text is unchanged; an empty list
					// composes "" and updateActive then restores the default message.
					if(!msg.toString().equals(message.getText().toString())) {
						updateMessage(msg.toString());
					}

					updateActive();
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * One fixed instance, so the add in inflate, the contains check on attach and the remove on
	 * detach all match the same object.
	 */
	public Delegate onPushReceived = new Delegate() {
		@Override
		public void execute() {
			update();
		}
	};
}
