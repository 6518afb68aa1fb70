package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.general.ProxyUser;

/**
 * The provider photo of the library's screens: the shared provider image view, loading for the
 * active patient, whose organization decides whether provider photos are shown.
 */
public class ProviderImageView extends com.brivitra.patientengagement.core.ui.ProviderImageView {

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return whether a photo can be loaded for the source for the active patient
     */
    public static boolean canLoadImage(IProviderImageDataSource source) {
        return ImageLoader.canLoadImage(source, ProxyUser.getActivePatientContext());
    }

    /**
     * Shows the source's photo, or the first letter of the name until it loads or when it fails.
     */
    public void loadImage(IProviderImageDataSource source, String providerName) {
        setProviderImage(source, providerName, ProxyUser.getActivePatientContext());
    }
}
