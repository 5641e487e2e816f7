package com.fenvezo.engine.jni;

/**
 * Settings for one Exchange account, built with chained setters. Ints start at 0, booleans at
 * false and references at null. An unset field cannot be told apart from one set to that default.
 */
public class ExchangeAccount {
    
    /**
     * id and uuid are stored separately, and neither is derived from the other here.
     */
    private int id;
    
    private String uuid;
    
    private int peakSyncSchedule;
    
    private int offPeakSyncSchedule;
    
    /**
     * Start and end are separate ints. Nothing checks that start comes before end or that either
     * lies in any range.
     */
    private int peakStartMinute;
    
    private int peakEndMinute;
    
    /**
     * peakDays is a single int stored as given. This class does not decide how days are packed
     * into it.
     */
    private int peakDays;
    
    /**
     * Receive and send details are two separate references. If the same object is passed to both
     * setters, a change to it shows in both.
     */
    private AuthenticationDetails hostAuthRecv;
    
    private AuthenticationDetails hostAuthSend;
    
    private int newMessageCount;
    
    private String protocolVersion;
    
    /**
     * syncInterval and syncLookback are stored as given, with no range check.
     */
    private int syncInterval;
    
    private int syncLookback;
    
    private String displayName;
    
    private String senderName;
    
    private String emailAddress;
    
    /**
     * The four sync flags are separate, and all start false on a new instance.
     */
    private boolean syncCalendar;

    private boolean syncContacts;

    private boolean syncNotes;
    
    private boolean syncTasks;
    
    /**
     * vibrateAlways and vibrateWhenSilent are separate flags. Both may be true at once; nothing
     * here rules that out.
     */
    private boolean vibrateAlways;
    
    private boolean vibrateWhenSilent;
    
    /**
     * signature and ringtoneUri are free text. ringtoneUri is not parsed or checked as a URI here.
     */
    private String signature;
    
    private String ringtoneUri;
    
    /**
     * The field is named isDefault, while the accessors are setDefault and isDefault(). JavaBeans
     * property naming therefore sees the property as "default".
     */
    private boolean isDefault;
    
    /**
     * @param uuid
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    
    /**
     * @return the uuid
     */
    public String getUuid() {
        return uuid;
    }


    /**
     * @param displayName
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    
    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }


    /**
     * @param emailAddress
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    
    /**
     * @return the emailAddress
     */
    public String getEmailAddress() {
        return emailAddress;
    }


    /**
     * @param vibrateAlways
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setVibrateAlways(boolean vibrateAlways) {
        this.vibrateAlways = vibrateAlways;
        return this;
    }

    
    /**
     * @return the vibrateAlways
     */
    public boolean isVibrateAlways() {
        return vibrateAlways;
    }


    /**
     * @param vibrateWhenSilent
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setVibrateWhenSilent(boolean vibrateWhenSilent) {
        this.vibrateWhenSilent = vibrateWhenSilent;
        return this;
    }

    
    /**
     * @return the vibrateWhenSilent
     */
    public boolean isVibrateWhenSilent() {
        return vibrateWhenSilent;
    }


    /**
     * @param hostAuthRecv
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setHostAuthRecv(AuthenticationDetails hostAuthRecv) {
        // Stored as passed, not copied. Null is accepted and returned as null.
        this.hostAuthRecv = hostAuthRecv;
        return this;
    }

    
    /**
     * @return the hostAuthRecv
     */
    public AuthenticationDetails getHostAuthRecv() {
        return hostAuthRecv;
    }


    /**
     * @param hostAuthSend
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setHostAuthSend(AuthenticationDetails hostAuthSend) {
        this.hostAuthSend = hostAuthSend;
        return this;
    }

    
    /**
     * @return the hostAuthSend
     */
    public AuthenticationDetails getHostAuthSend() {
        return hostAuthSend;
    }


    /**
     * @param id
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setId(int id) {
        this.id = id;
        return this;
    }

    
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }


    /**
     * @param isDefault
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setDefault(boolean isDefault) {
        // The setter name drops the "is" prefix of the field.
        this.isDefault = isDefault;
        return this;
    }

    
    /**
     * @return the isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }


    /**
     * @param newMessageCount
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setNewMessageCount(int newMessageCount) {
        this.newMessageCount = newMessageCount;
        return this;
    }

    
    /**
     * @return the newMessageCount
     */
    public int getNewMessageCount() {
        return newMessageCount;
    }


    /**
     * @param offPeakSyncSchedule
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setOffPeakSyncSchedule(int offPeakSyncSchedule) {
        this.offPeakSyncSchedule = offPeakSyncSchedule;
        return this;
    }

    
    /**
     * @return the offPeakSyncSchedule
     */
    public int getOffPeakSyncSchedule() {
        return offPeakSyncSchedule;
    }


    /**
     * @param peakDays
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setPeakDays(int peakDays) {
        this.peakDays = peakDays;
        return this;
    }

    
    /**
     * @return the peakDays
     */
    public int getPeakDays() {
        return peakDays;
    }


    /**
     * @param peakEndMinute
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setPeakEndMinute(int peakEndMinute) {
        this.peakEndMinute = peakEndMinute;
        return this;
    }

    
    /**
     * @return the peakEndMinute
     */
    public int getPeakEndMinute() {
        return peakEndMinute;
    }


    /**
     * @param peakStartMinute
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setPeakStartMinute(int peakStartMinute) {
        this.peakStartMinute = peakStartMinute;
        return this;
    }

    
    /**
     * @return the peakStartMinute
     */
    public int getPeakStartMinute() {
        return peakStartMinute;
    }


    /**
     * @param peakSyncSchedule
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setPeakSyncSchedule(int peakSyncSchedule) {
        this.peakSyncSchedule = peakSyncSchedule;
        return this;
    }

    
    /**
     * @return the peakSyncSchedule
     */
    public int getPeakSyncSchedule() {
        return peakSyncSchedule;
    }


    /**
     * @param protocolVersion
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    
    /**
     * @return the protocolVersion
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }


    /**
     * @param ringtoneUri
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
        return this;
    }

    
    /**
     * @return the ringtoneUri
     */
    public String getRingtoneUri() {
        return ringtoneUri;
    }


    /**
     * @param senderName
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    
    /**
     * @return the senderName
     */
    public String getSenderName() {
        return senderName;
    }


    /**
     * @param signature
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    
    /**
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }


    /**
     * @param syncCalendar
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSyncCalendar(boolean syncCalendar) {
        this.syncCalendar = syncCalendar;
        return this;
    }

    
    /**
     * @return the syncCalendar
     */
    public boolean isSyncCalendar() {
        return syncCalendar;
    }


    /**
     * @param syncContacts
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSyncContacts(boolean syncContacts) {
        this.syncContacts = syncContacts;
        return this;
    }

    
    /**
     * @return the syncContacts
     */
    public boolean isSyncContacts() {
        return syncContacts;
    }


    /**
     * @param syncInterval
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSyncInterval(int syncInterval) {
        this.syncInterval = syncInterval;
        return this;
    }

    
    /**
     * @return the syncInterval
     */
    public int getSyncInterval() {
        return syncInterval;
    }


    /**
     * @param syncLookback
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSyncLookback(int syncLookback) {
        this.syncLookback = syncLookback;
        return this;
    }

    
    /**
     * @return the syncLookback
     */
    public int getSyncLookback() {
        return syncLookback;
    }


    /**
     * @param syncNotes
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSyncNotes(boolean syncNotes) {
        this.syncNotes = syncNotes;
        return this;
    }

    
    /**
     * @return the syncNotes
     */
    public boolean isSyncNotes() {
        return syncNotes;
    }


    /**
     * @param syncTasks
     * @return reference to this object for fluent API
     */
    public ExchangeAccount setSyncTasks(boolean syncTasks) {
        this.syncTasks = syncTasks;
        return this;
    }

    
    /**
     * @return the syncTasks
     */
    public boolean isSyncTasks() {
        return syncTasks;
    }

}
