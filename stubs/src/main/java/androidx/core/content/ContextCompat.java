// Stand-in for androidx.core's ContextCompat (no registry here serves androidx.core as a jar): the drawable lookup.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
