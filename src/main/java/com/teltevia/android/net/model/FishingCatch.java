/*
 * One catch record: fish and bait ids, weight, count, getit, message, pictures and counters.
 */
package com.teltevia.android.net.model;

import java.util.List;

public class FishingCatch {
    public int fishId;
    public int baitId;
    public float weight;
    public int count;
    public int getit;
    public String msg;
    public List<String> pics;
    public FishingCatchCounts cnt;
}
