/*
 * TextView that cuts its text to a maximum line count, ending on a word boundary with three dots,
 * and tells listeners when the truncated state flips. Text or line-limit changes only set a
 * pending flag; the next onDraw measures the full text with StaticLayout and swaps in the
 * shortened string. A settingText guard keeps that internal setText from overwriting the saved
 * full text.
 */
package ee.lannorix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EllipsizingTextView extends TextView {

    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();

    private boolean ellipsized;

    /**
     * True while ellipsize() calls setText, so onTextChanged keeps fullText as the untruncated
     * original.
     */
    private boolean settingText;

    private boolean pendingEllipsize;

    /**
     * -1 means no limit; applyAttributes replaces it with the XML maxLines or 2.
     */
    private int maxLines = -1;

    private float lineSpacingMultiplier = 1.0f;

    private float lineSpacingExtra = 0.0f;

    private String fullText;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        final TypedArray attributes = context.obtainStyledAttributes(attributeSet, new int[]{android.R.attr.maxLines});
        setMaxLines(attributes.getInt(0, 2));
        attributes.recycle();
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pendingEllipsize) {
            // Turn off the built-in ellipsizing so the full text is measured and truncated here instead.
            super.setEllipsize(null);
            ellipsize();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (!settingText) {
            fullText = text.toString();
            pendingEllipsize = true;
        }
    }

    /**
     * Builds a layout of the text using the view's inner width and line spacing.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    private void ellipsize() {
        int maxLines = getMaxLines();
        String ellipsized = fullText;

        // With no limit, or text that already fits, fullText is shown unchanged.
        boolean testRequired = maxLines != -1 && buildLayout(ellipsized).getLineCount() > maxLines;

        boolean forceEllipsized = false;

        if (testRequired) {
            String suffix = "...";

            // Cut at the end of the last allowed line, e.g. maxLines 2 keeps text up to
            // getLineEnd(1), then drop whole words until text plus suffix fits.
            ellipsized = fullText.substring(0, buildLayout(ellipsized).getLineEnd(maxLines - 1)).trim();
            while (buildLayout(ellipsized + suffix).getLineCount() > maxLines) {
                final int lastSpace = ellipsized.lastIndexOf(' ');
                // A text with no space cannot shrink further, so it is kept and may still
                // overflow.
                if (lastSpace == -1) break;
                ellipsized = ellipsized.substring(0, lastSpace);
            }

            ellipsized += suffix;

            forceEllipsized = true;
        }

        if (!ellipsized.equals(getText())) {
            // The flag stops onTextChanged from treating the shortened string as new full text;
            // finally clears it even if setText throws.
            settingText = true;
            try {
                setText(ellipsized);
            } finally {
                settingText = false;
            }
        }

        pendingEllipsize = false;
        if (forceEllipsized != this.ellipsized) {
            this.ellipsized = forceEllipsized;

            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(forceEllipsized);
            }
        }
    }

    /**
     * Left empty so callers cannot turn built-in ellipsizing back on; onDraw clears it through the
     * super version.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        // Stored because buildLayout must measure with the same spacing the view draws with.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        // A new limit may change how much text fits, so the next draw re-ellipsizes.
        pendingEllipsize = true;
    }
}
