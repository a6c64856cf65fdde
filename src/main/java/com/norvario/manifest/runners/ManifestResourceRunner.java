/*
 * Maps string module keys to menu icon drawables through one shared resolver instance. Callers get
 * the instance from getInstance, passing an activity. The first call captures that activity's
 * Resources, and every later lookup reuses them. getMenuIcon first checks extensions registered
 * through addExtension, each of which maps a key to a resource id. Only when no extension is
 * registered does it fall through to a fixed table of built-in keys, and an unregistered key
 * outside that table gets the generic about icon. Because the instance is static, registered
 * extensions and the captured Resources last across every later getInstance call in the process.
 */
package com.norvario.manifest.runners;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.manifest.R;
import com.norvario.manifest.models.Extension;

import java.util.HashMap;
import java.util.Map;

/**
 * Lazily created singleton. The private constructor makes getInstance the only way to obtain it,
 * so every caller shares the same extension map and the same Resources.
 */
public class ManifestResourceRunner {
    /**
     * Process-wide holder that stays null until the first getInstance call creates the object.
     * Nothing here resets it, so state set on it lasts as long as the class stays loaded.
     */
    private static ManifestResourceRunner instance;
    /**
     * Filled once from the first activity passed to getInstance and never replaced. Every drawable
     * lookup, extensions included, resolves through that first Resources object even after later
     * calls pass a different activity.
     */
    private Resources res;
    /**
     * Overwritten on every getInstance call, so unlike res it always holds the most recent
     * activity passed in.
     */
    private CoordinatorActivity mAct;
    /**
     * Keyed by Extension.getKey. Entries here take precedence over the built-in switch cases, so
     * registering an extension under a built-in key such as "settings" replaces that icon.
     */
    private Map<String, Extension> extensions;

    /**
     * Only the map is created here, and res stays null until getInstance assigns it. That is why
     * getMenuIcon is only usable on an instance obtained from getInstance.
     */
    private ManifestResourceRunner() {
        extensions = new HashMap<>();
    }

    /**
     * Creates the instance on the first call, then records wc and, if no Resources are held yet,
     * takes them from wc. The first call needs a non-null wc, because wc.getResources() would
     * throw on null; once res is set, a null wc only clears mAct. Example: calling with activity A
     * and then activity B leaves mAct as B, but res still comes from A.
     */
    public static ManifestResourceRunner getInstance(CoordinatorActivity wc) {
        // The null check makes creation happen once; later calls reuse the same object and keep
        // its extension map intact.
        if (instance == null)
            instance = new ManifestResourceRunner();
        // Assigned unconditionally and before the res check, so the latest caller's activity
        // replaces any earlier one even when the instance already existed.
        instance.mAct = wc;

        // Guarded so Resources are fetched only once; later activities never replace them.
        if (instance.res == null) {
            instance.res = wc.getResources();
        }

        // Every call returns the same object, so callers holding an older reference see extensions
        // added through any later reference.
        return instance;
    }

    /**
     * Resolves an icon in three stages: a null key returns null at once, a key registered through
     * addExtension loads that extension's resource id, and any other key goes through the built-in
     * switch, whose default supplies the about icon. Lookup is case-sensitive, since string
     * switches and HashMap keys both compare with equals, so "Settings" is not "settings" and gets
     * the default. Resources.getDrawable throws Resources.NotFoundException if an id names no
     * drawable.
     */
    public Drawable getMenuIcon(final String moduleKey) {
        // Starts as null so the early return for a null key yields null; every other path
        // reassigns it.
        Drawable result = null;

        // Checked before the map and the switch because a string switch on null throws
        // NullPointerException; this guard lets callers pass null and get null back. It also means
        // an extension whose getKey returned null, which HashMap stores under the null key, can
        // never be found here.
        if (moduleKey == null) {
            // result is still null at this point, and returning it directly avoids touching res,
            // so a null key never needs Resources.
            return result;
        }

        // The map is checked first, so a registered extension overrides any built-in case with the
        // same key. With an empty map, every non-null key goes to the switch.
        if (extensions.containsKey(moduleKey)) {
            // The id comes straight from the extension and is resolved through the Resources
            // captured at the first getInstance call, not through the latest activity.
            result = res.getDrawable(extensions.get(moduleKey).getResource());
        } else {
            // Built-in table in which each case names one drawable field in this module's R class.
            // Keys are not always the lowercase form of the field name, so wire a new or renamed
            // drawable by editing the exact case rather than deriving it from the key. Java
            // rejects duplicate case labels at compile time, so the same key cannot appear twice
            // in this switch.
            switch (moduleKey) {
                // This first run of cases is roughly alphabetical. A second run of plain,
                // unnumbered names begins further down, so search the whole switch before adding a
                // key.
                case "ackbar":
                    result = res.getDrawable(R.drawable.ackbar);
                    break;
                case "amberAlert1":
                    result = res.getDrawable(R.drawable.amberalert1);
                    break;
                case "animalServices":
                    result = res.getDrawable(R.drawable.animalservices);
                    break;
                case "arts1":
                    result = res.getDrawable(R.drawable.arts1);
                    break;
                case "bugReport":
                    result = res.getDrawable(R.drawable.bugreport);
                    break;
                case "bus1":
                    result = res.getDrawable(R.drawable.bus1);
                    break;
                case "bus2":
                    result = res.getDrawable(R.drawable.bus2);
                    break;
                case "chart1":
                    result = res.getDrawable(R.drawable.chart1);
                    break;
                case "chart2":
                    result = res.getDrawable(R.drawable.chart2);
                    break;
                case "chart3":
                    result = res.getDrawable(R.drawable.chart3);
                    break;
                case "comments1":
                    result = res.getDrawable(R.drawable.comments1);
                    break;
                case "comments2":
                    result = res.getDrawable(R.drawable.comments2);
                    break;
                case "comments3":
                    result = res.getDrawable(R.drawable.comments3);
                    break;
                case "comments4":
                    result = res.getDrawable(R.drawable.comments4);
                    break;
                // Numbered keys from damageReport1 to damageReport7 each select their own
                // drawable. Nothing computes from the suffix, so a key like damageReport8 falls
                // through to the default about icon.
                case "damageReport1":
                    result = res.getDrawable(R.drawable.damagereport1);
                    break;
                case "damageReport2":
                    result = res.getDrawable(R.drawable.damagereport2);
                    break;
                case "damageReport3":
                    result = res.getDrawable(R.drawable.damagereport3);
                    break;
                case "damageReport4":
                    result = res.getDrawable(R.drawable.damagereport4);
                    break;
                case "damageReport5":
                    result = res.getDrawable(R.drawable.damagereport5);
                    break;
                case "damageReport6":
                    result = res.getDrawable(R.drawable.damagereport6);
                    break;
                case "damageReport7":
                    result = res.getDrawable(R.drawable.damagereport7);
                    break;
                case "darthMaul":
                    result = res.getDrawable(R.drawable.darthmaul);
                    break;
                case "dining1":
                    result = res.getDrawable(R.drawable.dining1);
                    break;
                case "directory1":
                    result = res.getDrawable(R.drawable.directory1);
                    break;
                case "directory2":
                    result = res.getDrawable(R.drawable.directory2);
                    break;
                case "directory3":
                    result = res.getDrawable(R.drawable.directory3);
                    break;
                case "education1":
                    result = res.getDrawable(R.drawable.education1);
                    break;
                case "education2":
                    result = res.getDrawable(R.drawable.education2);
                    break;
                // Key and field differ here: "ema" loads the drawable named em, so renaming either
                // side means editing this case.
                case "ema":
                    result = res.getDrawable(R.drawable.em);
                    break;
                case "emergency1":
                    result = res.getDrawable(R.drawable.emergency1);
                    break;
                case "emergencyCall1":
                    result = res.getDrawable(R.drawable.emergencycall1);
                    break;
                // Only variants 1, 2 and 4 of this key family are listed, so "ePayment3" is not a
                // case and resolves to the default about icon.
                case "ePayment1":
                    result = res.getDrawable(R.drawable.epayment1);
                    break;
                case "ePayment2":
                    result = res.getDrawable(R.drawable.epayment2);
                    break;
                case "ePayment4":
                    result = res.getDrawable(R.drawable.epayment4);
                    break;
                // The field read for evacuation1 is spelled differently from the evacuation2 and
                // evacuation3 fields, so copy R field names exactly when touching this group.
                case "evacuation1":
                    result = res.getDrawable(R.drawable.evaucation1);
                    break;
                case "evacuation2":
                    result = res.getDrawable(R.drawable.evacuation2);
                    break;
                case "evacuation3":
                    result = res.getDrawable(R.drawable.evacuation3);
                    break;
                case "facebook":
                    result = res.getDrawable(R.drawable.facebook);
                    break;
                case "flood1":
                    result = res.getDrawable(R.drawable.flood1);
                    break;
                case "generalGrievous":
                    result = res.getDrawable(R.drawable.generalgrievous);
                    break;
                case "handcuffs1":
                    result = res.getDrawable(R.drawable.handcuffs1);
                    break;
                case "handcuffs2":
                    result = res.getDrawable(R.drawable.handcuffs2);
                    break;
                case "handcuffs3":
                    result = res.getDrawable(R.drawable.handcuffs3);
                    break;
                // handcuffsInHands sits among handcuffs1 to handcuffs3 but is its own key. The
                // plain "handcuffs" key appears in the second block and loads a different field.
                case "handcuffsInHands":
                    result = res.getDrawable(R.drawable.handcuffsinhands);
                    break;
                case "handshake1":
                    result = res.getDrawable(R.drawable.handshake1);
                    break;
                case "handshake2":
                    result = res.getDrawable(R.drawable.handshake2);
                    break;
                case "handshake3":
                    result = res.getDrawable(R.drawable.handshake3);
                    break;
                case "handshake4":
                    result = res.getDrawable(R.drawable.handshake4);
                    break;
                case "hospital1":
                    result = res.getDrawable(R.drawable.hospital1);
                    break;
                case "hospital2":
                    result = res.getDrawable(R.drawable.hospital2);
                    break;
                case "instagram":
                    result = res.getDrawable(R.drawable.instagram);
                    break;
                case "jail1":
                    result = res.getDrawable(R.drawable.jail1);
                    break;
                case "jail2":
                    result = res.getDrawable(R.drawable.jail2);
                    break;
                case "jail3":
                    result = res.getDrawable(R.drawable.jail3);
                    break;
                case "job1":
                    result = res.getDrawable(R.drawable.job1);
                    break;
                case "job2":
                    result = res.getDrawable(R.drawable.job2);
                    break;
                case "jobSearch":
                    result = res.getDrawable(R.drawable.jobsearch);
                    break;
                case "justiceScale1":
                    result = res.getDrawable(R.drawable.justicescale1);
                    break;
                case "justiceScale2":
                    result = res.getDrawable(R.drawable.justicescale2);
                    break;
                case "justiceScale3":
                    result = res.getDrawable(R.drawable.justicescale3);
                    break;
                // Keys "lightning" and "lightning2" load the lighting1 and lighting2 fields, while
                // the separate key "lighting" further down loads the lightning field. The two
                // spellings are distinct keys with different drawables.
                case "lightning":
                    result = res.getDrawable(R.drawable.lighting1);
                    break;
                case "lightning2":
                    result = res.getDrawable(R.drawable.lighting2);
                    break;
                case "lock1":
                    result = res.getDrawable(R.drawable.lock1);
                    break;
                case "lock2":
                    result = res.getDrawable(R.drawable.lock2);
                    break;
                case "lock3":
                    result = res.getDrawable(R.drawable.lock3);
                    break;
                case "lock4":
                    result = res.getDrawable(R.drawable.lock4);
                    break;
                case "lock5":
                    result = res.getDrawable(R.drawable.lock5);
                    break;
                case "mobilePhone":
                    result = res.getDrawable(R.drawable.mobilephone);
                    break;
                case "mobilePhone1":
                    result = res.getDrawable(R.drawable.mobilephone1);
                    break;
                case "mobilePhone2":
                    result = res.getDrawable(R.drawable.mobilephone2);
                    break;
                case "mobilePhone3":
                    result = res.getDrawable(R.drawable.mobilephone3);
                    break;
                case "mobilePhone4":
                    result = res.getDrawable(R.drawable.mobilephone4);
                    break;
                case "money1":
                    result = res.getDrawable(R.drawable.money1);
                    break;
                case "money2":
                    result = res.getDrawable(R.drawable.money2);
                    break;
                case "money3":
                    result = res.getDrawable(R.drawable.money3);
                    break;
                case "money4":
                    result = res.getDrawable(R.drawable.money4);
                    break;
                case "moonstar":
                    result = res.getDrawable(R.drawable.moonstar);
                    break;
                case "noaaWeather1":
                    result = res.getDrawable(R.drawable.noaaweather1);
                    break;
                case "noaaWeather2":
                    result = res.getDrawable(R.drawable.noaaweather2);
                    break;
                case "oceanRescue1":
                    result = res.getDrawable(R.drawable.oceanrescue1);
                    break;
                case "oceanRescue2":
                    result = res.getDrawable(R.drawable.oceanrescue2);
                    break;
                case "oceanRescue3":
                    result = res.getDrawable(R.drawable.oceanrescue3);
                    break;
                case "other1":
                    result = res.getDrawable(R.drawable.other1);
                    break;
                case "other2":
                    result = res.getDrawable(R.drawable.other2);
                    break;
                case "other3":
                    result = res.getDrawable(R.drawable.other3);
                    break;
                // "options" and the later "settings" case both load R.drawable.settings, so the
                // two keys return the same image unless an extension overrides one of them.
                case "options":
                    result = res.getDrawable(R.drawable.settings);
                    break;
                case "phoneNotification":
                    result = res.getDrawable(R.drawable.phonenotification);
                    break;
                case "policeCar":
                    result = res.getDrawable(R.drawable.policecar);
                    break;
                case "policeHat":
                    result = res.getDrawable(R.drawable.policehat);
                    break;
                case "policeProfile":
                    result = res.getDrawable(R.drawable.policeprofile);
                    break;
                case "policeProfile2":
                    result = res.getDrawable(R.drawable.policeprofile2);
                    break;
                case "policeProfileGroup":
                    result = res.getDrawable(R.drawable.policeprofilegroup);
                    break;
                case "policeReport":
                    result = res.getDrawable(R.drawable.policereport);
                    break;
                case "questionMark1":
                    result = res.getDrawable(R.drawable.questionmark1);
                    break;
                case "questionMark2":
                    result = res.getDrawable(R.drawable.questionmark2);
                    break;
                case "questionMark3":
                    result = res.getDrawable(R.drawable.questionmark3);
                    break;
                case "questionMark4":
                    result = res.getDrawable(R.drawable.questionmark4);
                    break;
                // These keys are matched exactly, prefix and trailing _S suffix included. The same
                // names without the suffix are different keys, and two entries in this group have
                // no suffix at all.
                case "RCMP_Alerts_S":
                    result = res.getDrawable(R.drawable.rcmp_alerts);
                    break;
                case "RCMP_NewsAndInformation_S":
                    result = res.getDrawable(R.drawable.rcmp_newsandinformation);
                    break;
                case "RCMP_CalendarofEvents_S":
                    result = res.getDrawable(R.drawable.rcmp_calendarofevents);
                    break;
                case "RCMP_CrimeMap_S":
                    result = res.getDrawable(R.drawable.rcmp_crimemap);
                    break;
                case "RCMP_ReportACrime_S":
                    result = res.getDrawable(R.drawable.rcmp_reportacrime);
                    break;
                case "RCMP_SocialMedia_S":
                    result = res.getDrawable(R.drawable.rcmp_socialmedia);
                    break;
                case "RCMP_CrimePrevention_S":
                    result = res.getDrawable(R.drawable.rcmp_crimeprevention);
                    break;
                case "RCMP_PersonalAndHomeSafety_S":
                    result = res.getDrawable(R.drawable.rcmp_personalandhomesafety);
                    break;
                case "RCMP_ContactUs_S":
                    result = res.getDrawable(R.drawable.rcmp_contactus);
                    break;
                case "RCMP_CanYouIdentify_S":
                    result = res.getDrawable(R.drawable.rcmp_canyouidentify);
                    break;
                case "RCMP_Complaints_S":
                    result = res.getDrawable(R.drawable.rcmp_complaints);
                    break;
                case "RCMP_WhereAmI_S":
                    result = res.getDrawable(R.drawable.rcmp_whereami);
                    break;
                case "RCMP_Weather_S":
                    result = res.getDrawable(R.drawable.rcmp_weather);
                    break;
                case "RCMP_CommendAnOfficer_S":
                    result = res.getDrawable(R.drawable.rcmp_commendanofficer);
                    break;
                case "RCMP_Settings":
                    result = res.getDrawable(R.drawable.rcmp_settings);
                    break;
                case "RCMP_CommunityResources":
                    result = res.getDrawable(R.drawable.rcmp_communityresources);
                    break;
                case "radio1":
                    result = res.getDrawable(R.drawable.radio1);
                    break;
                case "remoteControl1":
                    result = res.getDrawable(R.drawable.remotecontrol1);
                    break;
                case "remoteControl2":
                    result = res.getDrawable(R.drawable.remotecontrol2);
                    break;
                case "report1":
                    result = res.getDrawable(R.drawable.report1);
                    break;
                case "report2":
                    result = res.getDrawable(R.drawable.report2);
                    break;
                case "roadClosure1":
                    result = res.getDrawable(R.drawable.roadclosure1);
                    break;
                case "roadClosure2":
                    result = res.getDrawable(R.drawable.roadclosure2);
                    break;
                case "roadClosure3":
                    result = res.getDrawable(R.drawable.roadclosure3);
                    break;
                case "roadClosure4":
                    result = res.getDrawable(R.drawable.roadclosure4);
                    break;
                case "schoolHouse1":
                    result = res.getDrawable(R.drawable.schoolhouse1);
                    break;
                case "schoolHouse2":
                    result = res.getDrawable(R.drawable.schoolhouse2);
                    break;
                case "schoolHouse3":
                    result = res.getDrawable(R.drawable.schoolhouse3);
                    break;
                // Loads the same drawable as the "options" case above, so changing that resource
                // affects both keys.
                case "settings":
                    result = res.getDrawable(R.drawable.settings);
                    break;
                case "shelter1":
                    result = res.getDrawable(R.drawable.shelter1);
                    break;
                case "shelter2":
                    result = res.getDrawable(R.drawable.shelter2);
                    break;
                case "shelter3":
                    result = res.getDrawable(R.drawable.shelter3);
                    break;
                case "sheriffEye":
                    result = res.getDrawable(R.drawable.sheriffeye);
                    break;
                case "sheriffEye2":
                    result = res.getDrawable(R.drawable.sheriffeye2);
                    break;
                case "sheriffEye3":
                    result = res.getDrawable(R.drawable.sheriffeye3);
                    break;
                // Suffix variants such as sheriffEyeNO are matched exactly, letter case included,
                // so "sheriffEyeNo" gets the default.
                case "sheriffEyeNO":
                    result = res.getDrawable(R.drawable.sheriffeyeno);
                    break;
                case "sheriffID":
                    result = res.getDrawable(R.drawable.sheriffid);
                    break;
                case "sheriffStar5Side":
                    result = res.getDrawable(R.drawable.sheriffstar5side);
                    break;
                case "sheriffStar6Side":
                    result = res.getDrawable(R.drawable.sheriffstar6side);
                    break;
                case "sheriffStar6SideOutline":
                    result = res.getDrawable(R.drawable.sheriffstar6sideoutline);
                    break;
                case "sheriffStar6SidePatch":
                    result = res.getDrawable(R.drawable.sheriffstar6sidepatch);
                    break;
                case "sheriffStar6SidePatchOutline":
                    result = res.getDrawable(R.drawable.sheriffstar6sidepatchoutline);
                    break;
                case "sheriffStar7Side":
                    result = res.getDrawable(R.drawable.sheriffstar7side);
                    break;
                case "shield1":
                    result = res.getDrawable(R.drawable.shield1);
                    break;
                case "shield2":
                    result = res.getDrawable(R.drawable.shield2);
                    break;
                case "sports1":
                    result = res.getDrawable(R.drawable.sports1);
                    break;
                case "sports2":
                    result = res.getDrawable(R.drawable.sports2);
                    break;
                // Returns the same drawable as the default branch, so a caller cannot tell a
                // "tableAbout" lookup from an unknown key by the result alone.
                case "tableAbout":
                    result = res.getDrawable(R.drawable.tableabout);
                    break;
                case "tableAbout2":
                    result = res.getDrawable(R.drawable.tableabout2);
                    break;
                case "tableAbout3":
                    result = res.getDrawable(R.drawable.tableabout3);
                    break;
                case "tableCalendar":
                    result = res.getDrawable(R.drawable.tablecalendar);
                    break;
                case "tableCalendar2":
                    result = res.getDrawable(R.drawable.tablecalendar2);
                    break;
                case "tableContact":
                    result = res.getDrawable(R.drawable.tablecontact);
                    break;
                case "tableContact2":
                    result = res.getDrawable(R.drawable.tablecontact2);
                    break;
                case "tableContact3":
                    result = res.getDrawable(R.drawable.tablecontact3);
                    break;
                case "tableContact4":
                    result = res.getDrawable(R.drawable.tablecontact4);
                    break;
                case "tableContact5":
                    result = res.getDrawable(R.drawable.tablecontact5);
                    break;
                case "tableFire1":
                    result = res.getDrawable(R.drawable.tablefire1);
                    break;
                case "tableFire2":
                    result = res.getDrawable(R.drawable.tablefire2);
                    break;
                case "tableFire3":
                    result = res.getDrawable(R.drawable.tablefire3);
                    break;
                case "tableFire4":
                    result = res.getDrawable(R.drawable.tablefire4);
                    break;
                // In this long run of tableFire keys, each camel-case key maps one to one to an
                // all-lowercase field; keep that pairing when adding variants.
                case "tableFireAx":
                    result = res.getDrawable(R.drawable.tablefireax);
                    break;
                case "tableFireClipboard1":
                    result = res.getDrawable(R.drawable.tablefireclipboard1);
                    break;
                case "tableFireClipboard2":
                    result = res.getDrawable(R.drawable.tablefireclipboard2);
                    break;
                case "tableFireCrossThrough":
                    result = res.getDrawable(R.drawable.tablefirecrossthrough);
                    break;
                case "tableFireExtinguisher":
                    result = res.getDrawable(R.drawable.tablefireextinguisher);
                    break;
                case "tableFireHelmet1":
                    result = res.getDrawable(R.drawable.tablefirehelmet1);
                    break;
                case "tableFireHelmet2":
                    result = res.getDrawable(R.drawable.tablefirehelmet2);
                    break;
                case "tableFireHelmet3":
                    result = res.getDrawable(R.drawable.tablefirehelmet3);
                    break;
                case "tableFireHelmet4":
                    result = res.getDrawable(R.drawable.tablefirehelmet4);
                    break;
                case "tableFireHelmet5":
                    result = res.getDrawable(R.drawable.tablefirehelmet5);
                    break;
                case "tableFireHouse":
                    result = res.getDrawable(R.drawable.tablefirehouse);
                    break;
                case "tableFireMan1":
                    result = res.getDrawable(R.drawable.tablefireman1);
                    break;
                case "tableFireMan2":
                    result = res.getDrawable(R.drawable.tablefireman2);
                    break;
                case "tableFirePopup":
                    result = res.getDrawable(R.drawable.tablefirepopup);
                    break;
                case "tableFireRendezvous1":
                    result = res.getDrawable(R.drawable.tablefirerendezvous1);
                    break;
                case "tableFireRendezvous2":
                    result = res.getDrawable(R.drawable.tablefirerendezvous2);
                    break;
                case "tableFireRendezvous3":
                    result = res.getDrawable(R.drawable.tablefirerendezvous3);
                    break;
                case "tableFireRendezvous4":
                    result = res.getDrawable(R.drawable.tablefirerendezvous4);
                    break;
                case "tableFireStation":
                    result = res.getDrawable(R.drawable.tablefirestation);
                    break;
                case "tableFireTruck1":
                    result = res.getDrawable(R.drawable.tablefiretruck1);
                    break;
                case "tableFireTruck2":
                    result = res.getDrawable(R.drawable.tablefiretruck2);
                    break;
                case "tableMap":
                    result = res.getDrawable(R.drawable.tablemap);
                    break;
                case "tableMap2":
                    result = res.getDrawable(R.drawable.tablemap2);
                    break;
                case "tableMap3":
                    result = res.getDrawable(R.drawable.tablemap3);
                    break;
                case "tableMostWanted":
                    result = res.getDrawable(R.drawable.tablemostwanted);
                    break;
                case "tableNews":
                    result = res.getDrawable(R.drawable.tablenews);
                    break;
                case "tableNews2":
                    result = res.getDrawable(R.drawable.tablenews2);
                    break;
                case "tableNews3":
                    result = res.getDrawable(R.drawable.tablenews3);
                    break;
                case "tableNews4":
                    result = res.getDrawable(R.drawable.tablenews4);
                    break;
                case "tablePhotos1":
                    result = res.getDrawable(R.drawable.tablephotos1);
                    break;
                case "tablePhotos2":
                    result = res.getDrawable(R.drawable.tablephotos2);
                    break;
                case "tablePhotos3":
                    result = res.getDrawable(R.drawable.tablephotos3);
                    break;
                case "tablePhotos4":
                    result = res.getDrawable(R.drawable.tablephotos4);
                    break;
                case "tablePhotos5":
                    result = res.getDrawable(R.drawable.tablephotos5);
                    break;
                case "tablePhotos6":
                    result = res.getDrawable(R.drawable.tablephotos6);
                    break;
                case "tablePrepared":
                    result = res.getDrawable(R.drawable.tableprepared);
                    break;
                case "tablePrepared2":
                    result = res.getDrawable(R.drawable.tableprepared2);
                    break;
                case "tablePrepared3":
                    result = res.getDrawable(R.drawable.tableprepared3);
                    break;
                case "tablePrepared4":
                    result = res.getDrawable(R.drawable.tableprepared4);
                    break;
                case "tablePrepared5":
                    result = res.getDrawable(R.drawable.tableprepared5);
                    break;
                case "tablePrepared6":
                    result = res.getDrawable(R.drawable.tableprepared6);
                    break;
                case "tableProfile":
                    result = res.getDrawable(R.drawable.tableprofile);
                    break;
                case "tableProfile2":
                    result = res.getDrawable(R.drawable.tableprofile2);
                    break;
                case "tableProfile3":
                    result = res.getDrawable(R.drawable.tableprofile3);
                    break;
                case "tablePushNotifications":
                    result = res.getDrawable(R.drawable.tablepushnotifications);
                    break;
                case "tablePushNotifications2":
                    result = res.getDrawable(R.drawable.tablepushnotifications2);
                    break;
                case "tablePushNotifications3":
                    result = res.getDrawable(R.drawable.tablepushnotifications3);
                    break;
                case "tablePushNotifications4":
                    result = res.getDrawable(R.drawable.tablepushnotifications4);
                    break;
                case "tableSearch":
                    result = res.getDrawable(R.drawable.tablesearch);
                    break;
                case "tableSearch2":
                    result = res.getDrawable(R.drawable.tablesearch2);
                    break;
                case "tableSiren1":
                    result = res.getDrawable(R.drawable.tablesiren1);
                    break;
                case "tableSiren2":
                    result = res.getDrawable(R.drawable.tablesiren2);
                    break;
                case "tableSiren3":
                    result = res.getDrawable(R.drawable.tablesiren3);
                    break;
                case "tableSiren4":
                    result = res.getDrawable(R.drawable.tablesiren4);
                    break;
                case "tableSocialMedia":
                    result = res.getDrawable(R.drawable.tablesocialmedia);
                    break;
                case "tableSocialMedia2":
                    result = res.getDrawable(R.drawable.tablesocialmedia2);
                    break;
                case "tableSocialMedia3":
                    result = res.getDrawable(R.drawable.tablesocialmedia3);
                    break;
                case "tableVader":
                    result = res.getDrawable(R.drawable.tablevader);
                    break;
                case "tableVideos1":
                    result = res.getDrawable(R.drawable.tablevideos1);
                    break;
                case "tableVideos2":
                    result = res.getDrawable(R.drawable.tablevideos2);
                    break;
                case "tableWeather":
                    result = res.getDrawable(R.drawable.tableweather);
                    break;
                case "tableWeather2":
                    result = res.getDrawable(R.drawable.tableweather2);
                    break;
                case "tableWebview":
                    result = res.getDrawable(R.drawable.tablewebview);
                    break;
                case "tableWebview2":
                    result = res.getDrawable(R.drawable.tablewebview2);
                    break;
                case "tableWebview3":
                    result = res.getDrawable(R.drawable.tablewebview3);
                    break;
                case "tableWebview4":
                    result = res.getDrawable(R.drawable.tablewebview4);
                    break;
                case "tableWhereAmI":
                    result = res.getDrawable(R.drawable.tablewhereami);
                    break;
                case "tableWhereAmI2":
                    result = res.getDrawable(R.drawable.tablewhereami2);
                    break;
                case "tableWhereAmI3":
                    result = res.getDrawable(R.drawable.tablewhereami3);
                    break;
                case "tableYoda":
                    result = res.getDrawable(R.drawable.tableyoda);
                    break;
                case "traffic1":
                    result = res.getDrawable(R.drawable.traffic1);
                    break;
                case "traffic2":
                    result = res.getDrawable(R.drawable.traffic2);
                    break;
                case "traffic3":
                    result = res.getDrawable(R.drawable.traffic3);
                    break;
                case "traffic4":
                    result = res.getDrawable(R.drawable.traffic4);
                    break;
                case "traffic5":
                    result = res.getDrawable(R.drawable.traffic5);
                    break;
                case "trafficCone1":
                    result = res.getDrawable(R.drawable.trafficcone1);
                    break;
                case "trafficCone2":
                    result = res.getDrawable(R.drawable.trafficcone2);
                    break;
                case "twitter1":
                    result = res.getDrawable(R.drawable.twitter1);
                    break;
                case "twitter2":
                    result = res.getDrawable(R.drawable.twitter2);
                    break;
                case "volunteer1":
                    result = res.getDrawable(R.drawable.volunteer1);
                    break;
                case "volunteer2":
                    result = res.getDrawable(R.drawable.volunteer2);
                    break;
                case "volunteer3":
                    result = res.getDrawable(R.drawable.volunteer3);
                    break;
                case "volunteer4":
                    result = res.getDrawable(R.drawable.volunteer4);
                    break;
                case "volunteer5":
                    result = res.getDrawable(R.drawable.volunteer5);
                    break;
                case "warrants1":
                    result = res.getDrawable(R.drawable.warrants1);
                    break;
                case "warrants2":
                    result = res.getDrawable(R.drawable.warrants2);
                    break;
                case "wheelchair":
                    result = res.getDrawable(R.drawable.wheelchair);
                    break;
                case "wirelessTower1":
                    result = res.getDrawable(R.drawable.wirelesstower1);
                    break;
                case "wirelessTower2":
                    result = res.getDrawable(R.drawable.wirelesstower2);
                    break;
                // Last numbered case of the first alphabetical run; the next case starts the
                // second run.
                case "x1":
                    result = res.getDrawable(R.drawable.x1);
                    break;
                case "x2":
                    result = res.getDrawable(R.drawable.x2);
                    break;
                case "x3":
                    result = res.getDrawable(R.drawable.x3);
                    break;
                // Start of the second, roughly alphabetical block of keys. Case labels must be
                // unique across the whole switch, so a key added here must not already appear in
                // the first block, and the compiler enforces this.
                case "alertNotification":
                    result = res.getDrawable(R.drawable.alertnotification);
                    break;
                case "arrow":
                    result = res.getDrawable(R.drawable.arrow);
                    break;
                case "axe":
                    result = res.getDrawable(R.drawable.axe);
                    break;
                case "bars":
                    result = res.getDrawable(R.drawable.bars);
                    break;
                case "blackboard":
                    result = res.getDrawable(R.drawable.blackboard);
                    break;
                case "book":
                    result = res.getDrawable(R.drawable.book);
                    break;
                case "calendar":
                    result = res.getDrawable(R.drawable.calendar);
                    break;
                case "carDamage":
                    result = res.getDrawable(R.drawable.cardamage);
                    break;
                case "caution":
                    result = res.getDrawable(R.drawable.caution);
                    break;
                case "certificate":
                    result = res.getDrawable(R.drawable.certificate);
                    break;
                case "chart":
                    result = res.getDrawable(R.drawable.chart);
                    break;
                case "chat":
                    result = res.getDrawable(R.drawable.chat);
                    break;
                case "closing":
                    result = res.getDrawable(R.drawable.closing);
                    break;
                case "comment":
                    result = res.getDrawable(R.drawable.comment);
                    break;
                case "emergency":
                    result = res.getDrawable(R.drawable.emergency);
                    break;
                // Another case where the field name is not the lowercase key: emergencyManagement
                // loads a differently spelled field, so check R before renaming the drawable.
                case "emergencyManagement":
                    result = res.getDrawable(R.drawable.emergnecymanagement);
                    break;
                case "evacuation":
                    result = res.getDrawable(R.drawable.evacuation);
                    break;
                case "exit":
                    result = res.getDrawable(R.drawable.exit);
                    break;
                case "eye":
                    result = res.getDrawable(R.drawable.eye);
                    break;
                case "fingerprint":
                    result = res.getDrawable(R.drawable.fingerprint);
                    break;
                case "fireExtinguisher":
                    result = res.getDrawable(R.drawable.fireextinguisher);
                    break;
                case "firefighter":
                    result = res.getDrawable(R.drawable.firefighter);
                    break;
                case "fireHelmet":
                    result = res.getDrawable(R.drawable.firehelmet);
                    break;
                case "fireTruck":
                    result = res.getDrawable(R.drawable.firetruck);
                    break;
                case "flame":
                    result = res.getDrawable(R.drawable.flame);
                    break;
                case "form2":
                    result = res.getDrawable(R.drawable.form2);
                    break;
                case "formSubmitTip":
                    result = res.getDrawable(R.drawable.formsubmittip);
                    break;
                case "gavelSheriffSales":
                    result = res.getDrawable(R.drawable.gavelsheriffsales);
                    break;
                case "gun":
                    result = res.getDrawable(R.drawable.gun);
                    break;
                case "handcuffs":
                    result = res.getDrawable(R.drawable.handcuffs);
                    break;
                case "handicap":
                    result = res.getDrawable(R.drawable.handicap);
                    break;
                case "handshake":
                    result = res.getDrawable(R.drawable.handshake);
                    break;
                case "health":
                    result = res.getDrawable(R.drawable.health);
                    break;
                case "houseFire":
                    result = res.getDrawable(R.drawable.housefire);
                    break;
                case "information":
                    result = res.getDrawable(R.drawable.information);
                    break;
                case "information2":
                    result = res.getDrawable(R.drawable.information2);
                    break;
                case "justiceScale":
                    result = res.getDrawable(R.drawable.justicescale);
                    break;
                // Key "lighting" loads the lightning field, the reverse of the "lightning" case
                // earlier; both keys exist and return different drawables.
                case "lighting":
                    result = res.getDrawable(R.drawable.lightning);
                    break;
                case "link":
                    result = res.getDrawable(R.drawable.link);
                    break;
                case "lock":
                    result = res.getDrawable(R.drawable.lock);
                    break;
                case "loveAndHelping":
                    result = res.getDrawable(R.drawable.loveandhelping);
                    break;
                case "mail":
                    result = res.getDrawable(R.drawable.mail);
                    break;
                case "map":
                    result = res.getDrawable(R.drawable.map);
                    break;
                case "map2":
                    result = res.getDrawable(R.drawable.map2);
                    break;
                case "medical":
                    result = res.getDrawable(R.drawable.medical);
                    break;
                case "menu":
                    result = res.getDrawable(R.drawable.menu);
                    break;
                case "money":
                    result = res.getDrawable(R.drawable.money);
                    break;
                case "more":
                    result = res.getDrawable(R.drawable.more);
                    break;
                case "news":
                    result = res.getDrawable(R.drawable.news);
                    break;
                case "paw":
                    result = res.getDrawable(R.drawable.paw);
                    break;
                case "payment":
                    result = res.getDrawable(R.drawable.payment);
                    break;
                case "phone":
                    result = res.getDrawable(R.drawable.phone);
                    break;
                case "photos":
                    result = res.getDrawable(R.drawable.photos);
                    break;
                case "police":
                    result = res.getDrawable(R.drawable.police);
                    break;
                case "profile":
                    result = res.getDrawable(R.drawable.profile);
                    break;
                case "question":
                    result = res.getDrawable(R.drawable.question);
                    break;
                case "radio":
                    result = res.getDrawable(R.drawable.radio);
                    break;
                case "report":
                    result = res.getDrawable(R.drawable.report);
                    break;
                case "rescue":
                    result = res.getDrawable(R.drawable.rescue);
                    break;
                case "school":
                    result = res.getDrawable(R.drawable.school);
                    break;
                case "search":
                    result = res.getDrawable(R.drawable.search);
                    break;
                case "settingsFill":
                    result = res.getDrawable(R.drawable.settingsfill);
                    break;
                case "settingsPrimary":
                    result = res.getDrawable(R.drawable.settingsprimary);
                    break;
                case "sheriff":
                    result = res.getDrawable(R.drawable.sheriff);
                    break;
                case "shield":
                    result = res.getDrawable(R.drawable.shield);
                    break;
                case "siren":
                    result = res.getDrawable(R.drawable.siren);
                    break;
                case "socialMedia":
                    result = res.getDrawable(R.drawable.socialmedia);
                    break;
                case "team":
                    result = res.getDrawable(R.drawable.team);
                    break;
                case "thumbsUp":
                    result = res.getDrawable(R.drawable.thumbsup);
                    break;
                // The unnumbered traffic key loads its own field, separate from traffic1 through
                // traffic5 in the first block.
                case "traffic":
                    result = res.getDrawable(R.drawable.traffic);
                    break;
                case "video":
                    result = res.getDrawable(R.drawable.video);
                    break;
                case "wanted":
                    result = res.getDrawable(R.drawable.wanted);
                    break;
                case "waterDamage":
                    result = res.getDrawable(R.drawable.waterdamage);
                    break;
                // Also reached for the empty string and for any key that differs from a listed key
                // only in letter case.
                default:
                    // Unknown keys fall back to the generic "about" icon
                    result = res.getDrawable(R.drawable.tableabout);
                    // Each case, including this default, sets result once before leaving the
                    // switch, so control always reaches the return with a drawable or with an
                    // exception already thrown.
                    break;
            }
        }

        // The only path that returns null is the null-key check above; for every other key a
        // drawable is loaded or getDrawable throws.
        return result;
    }

    /**
     * Registers or replaces an icon mapping. HashMap.put keeps one entry per key, so adding a
     * second extension with the same key replaces the first. Because the map lives on the
     * singleton, registrations stay in effect for all later lookups, and passing null throws
     * NullPointerException at getKey.
     */
    public void addExtension(Extension extension) {
        // The key string is read once at insertion, so the entry stays under that string
        // regardless of what getKey returns later.
        extensions.put(extension.getKey(), extension);
    }
}
