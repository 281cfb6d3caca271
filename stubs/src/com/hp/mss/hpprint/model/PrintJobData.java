// A plain stand-in for the HP Mobile Print SDK (com.hp.mss.hpprint), not the SDK itself.
package com.hp.mss.hpprint.model;

import android.print.PrintAttributes;

import com.hp.mss.hpprint.model.asset.Asset;

/**
 * One print job: its name, the asset to print and the attributes that pre-fill the system print
 * dialog (null leaves the dialog's defaults).
 */
public class PrintJobData {
    private final String jobName;
    private final Asset asset;
    private final PrintAttributes printAttributes;

    public PrintJobData(String jobName, Asset asset, PrintAttributes printAttributes) {
        this.jobName = jobName;
        this.asset = asset;
        this.printAttributes = printAttributes;
    }

    public String getJobName() {
        return jobName;
    }

    public Asset getAsset() {
        return asset;
    }

    public PrintAttributes getPrintAttributes() {
        return printAttributes;
    }
}
