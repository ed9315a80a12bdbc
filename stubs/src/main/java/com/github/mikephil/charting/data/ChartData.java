// Stand-in for MPAndroidChart 3.1.0 com.github.mikephil.charting.data.ChartData: the data sets of a
// chart and their combined extremes.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData {

    protected final List<IDataSet> mDataSets = new ArrayList<>();

    protected ChartData(List<? extends IDataSet> dataSets) {
        // Copies the list and drops null sets. MPAndroidChart keeps the given list itself, so
        // later changes to that list show through there but not here.
        if (dataSets != null) {
            for (IDataSet set : dataSets) {
                if (set != null) {
                    mDataSets.add(set);
                }
            }
        }
    }

    public List<? extends IDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public IDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** number of entries over all data sets */
    public int getEntryCount() {
        int count = 0;
        for (IDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** the data set with the most entries, or null when there is none */
    public IDataSet getMaxEntryCountSet() {
        IDataSet max = null;
        for (IDataSet set : mDataSets) {
            if (max == null || set.getEntryCount() > max.getEntryCount()) {
                max = set;
            }
        }
        return max;
    }

    public void setValueTextColor(int color) {
        for (IDataSet set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (IDataSet set : mDataSets) {
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getXMin());
            }
        }
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (IDataSet set : mDataSets) {
            if (set.getEntryCount() > 0) {
                max = Math.max(max, set.getXMax());
            }
        }
        return max;
    }

    /** the lowest y among the entries whose x lies in [fromX, toX] */
    public float getYMin(float fromX, float toX) {
        float min = Float.MAX_VALUE;
        for (IDataSet set : mDataSets) {
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                if (e != null && e.getX() >= fromX && e.getX() <= toX) {
                    min = Math.min(min, e.getY());
                }
            }
        }
        return min;
    }

    /** the highest y among the entries whose x lies in [fromX, toX] */
    public float getYMax(float fromX, float toX) {
        float max = -Float.MAX_VALUE;
        for (IDataSet set : mDataSets) {
            for (int k = 0; k < set.getEntryCount(); k++) {
                Entry e = set.getEntryForIndex(k);
                if (e != null && e.getX() >= fromX && e.getX() <= toX) {
                    max = Math.max(max, e.getY());
                }
            }
        }
        return max;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", data sets: " + mDataSets.size() + ", entries: " + getEntryCount();
    }
}
