package com.norvario.core.models;

/**
 * Holds values only. Nothing in this class compares pin with pinVerify or checks the contact
 * fields. The pins are strings, so a leading zero is kept.
 */
public class InmateSearchNotification 
{
	private String pin;
	private String pinVerify;
	private String email;
	private String phoneVoice;
	private String phoneSMS;
	
	public InmateSearchNotification()
	{
		
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPinVerify() {
		return pinVerify;
	}

	public void setPinVerify(String pinVerify) {
		this.pinVerify = pinVerify;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneVoice() {
		return phoneVoice;
	}

	public void setPhoneVoice(String phoneVoice) {
		this.phoneVoice = phoneVoice;
	}

	public String getPhoneSMS() {
		return phoneSMS;
	}

	public void setPhoneSMS(String phoneSMS) {
		this.phoneSMS = phoneSMS;
	}
	
}
