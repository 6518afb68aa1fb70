/*
 * Loads images for the app from several kinds of IImageDataSource and hands each result to a
 * listener as a BitmapDrawable. loadImage first screens the source with isValidImageSource. It
 * then tries getLocalImage, which covers in-memory drawables, theme images kept on the device, a
 * person's local bitmap and the shared LruCache. Only after those miss does it call
 * loadImageWithoutRedundancy, which folds concurrent requests for matching cacheable sources into
 * one RedundantCachedImageRequest and sends the work to the theme, provider blob, person blob or
 * URL loader. All state is static and shared by every caller: the cache, the sets of provider IDs
 * and URLs that failed before, and the list of in-flight requests. The setters and
 * resetDependenciesToDefaults replace the services, cache and failure sets.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.utilities.documents.IBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A class that will load and transform the given image link into the expected image form.
 */
public class ImageLoader {
    /**
     * Bounds requested for provider photos fetched by URL; loadImageWithoutRedundancy passes this
     * for any IProviderImageDataSource and null for every other source.
     */
    private static final Size MAX_PROVIDER_IMAGE_SIZE = new Size(400, 400);

    @NonNull private static IBlobImageWebServiceAPI sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();
    @NonNull private static final IBlobResourceWebServiceAPI sBlobResourceWebServiceAPI = GeneratedBlobResourceWebServiceAPI.getApi();
    /**
     * Provider IDs whose blob load failed; once an ID is here, isValidImageSource refuses that
     * provider until the set is replaced by resetDependenciesToDefaults or setInvalidProvidersSet.
     */
    @NonNull private static HashSet<String> sInvalidProviderIDs = new HashSet<String>();
    /**
     * URLs whose load failed; isValidImageSource refuses them until the set is replaced, and
     * invalidateCache does not clear them.
     */
    @NonNull private static HashSet<String> sInvalidURLs = new HashSet<String>();
    /**
     * Shared cache of loaded drawables keyed by getCacheKey; entries are put only in loadImage's
     * success path and read in getLocalImage.
     */
    @NonNull private static LruCache<String, BitmapDrawable> sCache;
    @NonNull private static URLImageWebServiceAPI sURLWebServiceAPI = URLImageWebServiceAPI.getApi();

    // Cache prep
    private static final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * The budget is one eighth of the heap in kilobytes, and each entry is measured by the size of
     * its bitmap in kilobytes, so this caps the bytes held by the images.
     */
    private static final int CACHE_SIZE = MAX_MEMORY / 8;
    /**
     * In-flight loads of cacheable sources; each lookup, insert and removal in this class happens
     * while holding this list's monitor.
     */
    @NonNull
    private static final List<RedundantCachedImageRequest> sRedundantRequests = new ArrayList<>();

    static {
        // Built here rather than at the field declaration because static initializers run in
        // source order and CACHE_SIZE, computed at run time, is only set once the lines above have
        // run; building earlier would see a budget of 0.
        sCache = createCache();
    }

    @NonNull
    private static LruCache<String, BitmapDrawable> createCache() {
        // When an entry pushes the total past CACHE_SIZE, LruCache evicts least recently used
        // entries until the total fits again.
        return new LruCache<String, BitmapDrawable>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Each entry costs at least 1, so a missing or tiny bitmap still counts against
                // the budget; a 400x400 bitmap at four bytes per pixel has 640,000 bytes and
                // counts as 625.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Returns true if the ImageLoader can load the passed-in IImageDataSource
     *
     * @param source The data source to check
     * @return True if it is possible to load an image from the source
     */
    public static boolean canLoadImage(@NonNull IImageDataSource source) {
        // With no patient context, any source that reaches the provider blob check in
        // isValidImageSource is refused, since that branch needs an organization context.
        return canLoadImage(source, null);
    }

    /**
     * Passes no patient context, so loadImageWithoutRedundancy never picks the provider blob
     * loader from this entry point.
     */
    public static void loadImage(@NonNull final Context context, @NonNull final IImageDataSource source,
                                 @NonNull final IImageLoaderListener listener) {
        loadImage(context, source, listener, null);
    }

    /**
     * Returns true if the ImageLoader can load the passed-in IImageDataSource
     *
     * @param source         The data source to check
     * @param patientContext Used to determine if the organization provides provider images
     * @return True if it is possible to load an image from the source
     */
    public static boolean canLoadImage(@NonNull IImageDataSource source, @Nullable PatientContext patientContext) {
        // A PatientContext is handed over where isValidImageSource takes an OrganizationContext,
        // which it is as a subtype; only the provider blob branch reads it.
        return isValidImageSource(source, patientContext);
    }

    /**
     * Loads the image from the provided IImageDataSource, using a local or cached copy when one is available.
     * @param context : an Android {@link Context} used to create the drawable.
     * @param source : The source from which to load the image
     * @param listener : a generic {@link IImageLoaderListener} where the drawable will be placed.
     * @param patientContext Used to check and load provider photos stored as blobs
     */
    public static void loadImage(@NonNull final Context context, @NonNull final IImageDataSource source,
                                 @NonNull final IImageLoaderListener listener, @Nullable PatientContext patientContext) {
        // A refused source fails at once, synchronously, before any lookup or request.
        if (!canLoadImage(source, patientContext)) {
            listener.onImageLoadFailed(source);
            return;
        }

        // The theme may be null, and getLocalImage then uses an ImageKeyDataSource's fallback
        // drawable instead of the theme.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        Bitmap localBitmap = getLocalImage(source, theme);
        if (localBitmap != null) {
            // Local and cached hits are delivered synchronously in a new BitmapDrawable and do not
            // write the cache again.
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), localBitmap), source);
        } else {
            // The listener below is this caller's own callback, so when several callers wait on
            // one request each caller's copy runs, caching the drawable or recording the failure.
            loadImageWithoutRedundancy(context, source, theme,
                    new ILoadingListener() {
                        @Override
                        public void onFailure() {
                            // A failed blob-backed provider records its provider ID; every other
                            // failed source records its getImageURL value, which
                            // isValidImageSource checks only for sources that reach its last, URL
                            // branch.
                            if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasImageOnBlob()) {
                                sInvalidProviderIDs.add(((IProviderImageDataSource) source).getProviderID());
                            } else {
                                sInvalidURLs.add(source.getImageURL());
                            }

                            listener.onImageLoadFailed(source);
                        }

                        @Override
                        public void onSuccess(@NonNull BitmapDrawable loadedDrawable) {
                            // The key is computed again at completion, so it reflects the
                            // organization context at that moment, which can differ from the one
                            // at request time; sources with a blank key are not stored.
                            if (source instanceof ICacheableImageDataSource) {
                                String cacheKey = getCacheKey((ICacheableImageDataSource) source);
                                if (!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                                    sCache.put(cacheKey, loadedDrawable);
                                }
                            }
                            listener.onImageLoaded(loadedDrawable, source);
                        }
                    }, patientContext);
        }
    }

    /**
     * Callers must hold the sRedundantRequests monitor, as loadImageWithoutRedundancy does, so
     * that the lookup and this insert act as one step; the returned request becomes the listener
     * for the actual load.
     */
    private static RedundantCachedImageRequest createNewRedundantRequest(ICacheableImageDataSource source, ILoadingListener listener) {
        RedundantCachedImageRequest newRedundantRequest = new RedundantCachedImageRequest(source, listener);
        sRedundantRequests.add(newRedundantRequest);
        return newRedundantRequest;
    }

    /**
     * Loads the logo from the given source and transforms it into a circular drawable.
     * When the image is loaded the drawable is set as the ImageView's source image;
     * otherwise the default logo is shown.
     */
    public static void displayOrganizationLogo(@NonNull final Context context, @NonNull ICacheableImageDataSource source,
                                               @NonNull final ImageView imageView) {
        final int circleColor = ContextCompat.getColor(context, R.color.wp_portrait_default_background);
        loadImage(context, source, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable loadedImage, IImageDataSource source) {
                // The loaded bitmap is redrawn as a circle on the default portrait background
                // color; on failure the view gets the bundled default logo instead.
                CircularBitmapDrawable circularLogo = new CircularBitmapDrawable(context, loadedImage.getBitmap(), ' ',
                        circleColor, 1.0f);
                imageView.setImageDrawable(circularLogo);
            }

            @Override
            public void onImageLoadFailed(@NonNull IImageDataSource source) {
                imageView.setImageResource(R.drawable.wp_external_data_default_logo);
            }
        });
    }

    /**
     * Returns the key that is used to cache the source's image. The key is prefixed with the organization
     * when one is known. If no key can be built for the source, null is returned.
     *
     * @param source The image source to get the cache key for
     * @return The unique key for this source in the cache.
     */
    @Nullable
    public static String getCacheKey(@NonNull ICacheableImageDataSource source) {
        // The current organization's ID is the prefix for URL keys and, for providers, is used
        // unless the provider's organization is external.
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        String organizationID = null;
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            organizationID = organizationContext.getOrganization().getIdentifier();
        }
        // Blob-backed provider photos are keyed by provider ID rather than URL; for example
        // organization "A1" and provider "P9" give "ORG|A1|Provider|P9".
        if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasImageOnBlob()) {
            String providerID = ((IProviderImageDataSource) source).getProviderID();
            if (StringUtils.isNullOrWhiteSpace(providerID)) {
                return null;
            }
            // When the provider's organization is external, use its organizationID;
            // otherwise use the organization of the current context.
            IOrganizationInfo providerOrg = ((IProviderImageDataSource) source).getOrganization();
            if (providerOrg != null && providerOrg.isExternal()) {
                organizationID = providerOrg.getOrganizationID();
            }
            // With no organization ID from either place no provider key is built, and a null key
            // makes isValidImageSource refuse a cacheable source that reaches its cache-key check.
            if (!StringUtils.isNullOrWhiteSpace(organizationID)) {
                return getCacheKeyPrefixForOrganizationID(organizationID) + "Provider|" + providerID;
            }
            return null;
        }
        // URL sources: with organization "A1" the key is "ORG|A1|" followed by the URL; with no
        // organization the bare URL is the key, so the same URL shares one entry across contexts
        // only while no organization is known.
        String url = source.getImageURL();
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return null;
        }
        if (!StringUtils.isNullOrWhiteSpace(organizationID)) {
            return getCacheKeyPrefixForOrganizationID(organizationID) + url;
        }
        return url;
    }

    @NonNull
    private static String getCacheKeyPrefixForOrganizationID(@NonNull String organizationId) {
        // The pipe separators keep the organization ID apart from the rest of the key, e.g.
        // "ORG|A1|".
        return "ORG|" + organizationId + '|';
    }

    /**
     * Synchronous lookup in this order: LocalImageDataSource, ImageKeyDataSource via theme, a
     * person's local bitmap, then the shared cache; null means the image must be fetched. A
     * LocalImageDataSource, and an ImageKeyDataSource when the theme is null, return right away,
     * even with null, without reaching the cache.
     */
    @Nullable
    public static Bitmap getLocalImage(@NonNull IImageDataSource source, @Nullable IPETheme theme) {
        Bitmap localBitmap;
        if (source instanceof LocalImageDataSource) {
            // Check local image first
            return BitmapUtil.convertBitmapDrawableToBitmap(((LocalImageDataSource) source).getLocalImage());
        } else if (source instanceof ImageKeyDataSource) {
            if (theme == null) {
                return BitmapUtil.convertBitmapDrawableToBitmap(((ImageKeyDataSource) source).getFallbackBitmap());
            } else {
                // With a theme, a miss among the theme's stored images falls through to the person
                // and cache checks below.
                localBitmap = theme.getImageForKeyFromLocal(((ImageKeyDataSource) source).getImageKey());
                if (localBitmap != null) {
                    return localBitmap;
                }
            }
        }

        // Attempt to retrieve a local copy of the bitmap
        if (source instanceof PersonPhotoDataSource) {
            localBitmap = ((PersonPhotoDataSource) source).getLocalBitmap();
            if (localBitmap != null) {
                return localBitmap;
            }
        }

        // Check the caches second
        if (source instanceof ICacheableImageDataSource) {
            // A hit returns the bitmap and loadImage wraps it in a fresh BitmapDrawable, so the
            // cached drawable itself is not handed out; LruCache.get also marks the entry most
            // recently used.
            String cacheKey = getCacheKey((ICacheableImageDataSource) source);
            if (!StringUtils.isNullOrWhiteSpace(cacheKey)) {
                BitmapDrawable cachedBitmapDrawable = sCache.get(cacheKey);
                if (cachedBitmapDrawable != null) {
                    return cachedBitmapDrawable.getBitmap();
                }
            }
        }

        return null;
    }

    /**
     * Linear scan comparing by matchesDataSource rather than equality, returning the first match
     * or null; callers must hold the sRedundantRequests monitor.
     */
    private static RedundantCachedImageRequest getMatchingRedundantRequest(ICacheableImageDataSource source) {
        RedundantCachedImageRequest redundantCachedImageRequest;
        for (int i = 0; i < sRedundantRequests.size(); i++) {
            redundantCachedImageRequest = sRedundantRequests.get(i);
            if (RedundantCachedImageRequest.getSource(redundantCachedImageRequest).matchesDataSource(source)) {
                return redundantCachedImageRequest;
            }
        }
        return null;
    }

    /**
     * Drops only the cache entry; a load already in flight for this source still stores its result
     * on success, and the failure sets are untouched.
     */
    public static void invalidateCache(@NonNull ICacheableImageDataSource source) {
        String cacheKey = getCacheKey(source);
        if (!StringUtils.isNullOrWhiteSpace(cacheKey)) {
            sCache.remove(cacheKey);
        }
    }

    /**
     * Returns true if Provider Photos are enabled on the organization of the current context configuration info.
     */
    public static boolean isProviderPhotosEnabled() {
        // Reads the current organization at call time; gives false when there is no context or
        // organization.
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            return organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS);
        }
        return false;
    }

    /**
     * The order of checks matters: local, image-key and person sources are decided before the
     * cache-key check, so they pass without a cache key, while any other cacheable source with no
     * key fails before its URL or provider ID is examined.
     */
    private static boolean isValidImageSource(IImageDataSource source, @Nullable OrganizationContext organizationContext) {
        if (source == null) {
            return false;
        } else if (source instanceof LocalImageDataSource) {
            return ((LocalImageDataSource) source).getLocalImage() != null;
        } else if (source instanceof ImageKeyDataSource) {
            return ((ImageKeyDataSource) source).getImageKey() != null || ((ImageKeyDataSource) source).getFallbackBitmap() != null;
        } else if (source instanceof PersonPhotoDataSource) {
            // A person source passes with a local bitmap or a blob flag; a blank blob ticket is
            // only caught later, in loadImagePersonSource, as a failure.
            return ((PersonPhotoDataSource) source).getLocalBitmap() != null || ((PersonPhotoDataSource) source).hasImageOnBlob();
        } else if (source instanceof ICacheableImageDataSource && StringUtils.isNullOrWhiteSpace(getCacheKey((ICacheableImageDataSource) source))) {
            return false;
        } else if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasImageOnBlob()) {
            // Blob-backed providers need an organization in the given context with provider photos
            // enabled, a non-blank provider ID, and an ID not recorded as failed; with a null
            // context the result is false.
            return (organizationContext != null) &&
                    (organizationContext.getOrganization() != null) &&
                    organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS) &&
                    !StringUtils.isNullOrWhiteSpace(((IProviderImageDataSource) source).getProviderID()) &&
                    !sInvalidProviderIDs.contains(((IProviderImageDataSource) source).getProviderID());
        } else {
            // Everything else is loaded by URL: it must be non-blank, pass URLUtil.isValidUrl and
            // not be in the failed-URL set.
            String url = source.getImageURL();
            return !StringUtils.isNullOrWhiteSpace(url) &&
                    URLUtil.isValidUrl(url) &&
                    !sInvalidURLs.contains(url);
        }
    }

    /**
     * This and the two getters below return the live shared objects, raw-typed, so changes through
     * them affect every later load.
     */
    public static LruCache getCache() {
        return sCache;
    }

    public static HashSet getInvalidProviderIDs() {
        return sInvalidProviderIDs;
    }

    public static HashSet getInvalidURLs() {
        return sInvalidURLs;
    }

    /**
     * With no theme the answer comes synchronously from the fallback drawable; with a theme the
     * theme's result is used and the fallback covers a theme failure, so failure is reported only
     * when both are missing.
     */
    private static void loadImageKeySource(@NonNull final ImageKeyDataSource source, @Nullable IPETheme theme, @NonNull final ILoadingListener imageListener) {
        if(theme == null) {
            BitmapDrawable backupDrawable = source.getFallbackBitmap();
            if(backupDrawable != null) {
                imageListener.onSuccess(backupDrawable);
            } else {
                imageListener.onFailure();
            }
            return;
        }

        theme.getImageForKey(source.getImageKey(), new ILoadingListener() {
            @Override
            public void onSuccess(@NonNull BitmapDrawable loadedDrawable) {
                imageListener.onSuccess(loadedDrawable);
            }

            @Override
            public void onFailure() {
                BitmapDrawable backupDrawable = source.getFallbackBitmap();
                if (backupDrawable != null) {
                    imageListener.onSuccess(backupDrawable);
                } else {
                    imageListener.onFailure();
                }
            }
        });
    }

    /**
     * Fetches a person's photo as raw bytes through the blob resource service under the current
     * user's context; a missing blob flag, blank ticket or absent application component each fail
     * synchronously before any request.
     */
    private static void loadImagePersonSource(@NonNull final Context context, @NonNull PersonPhotoDataSource source,
                                              @NonNull final ILoadingListener listener) {
        if (!source.hasImageOnBlob()) {
            listener.onFailure();
            return;
        }
        String resourceTicket = source.getBlobResourceTicket();
        if (StringUtils.isNullOrWhiteSpace(resourceTicket)) {
            listener.onFailure();
            return;
        }
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI == null) {
            listener.onFailure();
            return;
        }
        UserContext userContext = applicationAPI.getCurrentUserContext();
        // The organization argument is null here, whereas the provider path passes an organization
        // ID for external organizations.
        IWebService<byte[]> blobResourceWebService = sBlobResourceWebServiceAPI.getBlobResource(userContext, resourceTicket, null);
        blobResourceWebService
                .setCompleteListener(new OnWebServiceCompleteListener<byte[]>() {
                    @Override
                    public void onWebServiceComplete(@Nullable byte[] bytes) {
                        if (bytes != null) {
                            // Bytes that BitmapFactory cannot decode give null, reported as
                            // failure just like missing bytes; decoding is at full size, with no
                            // size bound.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (bitmap != null) {
                                listener.onSuccess(new BitmapDrawable(context.getResources(), bitmap));
                            } else {
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                        listener.onFailure();
                    }
                })
                .run();
    }

    /**
     * Two-step fetch: first asks for the provider's photo record, and if that record has no data
     * but names a blob ticket, a second request downloads the bytes, stores them on the record and
     * builds the image from it.
     */
    private static void loadImageProviderBlobSource(@NonNull final Context context, @NonNull final IProviderImageDataSource providerDataSource,
                                                    @NonNull PatientContext patientContext, @NonNull final ILoadingListener listener) {
        IOrganizationInfo orgContext = providerDataSource.getOrganization();
        // With no organization info the ID is null and the request is made as non-external.
        String organizationID = orgContext == null ? null : orgContext.getOrganizationID();
        boolean externalOrganization = orgContext != null && orgContext.isExternal();
        IWebService<ProviderBlobPhotoResponse> blobPhotoWebService =
                sBlobWebServiceAPI.getProviderBlobPhoto(patientContext, providerDataSource.getProviderID(), organizationID, externalOrganization, providerDataSource.isProviderIdEncrypted(), true);
        blobPhotoWebService
                .setCompleteListener(new OnWebServiceCompleteListener<ProviderBlobPhotoResponse>() {
                    @Override
                    public void onWebServiceComplete(@Nullable ProviderBlobPhotoResponse providerPhotoBlobResponse) {
                        if (providerPhotoBlobResponse != null) {
                            // Data already present in the first response skips the second request.
                            if (!providerPhotoBlobResponse.hasData()) {
                                String resourceTicket = providerPhotoBlobResponse.getBlobResourceTicket();
                                if (!StringUtils.isNullOrWhiteSpace(resourceTicket)) {
                                    // The blob request carries an organization ID only for
                                    // external organizations, otherwise null.
                                    String blobOrganizationId = null;
                                    if (orgContext != null && orgContext.isExternal()) {
                                        blobOrganizationId = orgContext.getOrganizationID();
                                    }
                                    GeneratedBlobResourceWebServiceAPI.getApi()
                                            .getBlobResource(patientContext, resourceTicket, blobOrganizationId)
                                            .setCompleteListener(new OnWebServiceCompleteListener<byte[]>() {
                                                @Override
                                                public void onWebServiceComplete(@Nullable byte[] bytes) {
                                                    // The bytes may be null; getProviderImage then
                                                    // decides, and a null image is reported as failure.
                                                    providerPhotoBlobResponse.setBlobData(bytes);
                                                    final BitmapDrawable providerImage = providerPhotoBlobResponse.getProviderImage(context);
                                                    if (providerImage != null) {
                                                        listener.onSuccess(providerImage);
                                                    } else {
                                                        listener.onFailure();
                                                    }
                                                }
                                            })
                                            .setErrorListener(new OnWebServiceErrorListener() {
                                                @Override
                                                public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                                                    listener.onFailure();
                                                }
                                            })
                                            .run();
                                    // Returns so the code below does not also report a result
                                    // while the blob request is still pending.
                                    return;
                                }
                            }
                            // Also reached when the record has neither data nor a ticket; the
                            // listener then gets whatever getProviderImage yields, or failure if
                            // that is null.
                            final BitmapDrawable providerImage = providerPhotoBlobResponse.getProviderImage(context);
                            if (providerImage != null) {
                                listener.onSuccess(providerImage);
                            } else {
                                listener.onFailure();
                            }
                        } else {
                            listener.onFailure();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                        listener.onFailure();
                    }
                })
                .run();
    }

    /**
     * Fetches the URL through sURLWebServiceAPI, decoding toward the size given, which is null for
     * non-provider sources. A response can come back with only a sample size and no bitmap; the
     * same web service is then run again with an ImageResponseProcessor so the second pass decodes
     * using that partial result.
     */
    private static void loadImageUrlSource(@NonNull final Context context, @NonNull final IImageDataSource source,
                                           @NonNull final ILoadingListener listener, @Nullable final Size size) {
        final String imageURL = source.getImageURL();
        if (StringUtils.isNullOrWhiteSpace(imageURL)) {
            listener.onFailure();
            return;
        }
        final WebService<BitmapUtil.DecodedBitmap> bitmapWebService = sURLWebServiceAPI.getURLPhoto(imageURL, size);
        bitmapWebService
                .setCompleteListener(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
                    @Override
                    public void onWebServiceComplete(@Nullable BitmapUtil.DecodedBitmap decodedBitmap) {
                        if (decodedBitmap == null) {
                            listener.onFailure();
                        } else if (decodedBitmap.hasBitmap()) {
                            listener.onSuccess(new BitmapDrawable(context.getResources(), decodedBitmap.getBitmap()));
                        } else if (decodedBitmap.hasSampleSize()) {
                            // Only the response processor and complete listener are swapped; the
                            // error listener set below stays in place, so an error during the
                            // second pass also reports failure.
                            bitmapWebService.setResponseProcessor(new ImageResponseProcessor(decodedBitmap, size));
                            bitmapWebService.setCompleteListener(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
                                @Override
                                public void onWebServiceComplete(@Nullable BitmapUtil.DecodedBitmap decodedBitmap) {
                                    if (decodedBitmap != null && decodedBitmap.hasBitmap()) {
                                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), decodedBitmap.getBitmap());
                                        listener.onSuccess(bitmapDrawable);
                                    } else {
                                        listener.onFailure();
                                    }
                                }
                            });
                            // Runs the same web service a second time, now with the processor that
                            // carries the earlier result.
                            bitmapWebService.run();
                        } else {
                            listener.onFailure();
                        }
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                        listener.onFailure();
                    }
                })
                .run();
    }

    /**
     * The first caller's listener for a cacheable source is wrapped in a
     * RedundantCachedImageRequest and registered; a later caller whose source matches one still in
     * flight is added to that request and returns without loading. The request is removed when it
     * completes, so a call after that starts a new load.
     */
    private static void loadImageWithoutRedundancy(@NonNull final Context context, @NonNull IImageDataSource source,
                                                   @Nullable IPETheme theme, @NonNull ILoadingListener listener,
                                                   @Nullable PatientContext patientContext) {
        final Size size = source instanceof IProviderImageDataSource ?
                MAX_PROVIDER_IMAGE_SIZE :
                null;

        if (source instanceof ICacheableImageDataSource) {
            // Lookup and insert share one lock, so two threads cannot both start a load for
            // matching sources.
            synchronized (sRedundantRequests) {
                RedundantCachedImageRequest redundantCachedImageRequest = getMatchingRedundantRequest((ICacheableImageDataSource) source);
                if (redundantCachedImageRequest == null) {
                    // From here on the wrapper is the listener, so completion notifies every
                    // waiting caller and unregisters the request.
                    listener = createNewRedundantRequest((ICacheableImageDataSource) source, listener);
                } else {
                    RedundantCachedImageRequest.getRedundantListeners(redundantCachedImageRequest).add(listener);
                    return;
                }
            }
        }

        // Dispatch order: image keys, then blob-backed providers with a patient context, then
        // person photos, then URL; a blob-backed provider without a patient context falls through
        // to the person or URL branch, the latter with the 400x400 bound.
        if (source instanceof ImageKeyDataSource) {
            loadImageKeySource((ImageKeyDataSource) source, theme, listener);
        } else if (source instanceof IProviderImageDataSource && ((IProviderImageDataSource) source).hasImageOnBlob() && patientContext != null) {
            loadImageProviderBlobSource(context, (IProviderImageDataSource) source, patientContext, listener);
        } else if (source instanceof PersonPhotoDataSource) {
            loadImagePersonSource(context, (PersonPhotoDataSource)source, listener);
        } else {
            loadImageUrlSource(context, source, listener, size);
        }
    }

    /**
     * True only when the current organization has SHOULD_USE_ORG_LOGO_CE available; a null context
     * or organization gives false.
     */
    public static boolean shouldUseOrgLogoCE(OrganizationContext organizationContext) {
        if (organizationContext != null) {
            IPEOrganization organization = organizationContext.getOrganization();
            if (organization != null) {
                return organization.isFeatureAvailable(SupportedFeature.SHOULD_USE_ORG_LOGO_CE);
            }
        }
        return false;
    }

    /**
     * Callback shape shared by the private loaders, the theme lookup and
     * RedundantCachedImageRequest.
     */
    public interface ILoadingListener {
        /**
         * Called when the image has loaded
         */
        void onSuccess(@NonNull BitmapDrawable loadedDrawable);

        /**
         * Called when the image fails to load
         */
        void onFailure();
    }

    /**
     * Wraps the first caller's listener for a cacheable source and collects later callers'
     * listeners; the loader calls this object, and it passes the outcome on to all of them.
     */
    public static class RedundantCachedImageRequest implements ILoadingListener {
        private final ICacheableImageDataSource source;
        private final ILoadingListener listener;
        /**
         * Added to by loadImageWithoutRedundancy under the sRedundantRequests lock and iterated
         * under the same lock, so another thread cannot add a caller during notification.
         */
        private final List<ILoadingListener> redundantListeners = new ArrayList<>();

        public RedundantCachedImageRequest(ICacheableImageDataSource source, ILoadingListener listener) {
            this.source = source;
            this.listener = listener;
        }

        public static List<ILoadingListener> getRedundantListeners(RedundantCachedImageRequest request) {
            return request.redundantListeners;
        }

        public static ICacheableImageDataSource getSource(RedundantCachedImageRequest request) {
            return request.source;
        }

        /**
         * Notifies the first caller, then the others in arrival order, then unregisters, all under
         * the lock; listeners therefore run while the lock is held, and other threads' loads of
         * cacheable sources wait until they finish.
         */
        @Override
        public void onFailure() {
            synchronized (sRedundantRequests) {
                listener.onFailure();
                for (ILoadingListener redundantListener : redundantListeners) {
                    redundantListener.onFailure();
                }
                // Removal comes after notification, so a later request for the same source starts
                // a fresh load, which in loadImage usually finds the drawable in the cache first.
                sRedundantRequests.remove(this);
            }
        }

        @Override
        public void onSuccess(@NonNull BitmapDrawable loadedDrawable) {
            synchronized (sRedundantRequests) {
                listener.onSuccess(loadedDrawable);
                for (ILoadingListener redundantListener : redundantListeners) {
                    redundantListener.onSuccess(loadedDrawable);
                }
                sRedundantRequests.remove(this);
            }
        }
    }

    /**
     * Restores the default services with a fresh, empty cache and failure sets; the in-flight
     * request list and the blob resource API are left as they are.
     */
    public static void resetDependenciesToDefaults() {
        sURLWebServiceAPI = URLImageWebServiceAPI.getApi();
        sBlobWebServiceAPI = GeneratedBlobImageWebServiceAPI.getApi();
        sCache = createCache();
        sInvalidURLs = new HashSet<>();
        sInvalidProviderIDs = new HashSet<>();
    }

    /**
     * This and the setters below replace shared dependencies for every later call; requests
     * already started keep the web service they were given, but callbacks read sCache and the
     * failure sets when they run.
     */
    public static void setBlobServiceAPI(@NonNull IBlobImageWebServiceAPI blobWebServiceAPI) {
        sBlobWebServiceAPI = blobWebServiceAPI;
    }

    public static void setCache(@NonNull LruCache<String, BitmapDrawable> cache) {
        sCache = cache;
    }

    public static void setInvalidProvidersSet(@NonNull HashSet<String> invalidSet) {
        sInvalidProviderIDs = invalidSet;
    }

    public static void setInvalidURLSet(@NonNull HashSet<String> invalidSet) {
        sInvalidURLs = invalidSet;
    }

    public static void setURLServiceAPI(@NonNull URLImageWebServiceAPI urlWebServiceAPI) {
        sURLWebServiceAPI = urlWebServiceAPI;
    }

    /**
     * The live list, returned without taking its lock.
     */
    public static List getRedundantRequests() {
        return sRedundantRequests;
    }
}
