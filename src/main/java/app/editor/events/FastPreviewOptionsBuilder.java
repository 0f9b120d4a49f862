/*
 * Fluent builder that collects fast-preview settings as option/value pairs and sends them to the
 * editor as one text string. Each setter writes into the map and returns the builder, so calls can
 * be chained. execute turns the collected map into the string and applies it with the on flag set.
 */
package app.editor.events;

import android.graphics.Rect;

import com.lanlaza.kminternal.nexvideoeditor.NexEditor;
import com.lanlaza.kminternal.nexvideoeditor.NexEditor.FastPreviewOption;

import java.util.EnumMap;
import java.util.Map;

public class FastPreviewOptionsBuilder implements NexEditor.FastPreviewBuilder
{
    public final NexEditor editor;
    /**
     * EnumMap holds one value per option and iterates in the enum's declared order, so setting an
     * option twice keeps only the last value.
     */
    public       Map<FastPreviewOption, Integer> options;

    public FastPreviewOptionsBuilder(NexEditor editor) {
        this.editor  = editor;
        options = new EnumMap<>(FastPreviewOption.class);
    }

    @Override
    public NexEditor.FastPreviewBuilder option(FastPreviewOption option, int value) {
        options.put(option, value);
        return this;
    }

    public final void applyOptions(boolean impliesOn) {
        // Builds space-separated name=value pairs, for example "left=0 top=720" for two entries;
        // an empty map gives an empty string, which is still passed to the editor.
        StringBuilder optionstr = new StringBuilder();
        for (Map.Entry<FastPreviewOption, Integer> option : options.entrySet()) {
            if (optionstr.length() > 0)
                optionstr.append(' ');
            optionstr.append(option.getKey().name());
            optionstr.append('=');
            optionstr.append(option.getValue());
        }
        // The boolean is sent as 1 for true or 0 for false.
        NexEditor.applyFastPreviewOptions(editor, optionstr.toString(), impliesOn?1:0);
    }

    @Override
    public NexEditor.FastPreviewBuilder displayArea(Rect rect) {
        // top and bottom are passed swapped
        option(FastPreviewOption.left, rect.left);
        option(FastPreviewOption.top, rect.bottom);
        option(FastPreviewOption.right, rect.right);
        option(FastPreviewOption.bottom, rect.top);
        return this;
    }

    @Override
    public NexEditor.FastPreviewBuilder swapVertical(boolean verticallyFlipped) {
        option(FastPreviewOption.swapv, verticallyFlipped?1:0);
        return this;
    }

    @Override
    public NexEditor.FastPreviewBuilder cts(int ctsRotation) {
        option(FastPreviewOption.cts, ctsRotation);
        return this;
    }

    @Override
    public NexEditor.FastPreviewBuilder video360(int horizontal, int vertical) {
        // Setting the 360 angles also turns video360flag on, and nothing in this builder sets it
        // back to 0.
        option(FastPreviewOption.video360flag, 1);
        option(FastPreviewOption.video360_horizontal, horizontal);
        option(FastPreviewOption.video360_vertical, vertical);
        return this;
    }

    @Override
    public void execute() {
        applyOptions(true);
    }
}
