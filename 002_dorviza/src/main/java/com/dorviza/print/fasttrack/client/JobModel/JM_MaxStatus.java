package com.dorviza.print.fasttrack.client.JobModel;

import java.util.Hashtable;

/**
 * This class holds the maximum of the statuses for all of its children.
 * This maximum is a weighted maximum, using the specified weight profile
 * in its constructor.
 */
public class JM_MaxStatus {
    private Hashtable<Object, Integer> iElements;
    private int[] iCount;
    private int[] iWeight;
    private int[] iReversed;
    private int iMax = -1;

    public JM_MaxStatus(int[] aWeightProfile) {
        iElements = new Hashtable<Object, Integer>();
        // Counts and reverse lookup are indexed by weight, so every weight must lie in 0..100; a
        // larger one throws ArrayIndexOutOfBoundsException.
        iCount = new int[101];
        iReversed = new int[101];
        iWeight = aWeightProfile;
    }

    public void addElement(Object anElement, int aStatus) {
        Integer previous = iElements.get(anElement);
        // Only a nonnegative previous status was counted, so only that one is uncounted before the
        // new status is applied.
        if (previous != null && previous.intValue() >= 0) {
            if (previous.intValue() == aStatus)
                return;
            iCount[weight(previous)]--;
            checkMax();
        }
        // A negative status removes the element rather than storing it.
        if (aStatus < 0) {
            iElements.remove(anElement);
            return;
        }

        iElements.put(anElement, aStatus);
        int weight = weight(aStatus);
        iCount[weight]++;
        // Remembers which status produced this weight so get() returns a status, not a weight;
        // when two statuses share a weight, the last one added wins.
        iReversed[weight] = aStatus;
        if (weight > iMax)
            iMax = weight;
    }

    public void removeElement(Object anElement) {
        Integer previous = iElements.remove(anElement);
        if (previous == null)
            return;
        iCount[weight(previous)]--;
        checkMax();
    }

    public int get() {
        // With no counted elements the result is 0.
        if (iMax != -1)
            return iReversed[iMax];
        else
            return 0;
    }

    /**
     * Translate an existing status into a new weight position.
     *
     * @param aStatus
     * @return int
     */
    private int weight(int aStatus) {
        // A null profile makes weight equal status; otherwise aStatus must be a valid index into
        // the profile.
        return (iWeight != null ? iWeight[aStatus] : aStatus);
    }

    private void checkMax() {
        // Only walks downward: adding raises iMax directly, so removal only has to skip weights
        // whose count dropped to zero.
        while (iMax >= 0 && iCount[iMax] <= 0)
            iMax--;
    }
}
