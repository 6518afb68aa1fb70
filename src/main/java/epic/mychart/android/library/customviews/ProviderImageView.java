package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;

import epic.mychart.android.library.general.ProxyUser;

/**
 * The round photo of a provider on the library's screens, loaded in the context of the selected
 * patient; the initial of the provider's name stands in until the photo loads, or when it cannot.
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

    public ProviderImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Whether the source's photo can be loaded for the selected patient: a blob photo needs its
     * organization's provider-photos feature, a web photo a valid address; neither may have
     * failed before.
     */
    public static boolean canLoadImage(@Nullable IProviderImageDataSource source) {
        return source != null && ImageLoader.canLoadImage(source, ProxyUser.getActivePatientContext());
    }

    /**
     * Shows the provider's photo, with the initial of providerName in its place until it loads.
     */
    public void loadImage(@NonNull IProviderImageDataSource source, @Nullable String providerName) {
        setProviderImage(source, providerName == null ? "" : providerName, ProxyUser.getActivePatientContext());
    }
}
