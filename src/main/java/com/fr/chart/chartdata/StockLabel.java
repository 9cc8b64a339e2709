/*
 * Holds five display names, set by the constructor and only read afterwards; the no-argument
 * constructor uses the VOLUMEN to CLOSE constants. Because all fields are Strings, the copy made
 * by Object.clone shares nothing that can change. equals compares all five names, but hashCode
 * mixes only the volume and close names.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.stable.FCloneable;

import java.io.Serializable;

/**
 * The names a stock chart shows for its five values (volume, open, high, low, close).
 */
public class StockLabel implements FCloneable, Serializable {
    private static final long serialVersionUID = 1L;

    public static final String VOLUMEN = "Volume";
    public static final String OPEN = "Open";
    public static final String HIGHT = "High";
    public static final String LOW = "Low";
    public static final String CLOSE = "Close";

    private String volumeLabel;
    private String openLabel;
    private String highLabel;
    private String lowLabel;
    private String closeLabel;

    /**
     * The default names.
     */
    public StockLabel() {
        // The constructor takes volume first, unlike the open, high, low, close, volume order that
        // StockChartData uses for its values.
        this(VOLUMEN, OPEN, HIGHT, LOW, CLOSE);
    }

    public StockLabel(String volumeLabel, String openLabel, String highLabel, String lowLabel, String closeLabel) {
        this.volumeLabel = volumeLabel;
        this.openLabel = openLabel;
        this.highLabel = highLabel;
        this.lowLabel = lowLabel;
        this.closeLabel = closeLabel;
    }

    public String getVolumeLabel() {
        return volumeLabel;
    }

    public String getOpenLabel() {
        return openLabel;
    }

    public String getHighLabel() {
        return highLabel;
    }

    public String getLowLabel() {
        return lowLabel;
    }

    public String getCloseLabel() {
        return closeLabel;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StockLabel)) {
            return false;
        }
        StockLabel o = (StockLabel) obj;
        return ComparatorUtils.equals(o.volumeLabel, volumeLabel) && ComparatorUtils.equals(o.openLabel, openLabel)
                && ComparatorUtils.equals(o.highLabel, highLabel) && ComparatorUtils.equals(o.lowLabel, lowLabel)
                && ComparatorUtils.equals(o.closeLabel, closeLabel);
    }

    public int hashCode() {
        // String.valueOf turns a null name into "null", so null labels hash without throwing.
        // Labels that differ only in open, high or low share a hash.
        return String.valueOf(volumeLabel).hashCode() ^ String.valueOf(closeLabel).hashCode();
    }
}
