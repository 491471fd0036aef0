package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of ArbDialogImage, scaled to fit the dialog.
 */
public class ArbImageView extends ImageView {

    public ArbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
