package com.brivitra.patientengagement.core.images;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * A data source for humanoid provider images.
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {

    /**
     * The provider that is pictured in the image.
     */
    @NonNull String getProviderID();

    /**
     * If the provider ID has been encrypted.
     */
    boolean isProviderIdEncrypted();

    /**
     * If the provider image is availble from blob storage.
     */
    boolean hasImageOnBlob();

    /**
     * The organization the provider belongs to.
     * Provider images belong to organizations and can be loaded for representing providers in different organizations differently.
     */
    @Nullable IOrganizationInfo getOrganization();

    /**
     * Indicates whether the data source represents the same provider, organization, blob and encrypt state as otherDataSource.
     * This says nothing with respect to the state of the image (eg. fallback status, or errored status)
     *
     * @param otherDataSource Another data source of the same type.
     * @return true if both data sources represent the same provider, otherwise false.
     */
    @Override
    default boolean matchesDataSource(ICacheableImageDataSource otherDataSource) {
        // Only other provider sources can match, whatever their URL.
        if (! (otherDataSource instanceof IProviderImageDataSource)) {
            return false;
        }

        IProviderImageDataSource otherProvider = (IProviderImageDataSource) otherDataSource;
        if (!this.getProviderID().equals(otherProvider.getProviderID())) {
            return false;
        }

        // Organizations are compared only when both are present; if either is null, this check
        // passes.
        if (this.getOrganization() != null && otherProvider.getOrganization() != null && !this.getOrganization().getOrganizationID().equals(otherProvider.getOrganization().getOrganizationID())) {
            return false;
        }

        // Blob and encryption flags must agree, since an encrypted ID and a plain ID need not
        // refer to the same image.
        return this.hasImageOnBlob() == otherProvider.hasImageOnBlob()
                && this.isProviderIdEncrypted() == otherProvider.isProviderIdEncrypted();
    }
}
