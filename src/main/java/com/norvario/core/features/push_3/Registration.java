/*
 * Builds and shows a registration dialog that lists the user's push channels in four sections:
 * public, protected, content updates and mass notifications. initDialog inflates the layout and
 * wires five buttons. Each button closes the dialog and opens a feed page, and sets a callback
 * that rebuilds a fresh dialog when that page is popped. It then shows a progress dialog while the
 * channel list loads, and on completion places one PushChannelView per channel into a section,
 * hides empty sections and shows the dialog. When the loaded list is empty, it verifies the push
 * registration first and builds the sections from the list afterwards.
 */
package com.norvario.core.features.push_3;

import android.media.AudioManager;
import android.media.SoundPool;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util.StringUtil;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.base.coordinators.NetworkCoordinator;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

/**
 * Controller and View functions for the Push 3.0 Registration Dialog.
 */
public class Registration {
	/**
	 * Shared by every PushChannelView built for this dialog; created lazily once channels load and
	 * released before a new Registration replaces this one.
	 */
	private SoundPool soundPool;
	/**
	 * Static, so it is shared across all instances: while one load is in flight, any further
	 * initDialog call on any instance does nothing until the completion delegate clears it.
	 */
	static boolean building = false;
	private CoordinatorActivity mAct;
	/**
	 * Section containers found in the inflated layout; each channel view is added to exactly one
	 * of them or to none.
	 */
	private LinearLayout publicHolder;
	private LinearLayout protectedHolder;
	private LinearLayout contentHolder;
	private LinearLayout massHolder;

	public Registration(CoordinatorActivity act){
		this.mAct = act;
	}

	/**
	 * Generate a link to the Push Page feed.
	 *
	 * @param page Identifier of the page.
	 * @return String link to the page.
	 */
	private String generatorPageFeed(String page){
		// Appends the app ID and page to the feed base, e.g. page "pushInfo" ends the link with
		// "/<appID>/pushInfo".
		return "https://apps.pushfeed.example/feed/page/" + mAct.apiCoordinator.getAppID() + "/" + page;
	}

	/**
	 * Instantiate and initialize registration views.
	 */
	public void initDialog(){
		// Guard against building a second dialog while the channel load for this one is still
		// running.
		if(!building) {
			building = true;
			// Inflated with no parent; the view is attached later when OCVDialog.createDialog
			// shows it.
			View registrationView = LayoutInflater.from(mAct).inflate(R.layout.push3_registration, null, false);
			publicHolder = registrationView.findViewById(R.id.public_holder);
			protectedHolder = registrationView.findViewById(R.id.protected_holder);
			contentHolder = registrationView.findViewById(R.id.content_holder);
			massHolder = registrationView.findViewById(R.id.mass_holder);

			mAct.updateBGToAppColor(registrationView.findViewById(R.id.title));

			// Reopens registration after a page is left: frees this instance's sound pool, then
			// starts a new Registration with its own views and load.
			final Delegate openRegistration = new Delegate() {
				@Override
				public void execute() {
					if(soundPool != null){
						soundPool.release();
						soundPool = null;
					}
					new Registration(mAct).initDialog();
				}
			};

			//Verify a Push
			registrationView.findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Takes the activity from the clicked view's context, so the fragment and the
					// feed link use the activity hosting the dialog; the cast expects a
					// CoordinatorActivity.
					mAct = (CoordinatorActivity) view.getContext();
					OCVDialog.dismiss();
					FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct, new OCVArgs(
							new SerialPair("title", "Push Info"),
							new SerialPair("feed", generatorPageFeed("pushInfo"))
					)));
					// Set after the fragment is pushed, so popping that page calls
					// openRegistration and the dialog comes back.
					FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
				}
			});

			//Public Channels Filter
			registrationView.findViewById(R.id.button_public).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAct = (CoordinatorActivity) view.getContext();
					OCVDialog.dismiss();
					FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct, new OCVArgs(
							new SerialPair("title", "Public Channels"),
							new SerialPair("feed", generatorPageFeed("pushPublicChannels"))
					)));
					FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
				}
			});

			//Protected Channels Filter
			registrationView.findViewById(R.id.button_protect).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAct = (CoordinatorActivity) view.getContext();
					OCVDialog.dismiss();
					FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct, new OCVArgs(
							new SerialPair("title", "Protected Channels"),
							new SerialPair("feed", generatorPageFeed("pushProtectedChannels"))
					)));
					FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
				}
			});

			//Content Update Filter
			registrationView.findViewById(R.id.button_content).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAct = (CoordinatorActivity) view.getContext();
					OCVDialog.dismiss();
					FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct, new OCVArgs(
							new SerialPair("title", "Content Updates"),
							new SerialPair("feed", generatorPageFeed("pushContentUpdates"))
					)));
					FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
				}
			});

			//Mass Notification Filter
			registrationView.findViewById(R.id.button_mass).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAct = (CoordinatorActivity) view.getContext();
					OCVDialog.dismiss();
					FragmentCoordinator.getInstance().newFragment(PageFragment.newInstance(mAct, new OCVArgs(
							new SerialPair("title", "Mass Notifications"),
							new SerialPair("feed", generatorPageFeed("pushMassNotifications"))
					)));
					FragmentCoordinator.getInstance().onFragmentPopped = openRegistration;
				}
			});

			// Created here and dismissed once the channel list has loaded, whatever it holds.
			final AlertDialog progressDialog = OCVDialog.createAlertDialog(mAct, "Checking pin-protected channels for updates...", false);

			//Check user subscriptions to update channel protections.
			NetworkCoordinator.getInstance().runAsync(null, new Delegate() {
				@Override
				public void execute() {
					// Reloads the user's channels; the final delegate reads the result through
					// Push3Handler.getUserChannels.
					Push3Handler.initUserChannels(mAct, true);
				}
			}, new Delegate() {
				@Override
				public void execute(){
					// Cleared first, so a later initDialog can run whatever the result is,
					// including a null or empty list.
					building = false;
					progressDialog.dismiss();
					//Prep sound pool for the channel views.

					if(soundPool == null){
						// At most one stream at a time, played on the notification stream; the
						// last argument is the source quality.
						soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
						soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
							}
						});
					}

					//Only build the channel list once the channels have loaded.
					if(Push3Handler.getUserChannels() != null){
						if(!Push3Handler.getUserChannels().isEmpty()) {
							// Grouping: type 0 with no protection goes to public, type 0 with a
							// protection goes to protected, type 1 to content, type 2 to mass; any
							// other type gets no view. Example: a type 0 item with protection
							// "1234" lands in protectedHolder.
							for (PushChannelItem item : Push3Handler.getUserChannels()){
								PushChannelView ticker = new PushChannelView(mAct, soundPool, item);
								ticker.refreshLayout();
								if (item.getType() == 0) {
									if (StringUtil.isNullOrEmpty(item.getProtection())) {
										publicHolder.addView(ticker);
									} else {
										protectedHolder.addView(ticker);
									}
								} else if (item.getType() == 1) {
									contentHolder.addView(ticker);
								} else if (item.getType() == 2) {
									massHolder.addView(ticker);
								}
							}

							// Each header takes the app color and is hidden when its section
							// received no channel.
							mAct.updateBGToAppColor(registrationView.findViewById(R.id.contentHeader));
							if(contentHolder.getChildCount() == 0){
								registrationView.findViewById(R.id.contentHeader).setVisibility(View.GONE);
							}
							mAct.updateBGToAppColor(registrationView.findViewById(R.id.massHeader));
							if(massHolder.getChildCount() == 0){
								registrationView.findViewById(R.id.massHeader).setVisibility(View.GONE);
							}
							mAct.updateBGToAppColor(registrationView.findViewById(R.id.publicHeader));
							if(publicHolder.getChildCount() == 0){
								registrationView.findViewById(R.id.publicHeader).setVisibility(View.GONE);
							}
							mAct.updateBGToAppColor(registrationView.findViewById(R.id.protectedHeader));
							if(protectedHolder.getChildCount() == 0){
								registrationView.findViewById(R.id.protectedHeader).setVisibility(View.GONE);
							}

							// Shown only on this non-empty path; the empty path below builds its
							// own dialog after verification.
							OCVDialog.createDialog(mAct, "Registration", registrationView);
						}
						// An empty list means no saved channels, so verifyUserPush is called with
						// "false" and its delegate builds the view.
						if(Push3Handler.getUserChannels().isEmpty()){
							//User has no saved channels; verify the push registration
							Push3Handler.verifyUserPush(mAct, new FailableDelegate() {
								@Override
								public void onSuccess() {
									// Same grouping as above, applied to the list after
									// verification; if it is still empty, no dialog appears.
									if(!Push3Handler.getUserChannels().isEmpty()) {
										for (PushChannelItem item : Push3Handler.getUserChannels()){
											PushChannelView ticker = new PushChannelView(mAct, soundPool, item);
											ticker.refreshLayout();
											if (item.getType() == 0) {
												if (StringUtil.isNullOrEmpty(item.getProtection())) {
													publicHolder.addView(ticker);
												} else {
													protectedHolder.addView(ticker);
												}
											} else if (item.getType() == 1) {
												contentHolder.addView(ticker);
											} else if (item.getType() == 2) {
												massHolder.addView(ticker);
											}
										}

										if (contentHolder.getChildCount() == 0) {
											registrationView.findViewById(R.id.contentHeader).setVisibility(View.GONE);
										}
										if (massHolder.getChildCount() == 0) {
											registrationView.findViewById(R.id.massHeader).setVisibility(View.GONE);
										}
										if (publicHolder.getChildCount() == 0) {
											registrationView.findViewById(R.id.publicHeader).setVisibility(View.GONE);
										}
										if (protectedHolder.getChildCount() == 0) {
											registrationView.findViewById(R.id.protectedHeader).setVisibility(View.GONE);
										}

										OCVDialog.createDialog(mAct, "Registration", registrationView);
									}
								}

								@Override
								public void onFailure() {
									// On failure the user gets only a toast; no registration
									// dialog is shown.
									OCVLog.e("OCV - Push", "Couldn't verify push in the Registration dialog");
									mAct.displayToast("Unable to verify your push registration.");
								}
							}, "false");
						}
					}
				}
			});
		}
	}
}
