package com.selsatra.editor.model;

/**
 * A Wi-Fi network shown as a printer tile: SSID as the name, BSSID, and a drawable resource id.
 */
public class PrinterSelectModel {

    private String name;
    private String BSSID;
    private int image;

    public PrinterSelectModel(String name, String BSSID, int image) {
        this.name = name;
        this.BSSID = BSSID;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getBSSID() {
        return BSSID;
    }

    public int getImage() {
        return image;
    }
}
