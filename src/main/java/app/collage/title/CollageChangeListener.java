/*
 * Reacts to collage edits: a draw-info change goes to the object returned by nexCollage.a, and a
 * replaced source clip is swapped into the clip list reached through nexCollage.b. After the swap,
 * removeClip and updateProject are called on the nexCollage.a object. Both callbacks do nothing
 * while nexCollage.a returns null. The two time callbacks return empty strings, and
 * TitleInfoChanged does nothing.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexClip;
import com.lanlaza.nexeditorsdk.nexCollage;
import com.lanlaza.nexeditorsdk.nexDrawInfo;

public class CollageChangeListener implements nexCollage.CollageInfoChangedListener {
    public final nexCollage collage;

    public CollageChangeListener(nexCollage collage) {
        this.collage = collage;
    }

    @Override
    public String CollageTime(String id) {
        return "";
    }

    @Override
    public void DrawInfoChanged(nexDrawInfo drawinfo) {
        if (nexCollage.a(this.collage) == null) {
            return;
        }
        nexCollage.a(this.collage).updateDrawInfo(drawinfo);
    }

    @Override
    public String TitleInfoContentTime(String id, String text) {
        return "";
    }

    @Override
    public void TitleInfoChanged() { }

    @Override
    public void SourceChanged(nexClip oldClip, nexClip newClip) {
        if (nexCollage.a(this.collage) == null) {
            return;
        }
        // clipPos starts at 1 and ends one past oldClip's zero-based index; e.g. oldClip at index
        // 2 gives clipPos 3. If oldClip is not found, it ends at the clip count plus 1.
        int clipPos = 1;
        for (int i = 0; i < nexCollage.b(this.collage).getTotalClipCount(true); i++) {
            if (!nexCollage.b(this.collage).getClip(i, true).equals(oldClip)) {
                clipPos++;
            } else {
                break;
            }
        }
        // The new clip is inserted at oldClip's zero-based index before oldClip is removed, so it
        // takes the same slot; removeClip then receives the one-based clipPos.
        nexCollage.b(this.collage).add(clipPos - 1, true, newClip);
        nexCollage.b(this.collage).remove(oldClip);
        nexCollage.a(this.collage).removeClip(clipPos);
        nexCollage.a(this.collage).updateProject();
    }
}
