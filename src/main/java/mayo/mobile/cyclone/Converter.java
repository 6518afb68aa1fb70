package mayo.mobile.cyclone;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import mayo.mobile.cyclone.http.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts a value of type F to T: request parameters to request bodies, response bodies to
 * models.
 */
public interface Converter<F, T> {
    @Nullable
    T convert(@Nullable F value);

    /**
     * Factories are asked in list order; null means "not this type" and lets the next one try.
     */
    abstract class Factory {
        @Nullable
        public <T> Converter<T, ?> requestBodyConverter(@NotNull Type type,
                @NotNull Annotation[] parameterAnnotations, @NotNull Annotation[] methodAnnotations,
                @NotNull Cyclone cyclone) {
            return null;
        }

        @Nullable
        public <T> Converter<ResponseBody, T> responseBodyConverter(@NotNull Type type,
                @NotNull Annotation[] annotations, @NotNull Cyclone cyclone) {
            return null;
        }
    }
}
