/*
 * URL span that keeps URLSpan's link styling but draws no underline.
 */
package ext.recovery.updater;

import android.text.TextPaint;
import android.text.style.URLSpan;

final class NoUnderlineUrlSpan extends URLSpan
{
    final About about;
    
    public NoUnderlineUrlSpan(About parent, String url)
    {
        super(url);
        about = parent;
    }
    
    public final void updateDrawState(TextPaint paint)
    {
        // super runs first because ClickableSpan turns the underline on, and the next line turns
        // it back off.
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
    }
}
