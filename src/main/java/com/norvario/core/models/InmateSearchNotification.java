package com.norvario.core.models;

/**
 * Holds values only. Nothing in this class compares pin with pinVerify or checks the contact
 * fields. Both pins default to 0.
 */
public class InmateSearchNotification 
{
	private int pin;
	private int pinVerify;
	private String email;
	private String phoneVoice;
	private String phoneSMS;
	
	public InmateSearchNotification()
	{
		
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public int getPinVerify() {
		return pinVerify;
	}

	public void setPinVerify(int pinVerify) {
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
