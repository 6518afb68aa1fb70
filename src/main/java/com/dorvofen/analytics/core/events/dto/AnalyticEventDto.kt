/*
 * Describes one analytic event that is both a row in the offline Room cache and the JSON object
 * Moshi serializes for upload.
 */
package com.dorvofen.analytics.core.events.dto

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.dorvofen.analytics.core.events.dto.roomtypeconverter.AnalyticEventDtoExtraTypeConverter
import com.squareup.moshi.Json
import kotlin.jvm.Transient

@Entity
data class AnalyticEventDto(
    @field:Transient
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0,
    var schemaVersion: String,
    @Embedded
    var applicationEventData: EventDataDto,
    var sdkVersion: String,
    var type: String,
    var action: String,
    @Embedded @Json(name = "app") var appInfo: AppInfoDto,
    @Embedded @Json(name = "device") var deviceInfo: DeviceInfoDto,
    var timestamp: String,
    var sessionId: String,
    @Embedded
    var location: LocationDto?,
    @TypeConverters(AnalyticEventDtoExtraTypeConverter::class)
    var extra: Map<String, Any>? = null,
    @Embedded
    var sdk: SdkInfoDto? = null,
    @Embedded
    var moduleRegistration: ModuleRegistrationDto? = null
)
