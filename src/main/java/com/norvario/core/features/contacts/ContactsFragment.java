/*
 * Shows a searchable list of contacts from a feed, mixing section header rows and contact rows in
 * one RecyclerView. onViewInflated reads the feed from the arguments, then either calls build,
 * which parses the feed on a background thread, or calls bind directly when items are already
 * held. When parsing fails, build falls back to the copy cached under "contacts" and the feed key,
 * and offers a retry snackbar if there is none. bind runs on the UI thread: it sets up an adapter
 * whose rows open an action dialog, and it wires the search field to the adapter's filter.
 * preCache fills the same cache ahead of time, so a later failed load can still show content.
 */
package com.norvario.core.features.contacts;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class ContactsFragment extends OCVFragment {

	/**
	 * Feed key taken from the arguments. It is both the parser's source and the cache key, so it
	 * must be set before build runs.
	 */
	String feed;
	/**
	 * Parsed contacts. The value is null until a load or a cache read succeeds, which is how
	 * onViewInflated decides between loading and just rebinding.
	 */
	Vector<OCVItem> items;
	RecyclerView recyclerView;
	EditText search;

	/**
	 * Downloads and caches a feed without needing a fragment, under the same "contacts" key that
	 * build's fallback reads. onFinish receives a message prefixed with the title. If the parser
	 * hands back null, neither onFinish callback is invoked.
	 */
	public static void preCache(final CoordinatorActivity activity,
								final String title,
								final String feed,
								final ReturnDelegate<String> onFinish) {
		ContactParser.parse(null,null,new ReturnDelegate<Vector<OCVItem>>() {
			@Override
			public void receive(Vector<OCVItem> incomingItems) {
				if (incomingItems != null) {
					activity.transactionCoordinator.cache("contacts", feed, incomingItems);
					onFinish.receive(title+" finished downloading.");
				}
			}
			@Override public void error(String errorMessage)  {
				onFinish.error(title + " was unable to be downloaded. \nError: "+errorMessage);
			}
		},feed);
	}

  /**
   * The whole OCVArgs is stored in the bundle under "args". The fragment later reads keys such as
   * "feed", "911popup" and "hasSearch" from its arguments.
   */
  public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs preArgs) {
		BaseFragment frag = new ContactsFragment();
    frag.setCoordinatorAct(mAct);
    Bundle args = new Bundle();
    args.putSerializable("args",preArgs);
    frag.setArguments(args);
		return frag;
	}
	
	@Override public void onClick(View v) {

	}


	@Override public void setLayoutID() {
		layoutID = R.layout.contacts_frag;
	}

	@Override public void onViewInflated() {
		 recyclerView = (RecyclerView) findViewById(R.id.contacts_recycler);
		 search = (EditText) findViewById(R.id.search);
		 // This must happen before build, because the error callback looks up the cache with this
		 // field.
		 feed = (String) arguments.get("feed");
		// When the fragment instance survives but its view is recreated, the held items are bound
		// again instead of being downloaded a second time.
		if (items == null) build();
		else bind();
	}	  

	/**
	 * Loads the feed on a background thread, registered with the network coordinator. On failure
	 * it falls back to the cached copy, and it offers a retry when there is none.
	 */
	public void build() {
		mAct.startLoading();
		// The key is checked first because casting a missing value to boolean would unbox null and
		// throw.
		if (arguments.containsKey("911popup")) {
			if ((boolean) arguments.get("911popup"))
				OCVDialog.createAlertDialog(mAct, "In case of an emergency please call 911.");
		}
			
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Lowers the priority of this thread only, so parsing competes less with the UI
				// thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				ContactParser.parse(null,null,new ReturnDelegate<Vector<OCVItem>>() {
					@Override public void receive(Vector<OCVItem> incomingItems) {
						if (incomingItems != null) { 
							items = incomingItems;
							// The result is cached under the same key that the fallback and
							// preCache use.
							mAct.transactionCoordinator.cache("contacts", (String) arguments.get("feed"), incomingItems);
							bind();
						} else {
							// A null result takes the same fallback path as a parse error.
							error("No content");
						}
					}
					@Override public void error(String errorMessage)  {
						try {
							items = (Vector<OCVItem>) mAct.transactionCoordinator.load("contacts", feed);
							// Turning a missing cache into an exception sends both failure kinds,
							// a missing cache and a failed cast or load, to the retry snackbar
							// below.
							if (items == null) throw new IllegalStateException("No cache for " + feed);
							mAct.showCacheMessage();
							bind();
						} catch (Exception e) {
							// Retry calls build again, which shows the loading state and starts a
							// fresh thread.
							mAct.displaySnackbar("There was an error loading the content. Would you like to retry?", new OCVSnackbarPackage("Retry", new Delegate() { public void execute() { build();}}));
							OCVLog.e("OCV - Critical Error", errorMessage);
						}
					}
				},feed);
			}
		});
		thread.start();
		// The thread is registered with the network coordinator after it has started.
		mAct.networkCoordinator.addThread(thread);
	}
	
	/**
	 * stopLoading runs on the caller's thread, which may be the parser's thread. The adapter and
	 * layout manager are built on the UI thread, because views may only be touched there.
	 */
	public void bind() {
		mAct.stopLoading();
		mAct.runOnUiThread(new Runnable() { public void run() {

			LinearLayoutManager llm = new LinearLayoutManager(mAct);
			llm.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(llm);
			final BaseAdapter<ContactsViewHolder,OCVItem> baseAdapter  = new BaseAdapter<ContactsViewHolder,OCVItem>(mAct,recyclerView,items,R.layout.contacts_item) {
					@Override public void onBind(final ContactsViewHolder holder, final OCVItem item, int position) {
						
						// The type comes from the getItemViewType override below, which reads
						// getContactType from items.
						int contactType = getItemViewType(position);
						
						// view type 1 is a section header
						if (contactType == 1)
							mAct.updateBGToAppColor(holder.itemView.findViewById(R.id.contacts_header));

								/** Holders **/
								holder.title.setText(item.getTitle());


								// Initialize dialog items for contact items

								int count = 2;
								// count sizes the dialog array. It starts at 2 for the Add Contact
								// and Share Contact entries that are always present. Each
								// non-empty address, email, phone, secondary phone or URL adds
								// one, and each phone adds one more when forceContactTextOption is
								// true. For example, a contact with an email and one phone, with
								// the text option on, gives 2 + 1 + 2 = 5: Email, Call, Text, Add,
								// Share.
								boolean hasLocation = false, hasEmail = false, hasPhoneNumber = false, hasWebsite = false;
								// Any exception while binding is logged at debug level, leaving
								// the row as far as it got.
								try {

                                // Each optional field sets its view to GONE when empty, because
                                // holders are recycled and would otherwise keep the text of an
                                // earlier contact.
                                if (!mAct.isNullOrEmpty(item.getJobTitle()))  {
                                    holder.jobTitle.setText(item.getJobTitle());
                                    holder.jobTitle.setVisibility(View.VISIBLE);
									} else {
                                    holder.jobTitle.setVisibility(View.GONE);
								}

                                if (!mAct.isNullOrEmpty(item.getDescription()))  {
                                    holder.description.setText(item.getDescription());
                                    holder.description.setVisibility(View.VISIBLE);
									} else
                                    holder.description.setVisibility(View.GONE);

                                if (!mAct.isNullOrEmpty(item.getAddress()))  {
									count++;hasLocation = true;
                                    holder.address.setText(item.getAddress());
                                    holder.address.setVisibility(View.VISIBLE);
									} else
                                    holder.address.setVisibility(View.GONE);

                                if (!mAct.isNullOrEmpty(item.getEmail()))  {
									count++;hasEmail = true;
                                    holder.email.setText(item.getEmail());
                                    holder.email.setVisibility(View.VISIBLE);
									} else
                                    holder.email.setVisibility(View.GONE);

                                if (!mAct.isNullOrEmpty(item.getPhone())) {
									count++;hasPhoneNumber = true;
									// the text option takes an extra dialog slot
									if (getResources().getBoolean(R.bool.forceContactTextOption)) count++;
                                    holder.phone.setText(item.getPhone());
                                    holder.phone.setVisibility(View.VISIBLE);
									} else 
                                    holder.phone.setVisibility(View.GONE);
							
                                if (!mAct.isNullOrEmpty(item.getSecondaryPhone())) {
									count++;
									if (getResources().getBoolean(R.bool.forceContactTextOption)) count++;
                                    holder.secondaryPhone.setText(item.getSecondaryPhone());
                                    holder.secondaryPhone.setVisibility(View.VISIBLE);
									} else 
                                    holder.secondaryPhone.setVisibility(View.GONE);


                                // Fax is displayed only; it has no dialog action, so count is not
                                // increased.
                                if (!mAct.isNullOrEmpty(item.getFaxNumber())) {
                                    holder.fax.setText("Fax: " + item.getFaxNumber());
                                    holder.fax.setVisibility(View.VISIBLE);
									} else 
                                    holder.fax.setVisibility(View.GONE);
							
                                if (!mAct.isNullOrEmpty(item.getUrl())) {
									count++;hasWebsite = true;
                                    // When this resource flag is true, the label reads "Website"
                                    // instead of the raw URL. The dialog action still opens the
                                    // real URL.
                                    holder.website.setText((getResources().getBoolean(R.bool.obfuscateContactWebsiteName))?"Website":item.getUrl());
                                    holder.website.setVisibility(View.VISIBLE);
									} else 
                                    holder.website.setVisibility(View.GONE);

									// Loading Image
								if (item.getImageUrls() != null) {
									// Only the first image URL is used. Tapping it opens that
									// image in a dialog, and the circular background is shown only
									// when there is an image.
									if(item.getImageUrls().size() > 0) {
										Glide.with(mAct)
											.load(item.getImageUrls().get(0))
											.into(holder.image);
										holder.image.setOnClickListener(new View.OnClickListener() {
											@Override public void onClick(View v) {
												OCVDialog.createImageDialog(mAct, item.getImageUrls().get(0));
											}
										});
										holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.VISIBLE);
									} else
										holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);
								} else 
									holder.itemView.findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);

							/** Set options **/
							if (!mAct.isNullOrEmpty(item.getAddress())
							|| !mAct.isNullOrEmpty(item.getEmail())
							|| !mAct.isNullOrEmpty(item.getPhone())
							|| !mAct.isNullOrEmpty(item.getSecondaryPhone())
							|| !mAct.isNullOrEmpty(item.getUrl())) {
								// Entries are filled in a fixed order: directions, email, call,
								// text, secondary call, text, website, add, share. Each condition
								// matches one count increment above, so every slot gets filled.
								DialogItem dialogItems[] = new DialogItem[count];
								int counter = 0;
								if (hasLocation)dialogItems[counter++] = new DialogItem("Get Directions", new Delegate() {
									@Override
									public void execute() {
										mAct.transactionCoordinator.getDirections(item.getAddress());
									}
								},
											MaterialDrawableBuilder.with(mAct)
												.setIcon(MaterialDrawableBuilder.IconValue.GOOGLE_MAPS)
												.setColor(Color.BLACK)
												.build()
											);
								if (hasEmail)dialogItems[counter++] = new DialogItem("Email", new Delegate() {
									@Override
									public void execute() {
										mAct.transactionCoordinator.email(item.getEmail());
									}
								},
											MaterialDrawableBuilder.with(mAct)
												.setIcon(MaterialDrawableBuilder.IconValue.EMAIL)
												.setColor(Color.BLACK)
												.build()
											);
								if (hasPhoneNumber) {
									dialogItems[counter++] = new DialogItem("Call", new Delegate() {
										@Override
										public void execute() {
											mAct.transactionCoordinator.call(item.getPhone());
										}
									},
										MaterialDrawableBuilder.with(mAct)
											.setIcon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC)
											.setColor(Color.BLACK)
											.build()
										);
									if (getResources().getBoolean(R.bool.forceContactTextOption)) {
									dialogItems[counter++] = new DialogItem("Text", new Delegate() {
										@Override
										public void execute() {
											// Sends an empty message body to a one-element
											// recipient list holding the primary phone.
											mAct.transactionCoordinator.sendTextMessage("", new ArrayList<String>(Arrays.asList(item.getPhone())));
											}
										},
											MaterialDrawableBuilder.with(mAct)
												.setIcon(MaterialDrawableBuilder.IconValue.MESSAGE)
												.setColor(Color.BLACK)
												.build()
										);
									}
								}
								// This tests the field directly, as the count step does, because
								// no flag is kept for the secondary phone.
								if (!mAct.isNullOrEmpty(item.getSecondaryPhone())) {
									dialogItems[counter++] = new DialogItem("Call Secondary Phone", new Delegate() { 
										@Override
										public void execute() {
											mAct.transactionCoordinator.call(item.getSecondaryPhone());
										}
									},
										MaterialDrawableBuilder.with(mAct)
											.setIcon(MaterialDrawableBuilder.IconValue.PHONE)
											.setColor(Color.BLACK)
											.build()
										);
									if (getResources().getBoolean(R.bool.forceContactTextOption)) {
									dialogItems[counter++] = new DialogItem("Text", new Delegate() {
										@Override
										public void execute() {
											mAct.transactionCoordinator.sendTextMessage("", new ArrayList<String>(Arrays.asList(item.getSecondaryPhone())));
											}
										},
											MaterialDrawableBuilder.with(mAct)
												.setIcon(MaterialDrawableBuilder.IconValue.MESSAGE)
												.setColor(Color.BLACK)
												.build()
										);
									}
								}
								if (hasWebsite)dialogItems[counter++] = new DialogItem("Visit Website", new Delegate() {
									@Override
									public void execute() {mAct.transactionCoordinator.openLink(item.getUrl());}
								},
											MaterialDrawableBuilder.with(mAct)
												.setIcon(MaterialDrawableBuilder.IconValue.WEB)
												.setColor(Color.BLACK)
												.build()
												
											);
								dialogItems[counter++] = new DialogItem("Add Contact", new Delegate() {
									@Override
									public void execute() {
										mAct.transactionCoordinator.addContact(item);
									}
								},
											MaterialDrawableBuilder.with(mAct)
												.setIcon(MaterialDrawableBuilder.IconValue.CONTENT_SAVE)
												.setColor(Color.BLACK)
												.build()
											);
								dialogItems[counter++] = new DialogItem("Share Contact", new Delegate() {
									@Override
									public void execute() {
										mAct.transactionCoordinator.shareContact(item);
									}
								},
											MaterialDrawableBuilder.with(mAct)
												.setIcon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT)
												.setColor(Color.BLACK)
												.build()
										);

								// The dialog entries are captured when the row is bound. Rows with
								// none of the five actionable fields get a null listener, so a
								// recycled row does not keep an earlier contact's dialog.
								holder.itemView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										OCVDialog.createDialog(mAct,new OCVArgs(
											new SerialPair("title",item.getTitle())
										), dialogItems);
									}
								});
							} else
								holder.itemView.setOnClickListener(null);
								} catch (Exception e) {
									OCVLog.d("OCV - Generic Bind Error","Error binding data");
								}
						}
						// The same holder class serves both layouts; any other view type returns
						// null.
						@Override protected ContactsViewHolder instantiateViewHolder(ViewGroup parent, int viewTypeId) {
							// 0: contact entry, 1: section header
							switch (viewTypeId) {
								case 0:
									return new ContactsViewHolder(inflate(R.layout.contacts_item,parent),viewTypeId);
								case 1:
									return new ContactsViewHolder(inflate(R.layout.contacts_header,parent),viewTypeId);
							}
							return null;
						}
						@Override protected boolean inFilter(OCVItem item, String filter){
							// filter arrives already lowercased from the search watcher, so this
							// is a case-insensitive substring match. Missing fields are skipped.
							for (String field : new String[]{item.getTitle(), item.getJobTitle(), item.getDescription(), item.getAddress(),
									item.getEmail(), item.getPhone(), item.getSecondaryPhone(), item.getFaxNumber(), item.getUrl()})
								if (field != null && field.toLowerCase().contains(filter)) return true;
							return false;
						}
						
						// Types are read from the full items list by adapter position.
						@Override public int getItemViewType(int position){
							return items.get(position).getContactType();
						}
					};
					search.addTextChangedListener(new QuickTextWatcher(){
						@Override public void onTextUpdated(String filter) {
							baseAdapter.filter(filter.toLowerCase());
						}
					});
					// The search field is hidden only when "hasSearch" is present and false; when
					// the key is absent, search stays visible.
					if (arguments.containsKey("hasSearch") && !(boolean) arguments.get("hasSearch"))
						search.setVisibility(View.GONE);
			}});
	}
}
