package com.fenvezo.engine.jni;

/**
 * Flat set of on/off switches for device restriction commands. Every field is a primitive boolean,
 * so a new instance has every switch false until it is set. An unset switch cannot be told apart
 * from one set to false.
 */
public class DeviceRestrictions {

    /**
     * The enabled flag is stored on its own. Setting it does not change any of the individual
     * switches.
     */
    private boolean enabled;
    
    /**
     * Each switch below has one fluent setter and one is-getter. The methods run in a different
     * order from the fields, so match them by name, not by position.
     */
    private boolean camera;
    
    private boolean sdCard;
    
    private boolean bluetooth;
    
    private boolean microphone;
    
    private boolean wifi;
    
    private boolean nfc;
    
    private boolean tethering;
    
    /**
     * tethering, wifiTethering and bluetoothTethering are three separate fields, and none is
     * derived from another here.
     */
    private boolean wifiTethering;
    
    private boolean bluetoothTethering;
    
    /**
     * The four USB switches are stored separately, and nothing in this class ties them together.
     */
    private boolean usbKies;
    
    private boolean usbMediaPlayer;
    
    private boolean usbMassStorage;
    
    private boolean usbDebugging;
    
    private boolean mockLocations;
    
    private boolean backup;

    /**
     * nonMarketApps and androidMarket are separate switches; setting one leaves the other as it
     * was.
     */
    private boolean nonMarketApps;
    
    private boolean androidMarket;
    
    private boolean youtube; 
    
    /**
     * backgroundData and cellularData are independent; turning one on does not affect the other.
     */
    private boolean backgroundData;
    
    private boolean cellularData;

    private boolean androidBrowser;
    
    private boolean voiceDialer;
    
    private boolean homeKey;
    
    private boolean screenCapture;
    
    private boolean factoryReset;
    
    private boolean settingsChanges;
    
    private boolean clipboard;
    
    /**
     * @param enabled
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setEnabled(boolean enabled) {
        // Returns this, so a full restriction set can be built in one chained expression, e.g. new
        // DeviceRestrictions().setEnabled(true).setCamera(false).
        this.enabled = enabled;
        return this;
    }
    
    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param androidMarket
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setAndroidMarket(boolean androidMarket) {
        // Setters only store the value, with no check or side effect, so the order of calls does
        // not change the result.
        this.androidMarket = androidMarket;
        return this;
    }
    
    /**
     * @return the androidMarket
     */
    public boolean isAndroidMarket() {
        return androidMarket;
    }

    /**
     * @param bluetooth
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
        return this;
    }
    
    /**
     * @return the bluetooth
     */
    public boolean isBluetooth() {
        return bluetooth;
    }

    /**
     * @param camera
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setCamera(boolean camera) {
        this.camera = camera;
        return this;
    }
    
    /**
     * @return the camera
     */
    public boolean isCamera() {
        return camera;
    }

    /**
     * @param microphone
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setMicrophone(boolean microphone) {
        this.microphone = microphone;
        return this;
    }
    
    /**
     * @return the microphone
     */
    public boolean isMicrophone() {
        return microphone;
    }
    
    /**
     * @param wifi
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setWifi(boolean wifi) {
        this.wifi = wifi;
        return this;
    }
    
    /**
     * @return the wifi
     */
    public boolean isWifi() {
        return wifi;
    }

    /**
     * @param androidBrowser
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setAndroidBrowser(boolean androidBrowser) {
        this.androidBrowser = androidBrowser;
        return this;
    }
    
    /**
     * @return the androidBrowser
     */
    public boolean isAndroidBrowser() {
        return androidBrowser;
    }

    /**
     * @param backgroundData
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setBackgroundData(boolean backgroundData) {
        this.backgroundData = backgroundData;
        return this;
    }
    
    /**
     * @return the backgroundData
     */
    public boolean isBackgroundData() {
        return backgroundData;
    }

    /**
     * @param backup
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setBackup(boolean backup) {
        this.backup = backup;
        return this;
    }
    
    /**
     * @return the backup
     */
    public boolean isBackup() {
        return backup;
    }
 
    /**
     * @param bluetoothTethering
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setBluetoothTethering(boolean bluetoothTethering) {
        this.bluetoothTethering = bluetoothTethering;
        return this;
    }
    
    /**
     * @return the bluetoothTethering
     */
    public boolean isBluetoothTethering() {
        return bluetoothTethering;
    }

    /**
     * @param cellularData
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setCellularData(boolean cellularData) {
        this.cellularData = cellularData;
        return this;
    }
    
    /**
     * @return the cellularData
     */
    public boolean isCellularData() {
        return cellularData;
    }

    /**
     * @param clipboard
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setClipboard(boolean clipboard) {
        this.clipboard = clipboard;
        return this;
    }
    
    /**
     * @return the clipboard
     */
    public boolean isClipboard() {
        return clipboard;
    }

    /**
     * @param factoryReset
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setFactoryReset(boolean factoryReset) {
        this.factoryReset = factoryReset;
        return this;
    }
    
    /**
     * @return the factoryReset
     */
    public boolean isFactoryReset() {
        return factoryReset;
    }

    /**
     * @param homeKey
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setHomeKey(boolean homeKey) {
        this.homeKey = homeKey;
        return this;
    }
    
    /**
     * @return the homeKey
     */
    public boolean isHomeKey() {
        return homeKey;
    }

    /**
     * @param mockLocations
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setMockLocations(boolean mockLocations) {
        this.mockLocations = mockLocations;
        return this;
    }
    
    /**
     * @return the mockLocations
     */
    public boolean isMockLocations() {
        return mockLocations;
    }
 
    /**
     * @param nfc
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setNfc(boolean nfc) {
        this.nfc = nfc;
        return this;
    }
    
    /**
     * @return the nfc
     */
    public boolean isNfc() {
        return nfc;
    }

    /**
     * @param nonMarketApps
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setNonMarketApps(boolean nonMarketApps) {
        this.nonMarketApps = nonMarketApps;
        return this;
    }
    
    /**
     * @return the nonMarketApps
     */
    public boolean isNonMarketApps() {
        return nonMarketApps;
    }

    /**
     * @param screenCapture
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setScreenCapture(boolean screenCapture) {
        this.screenCapture = screenCapture;
        return this;
    }
    
    /**
     * @return the screenCapture
     */
    public boolean isScreenCapture() {
        return screenCapture;
    }

    /**
     * @param sdCard
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setSdCard(boolean sdCard) {
        this.sdCard = sdCard;
        return this;
    }
    
    /**
     * @return the sdCard
     */
    public boolean isSdCard() {
        return sdCard;
    }

    /**
     * @param settingsChanges
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setSettingsChanges(boolean settingsChanges) {
        this.settingsChanges = settingsChanges;
        return this;
    }
    
    /**
     * @return the settingsChanges
     */
    public boolean isSettingsChanges() {
        return settingsChanges;
    }
    
    /**
     * @param tethering
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setTethering(boolean tethering) {
        this.tethering = tethering;
        return this;
    }
    
    /**
     * @return the tethering
     */
    public boolean isTethering() {
        return tethering;
    }

    /**
     * @param usbDebugging
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setUsbDebugging(boolean usbDebugging) {
        this.usbDebugging = usbDebugging;
        return this;
    }
    
    /**
     * @return the usbDebugging
     */
    public boolean isUsbDebugging() {
        return usbDebugging;
    }

    /**
     * @param usbKies
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setUsbKies(boolean usbKies) {
        this.usbKies = usbKies;
        return this;
    }
    
    /**
     * @return the usbKies
     */
    public boolean isUsbKies() {
        return usbKies;
    }

    /**
     * @param usbMassStorage
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setUsbMassStorage(boolean usbMassStorage) {
        this.usbMassStorage = usbMassStorage;
        return this;
    }
    
    /**
     * @return the usbMassStorage
     */
    public boolean isUsbMassStorage() {
        return usbMassStorage;
    }

    /**
     * @param usbMediaPlayer
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setUsbMediaPlayer(boolean usbMediaPlayer) {
        this.usbMediaPlayer = usbMediaPlayer;
        return this;
    }
    
    /**
     * @return the usbMediaPlayer
     */
    public boolean isUsbMediaPlayer() {
        return usbMediaPlayer;
    }

    /**
     * @param voiceDialer
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setVoiceDialer(boolean voiceDialer) {
        this.voiceDialer = voiceDialer;
        return this;
    }
    
    /**
     * @return the voiceDialer
     */
    public boolean isVoiceDialer() {
        return voiceDialer;
    }

    /**
     * @param wifiTethering
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setWifiTethering(boolean wifiTethering) {
        this.wifiTethering = wifiTethering;
        return this;
    }
    
    /**
     * @return the wifiTethering
     */
    public boolean isWifiTethering() {
        return wifiTethering;
    }

    /**
     * @param youtube
     * @return reference to this object for fluent API
     */
    public DeviceRestrictions setYoutube(boolean youtube) {
        this.youtube = youtube;
        return this;
    }
    
    /**
     * @return the youtube
     */
    public boolean isYoutube() {
        return youtube;
    }
}
