package com.brivitra.patientengagement.core.images;

/**
 * A data source for providing images that should be cached for better loading performance.
 */
public interface ICacheableImageDataSource extends IImageDataSource {

    /**
     * Indicates whether the data source represents the same data and image as otherDataSource.
     * This says nothing with respect to the state of the image, however (eg. fallback status, or errored status).
     * Image data sources should override this method to ensure objects that represent the same data,
     * but are different objects in memory can still be recognized as referring to the same data.
     *
     * @param otherDataSource Another data source of the same type.
     * @return true if both objects represent the same data, false otherwise.
     */
    default boolean matchesDataSource(ICacheableImageDataSource otherDataSource) {
        // Null and URL-less sources never match, so two sources without URLs are treated as
        // different.
        if (otherDataSource == null) {
            return false;
        }
        if (getImageURL() == null) {
            return false;
        }
        return getImageURL().equals(otherDataSource.getImageURL());
    }
}
