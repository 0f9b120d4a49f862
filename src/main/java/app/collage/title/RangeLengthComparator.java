/*
 * Orders TimeRange objects by length, end minus start, shortest first; the group passed to the
 * constructor is not kept.
 */
package app.collage.title;

import java.util.Comparator;

public class RangeLengthComparator implements Comparator {

    public RangeLengthComparator(TimeRangeGroup group) {
    }

    public int compareByLength(TimeRange t1, TimeRange t2) {
        float l1 = t1.end - t1.start;
        float l2 = t2.end - t2.start;

        // e.g. ranges 0–5 and 2–4 have lengths 5 and 2, so the first compares greater and 1 is
        // returned; equal lengths give 0.
        if (l1 < l2) {
            return -1;
        } else if (l1 > l2) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object object, Object object2) {
        return compareByLength((TimeRange) object, (TimeRange) object2);
    }
}
