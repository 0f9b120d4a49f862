/*
 * Holds flags marking that the timeline list must be reloaded or clip times have changed, plus the
 * last effect-load value.
 */
package app.collage.title;

public class TimelineState {
    public boolean mClipTimeUpdated = true;
    public boolean mNeedLoadList = true;
    public int mEffectLoad2Engine;

    public boolean setEffectLoad(int load) {
        // Returns true only when the value changes; the field starts at 0, so a first
        // setEffectLoad(0) returns false.
        if(mEffectLoad2Engine == load)
            return false;
        mEffectLoad2Engine = load;
        return true;
    }

    public void updateTimeLine(boolean isAll) {
        mNeedLoadList = true;
        if(!isAll)
            mClipTimeUpdated = true;
    }
}
