/*
 * A serializable holder for the emergency plan. It stores the three feed sources and the "My Plan"
 * form ID alongside the lists read from those feeds, and it uses plain getters and setters with no
 * checks.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * The emergency plan: the three feeds it is built from, the form of "My Plan", and the lists read
 * from those feeds (null until each one is downloaded).
 */
public class EmergencyPlanData implements Serializable {

    /**
     * The source of the checklist, stored as given and never parsed here.
     */
    private String checklistFeed;
    private String bePreparedFeed;
    private String emergencyFeed;
    private String myPlanFormID;

    /**
     * The whole plan serializes together with these lists, so their elements must be serializable
     * as well.
     */
    private Vector<ChecklistItem> checklist;
    private Vector<OCVItem> preparedness;
    private Vector<OCVItem> emergency;

    public String getChecklistFeed() {
        return checklistFeed;
    }

    public void setChecklistFeed(String checklistFeed) {
        this.checklistFeed = checklistFeed;
    }

    public String getBePreparedFeed() {
        return bePreparedFeed;
    }

    public void setBePreparedFeed(String bePreparedFeed) {
        this.bePreparedFeed = bePreparedFeed;
    }

    public String getEmergencyFeed() {
        return emergencyFeed;
    }

    public void setEmergencyFeed(String emergencyFeed) {
        this.emergencyFeed = emergencyFeed;
    }

    public String getMyPlanFormID() {
        return myPlanFormID;
    }

    public void setMyPlanFormID(String myPlanFormID) {
        this.myPlanFormID = myPlanFormID;
    }

    /**
     * This returns the stored vector itself, so edits made through it change this plan, and it is
     * null until a vector has been set.
     */
    public Vector<ChecklistItem> getChecklist() {
        return checklist;
    }

    /**
     * The caller's vector is stored, not copied.
     */
    public void setChecklist(Vector<ChecklistItem> checklist) {
        this.checklist = checklist;
    }

    public Vector<OCVItem> getPreparedness() {
        return preparedness;
    }

    public void setPreparedness(Vector<OCVItem> preparedness) {
        this.preparedness = preparedness;
    }

    public Vector<OCVItem> getEmergency() {
        return emergency;
    }

    public void setEmergency(Vector<OCVItem> emergency) {
        this.emergency = emergency;
    }
}
