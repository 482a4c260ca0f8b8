/*
 * Text that appends a small, raised counter after a label and lets the counter be changed in
 * place. Everything is kept in one SpannableStringBuilder that must start out holding the label. A
 * space follows the label, so the count digits start one past the label's length. The superscript,
 * 0.7 size and bold appearance spans sit at that position with inclusive flags, so digits appended
 * there take on their style. All CharSequence and Spanned calls forward to the builder.
 */
package fennevio.apps.undelete.ui.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class SuperscriptCounter implements Spanned {
    private final SpannableStringBuilder builder;
    private final int color;
    private final Context context;
    private final TextAppearanceSpan plainAppearanceSpan;
    private final CharSequence sourceText;
    private final RelativeSizeSpan sizeSpan;
    private final SuperscriptSpan superscriptSpan;
    private final TextAppearanceSpan activeAppearanceSpan;

    public SuperscriptCounter(Context context, CharSequence srcString, int i, SpannableStringBuilder spannableStringBuilder, int mask, DefaultConstructorMarker marker) {
        // Bit 8 of mask marks the builder argument as omitted; in that case a fresh builder
        // holding srcString is used.
        this(context, srcString, i, (mask & 8) != 0 ? new SpannableStringBuilder(srcString) : spannableStringBuilder);
    }

    @Override
    public final char charAt(int index) {
        return charAtIndex(index);
    }

    @Override
    public final int length() {
        return getLength();
    }

    public SuperscriptCounter(Context context, CharSequence srcString, int i, SpannableStringBuilder spannableStringBuilder) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(srcString, "srcString");
        Intrinsics.checkParameterIsNotNull(spannableStringBuilder, "spannable");
        this.context = context;
        this.sourceText = srcString;
        this.color = i;
        this.builder = spannableStringBuilder;
        this.superscriptSpan = new SuperscriptSpan();
        // Style 1 is bold and size -1 keeps the text size. The active span paints the count in the
        // given color; the plain one uses color 0.
        this.activeAppearanceSpan = new TextAppearanceSpan(null, 1, -1, ColorStateList.valueOf(this.color), ColorStateList.valueOf(this.color));
        this.plainAppearanceSpan = new TextAppearanceSpan(null, 1, -1, ColorStateList.valueOf(0), ColorStateList.valueOf(0));
        this.sizeSpan = new RelativeSizeSpan(0.7f);
        this.builder.append((CharSequence) " ");
        // Flag 18 is inclusive at both ends, so this empty span grows over text appended at its
        // position and shrinks back when that text is deleted.
        this.builder.setSpan(this.superscriptSpan, this.sourceText.length() + 1, this.sourceText.length() + 1, 18);
        this.builder.setSpan(this.plainAppearanceSpan, this.sourceText.length() + 1, this.sourceText.length() + 1, 18);
        this.builder.setSpan(this.sizeSpan, this.sourceText.length() + 1, this.sourceText.length() + 1, 18);
        setCount(0);
    }

    public final void setCount(int count) {
        // Removes the previous digits, leaving the spans empty at label length + 1. Example: label
        // "Files" gives "Files " with spans at 6; setCount(12) yields "Files 12" with the spans
        // covering 6 to 8.
        this.builder.delete(this.sourceText.length() + 1, this.builder.length());
        // Zero and negative counts use the plain appearance with color 0. The superscript and size
        // spans stay in place either way.
        if (count > 0) {
            this.builder.removeSpan(this.plainAppearanceSpan);
            this.builder.setSpan(this.activeAppearanceSpan, this.sourceText.length() + 1, this.sourceText.length() + 1, 18);
        } else {
            this.builder.removeSpan(this.activeAppearanceSpan);
            this.builder.setSpan(this.plainAppearanceSpan, this.sourceText.length() + 1, this.sourceText.length() + 1, 18);
        }
        this.builder.append((CharSequence) String.valueOf(count));
    }

    public int getLength() {
        return this.builder.length();
    }

    public char charAtIndex(int index) {
        return this.builder.charAt(index);
    }

    @Override // android.text.Spanned
    public int getSpanEnd(Object object) {
        return this.builder.getSpanEnd(object);
    }

    @Override // android.text.Spanned
    public int getSpanFlags(Object object) {
        return this.builder.getSpanFlags(object);
    }

    @Override // android.text.Spanned
    public int getSpanStart(Object object) {
        return this.builder.getSpanStart(object);
    }

    @Override // android.text.Spanned
    public <T> T[] getSpans(int start, int end, Class<T> cls) {
        return this.builder.getSpans(start, end, cls);
    }

    @Override // android.text.Spanned
    public int nextSpanTransition(int start, int limit, Class cls) {
        return this.builder.nextSpanTransition(start, limit, cls);
    }

    @Override // java.lang.CharSequence
    public CharSequence subSequence(int startIndex, int endIndex) {
        CharSequence subSequence = this.builder.subSequence(startIndex, endIndex);
        Intrinsics.checkExpressionValueIsNotNull(subSequence, "subSequence(...)");
        return subSequence;
    }
}
