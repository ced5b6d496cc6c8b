/*
 * Bundles a list of CronoAPI records with a battery value and an app_version string fixed by the
 * constructor.
 */
package com.dalretia.cronometratge.Models;

import java.util.ArrayList;

public class SyncAPI {
    private ArrayList<CronoAPI> data;
    private int battery;
    private String app_version;

    public SyncAPI(ArrayList<CronoAPI> cronoLists, int battery){
        this.data = cronoLists;
        this.battery = battery;
        this.app_version = "1.0.3";
    }
}
