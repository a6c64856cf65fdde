/*
 * Carries one form's settings and content: a title, integer flags and codes, several text blocks,
 * the sections that make up the form, and a list of strings kept as saveUserInfo. Every member
 * only stores or returns a value; nothing here checks or interprets the flags.
 */
package com.norvario.core.models;

import java.util.Vector;

public class Form implements java.io.Serializable
{
	private int version;
	private String title;
	private int images;
	private int sendServer;
	private int autoLocation;
	private int saveToGallery;
	/**
	 * Both vectors start empty, so addSections and addSaveUserInfo can append without a setter
	 * first, while setSections and setSaveUserInfo replace the vector object itself.
	 */
	private Vector<Section> sections = new Vector<Section>();
	private Vector<String> saveUserInfo = new Vector<String>();
	private int active;
	private int formManager;
	private String inactiveMessage;
	private String leaderText;
	private String footerText;
	private String alertText;
	private int alert911;

	/**
	 * Appends after any sections already held. A null argument makes Vector.addAll throw
	 * NullPointerException.
	 */
	public void addSections(Vector<Section> sections) 
	{
		this.sections.addAll(sections);
	}


	public void setTitle(String title) 
	{
		this.title = title;
	}

	public void setSendServer(int sendServer) 
	{
		this.sendServer = sendServer;
	}

	public void setVersion(int version) 
	{
		this.version = version;
	}

	public void setImages(int images) 
	{
		this.images = images;
	}

	public void setAutoLocation(int autoLocation) 
	{
		this.autoLocation = autoLocation;
	}

	public void setSaveToGallery(int saveToGallery) 
	{
		this.saveToGallery = saveToGallery;
	}

	public void addSaveUserInfo(Vector<String> saveUserInfo) 
	{
		this.saveUserInfo.addAll(saveUserInfo);
	}

	public void setActive(int active) 
	{
		this.active = active;
	}

	public void setFormManager(int formManager) 
	{
		this.formManager = formManager;
	}

	public void setInactiveMessage(String inactiveMessage) 
	{
		this.inactiveMessage = inactiveMessage;
	}

	public void setLeaderText(String leaderText) 
	{
		this.leaderText = leaderText;
	}

	public void setFooterText(String footerText) 
	{
		this.footerText = footerText;
	}

	public void setAlertText(String alertText) 
	{
		this.alertText = alertText;
	}

	public void setAlert911(int alert911) 
	{
		this.alert911 = alert911;
	}

	/**
	 * Returns the stored vector itself, so a caller that changes it changes this form.
	 */
	public Vector<Section> getSections() 
	{
		return sections;
	}

	public void setSections(Vector<Section> sections) 
	{
		this.sections = sections;
	}

	/**
	 * Like getSections, this hands out the live vector, not a copy.
	 */
	public Vector<String> getSaveUserInfo() 
	{
		return saveUserInfo;
	}

	public void setSaveUserInfo(Vector<String> saveUserInfo) 
	{
		this.saveUserInfo = saveUserInfo;
	}

	public String getTitle() 
	{
		return title;
	}

	public int getSendServer() 
	{
		return sendServer;
	}

	public int getVersion() 
	{
		return version;
	}

	public int getImages() 
	{
		return images;
	}

	public int getAutoLocation() 
	{
		return autoLocation;
	}

	public int getSaveToGallery() 
	{
		return saveToGallery;
	}

	public int getActive() 
	{
		return active;
	}

	public int getFormManager() 
	{
		return formManager;
	}

	public String getInactiveMessage() 
	{
		return inactiveMessage;
	}

	public String getLeaderText() 
	{
		return leaderText;
	}

	public String getFooterText() 
	{
		return footerText;
	}

	public String getAlertText() 
	{
		return alertText;
	}

	public int getAlert911() 
	{
		return alert911;
	}
}
