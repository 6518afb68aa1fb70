package com.brivitra.patientengagement.core.component;

import java.io.Serializable;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.SerializationStrategy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for the Persistent Storage Component API
 */
public interface IPersistentStorageComponentAPI extends IComponentAPI {
    /**
     * Gets the value for the desired setting, or {@code null} if it does not exist.
     *
     * @param key             The unique identifier for this setting.
     * @param serializMetType The kotlinx::serialization type for the field associated with T.
     * @return The value for the desired setting, or {@code null} if it does not exist.
     */
    @Nullable<T> T getKotlinSerializable(@NotNull String key, @NotNull DeserializationStrategy<? extends T> serializMetType);

    /**
     * Sets the value in storage for the desired setting to the provided value.
     *
     * @param key             The unique identifier in for the desired setting.
     * @param value           The value to assign to this setting.
     * @param serializMetType The kotlinx::serialization type for the field associated with T.
     */
    <T> void setKotlinSerializable(@NotNull String key,@Nullable T value, @NotNull SerializationStrategy<? super T> serializMetType);

    /**
     * Gets the value for the desired setting, or {@code null} if it does not exist.
     * This method uses the {@link Serializable} native Java interface.
     *
     * @param key The unique identifier in for the desired setting.
     * @return The value for the desired setting, or {@code null} if it does not exist.
     */
    @Nullable <T extends Serializable> T getJavaSerializable(@NotNull String key, @NotNull Class<T> serializableType);

    /**
     * Sets the value in storage for the desired setting to the provided value.
     * This method uses the {@link Serializable} native Java interface.
     *
     * @param key The unique identifier in for the desired setting.
     * @param value The value to assign to this setting.
     */
    <T extends Serializable> void setJavaSerializable(@NotNull String key,@Nullable T value);

    /**
     * Gets the value for the desired setting, or {@code null} if it does not exist.
     *
     * @param key The unique identifier in for the desired setting.
     * @return The value for the desired setting, or {@code null} if it does not exist.
     */
    @Nullable String getString(@NotNull String key);

    /**
     * Sets the value in storage for the desired setting to the provided value.
     *
     * @param key The unique identifier in for the desired setting.
     * @param value The value to assign to this setting.
     */
    void setString(@NotNull String key,@Nullable String value);

    /**
     * Deletes the value for the desired setting if it exists in storage.
     *
     * @param key The unique identifier in for the desired setting.
     */
    void remove(@NotNull String key);
}
