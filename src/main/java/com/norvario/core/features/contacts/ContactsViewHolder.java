/*
 * Holds one contact row's text and image views, looked up once when the holder is created so that
 * onBind can set them directly. The same class wraps both the entry and the header layouts
 * inflated by the fragment's instantiateViewHolder, and viewType records which one was used.
 */
package com.norvario.core.features.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.recycler.BaseViewHolder;

public class ContactsViewHolder extends BaseViewHolder {
	
	public TextView title, jobTitle, description, address, email, phone, secondaryPhone, fax, website;
	public ImageView image;
	public int viewType;

	public ContactsViewHolder(View itemView,int viewType) {
		super(itemView);
		this.viewType = viewType;
		bindViews();
	}

	/**
	 * Runs from the constructor after viewType is set. The fragment then sets each view's text and
	 * visibility per item.
	 */
	@Override public void bindViews() {
		title = (TextView) findViewById(R.id.contact_title);
		jobTitle = (TextView) findViewById(R.id.contact_jobtitle);
		description = (TextView) findViewById(R.id.contact_description);
		address = (TextView) findViewById(R.id.contact_address);
		email = (TextView) findViewById(R.id.contact_email);
		phone = (TextView) findViewById(R.id.contact_phone);
		secondaryPhone = (TextView) findViewById(R.id.contact_secondary_phone);
		fax = (TextView) findViewById(R.id.contact_fax);
		website = (TextView) findViewById(R.id.contact_website);
		image = (ImageView) findViewById(R.id.contact_image);
	}
}
