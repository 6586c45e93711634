// Stand-in for AvatarImageView (not served by the registry): only the members this app calls.
package cn.carbs.android.avatarimageview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for avatars; the app only sets images on it.
 */
public class AvatarImageView extends ImageView {

    public AvatarImageView(Context context) {
        super(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
