/*
 * Collects title information reported by overlay titles into a caller-supplied list, building one
 * nexTitleInfo per callback.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexOverlayManager;
import com.lanlaza.nexeditorsdk.nexOverlayTitle;

import java.util.List;

public class TitleInfoCollector implements nexOverlayTitle.TitleInfoListener {

    public final List titles;

    public TitleInfoCollector(nexOverlayManager overlayManager, List titles) {
        this.titles = titles;
    }
    @Override
    public void OnTitleInfoListener(int templateId, String fontPackageId, int fontSize, String text, int preset,  String titleTemplate, String group, int width, int height)
    {
        // With a null list each report is dropped; otherwise entries are appended in callback
        // order and duplicates are kept.
        if(titles != null)
        {

            // The fourth constructor argument is null; text, font, size, group and overlay
            // resolution are filled in afterwards through setters.
            nexOverlayManager.nexTitleInfo titleInfo = new nexOverlayManager.nexTitleInfo(templateId,
                    preset,
                    titleTemplate,
                    null);
            titleInfo.setText(text);
            titleInfo.setFontID(fontPackageId);
            titleInfo.setFontSize(fontSize);
            titleInfo.setGroup(group);
            titleInfo.setOverlayResolution(width, height);
            titles.add(titleInfo);
        }
    }
}
