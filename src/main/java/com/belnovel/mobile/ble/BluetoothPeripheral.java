package com.belnovel.mobile.ble;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belnovel.common.BelnovelLog;
import com.belnovel.common.GsonUtil;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.Peripheral;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * A Bluetooth health device model the SDK supports: how to find it in a scan (the service it
 * advertises and a pattern for its name), the characteristic its readings come on, the protocol
 * its controllers speak, its timeouts and the instructions shown to the user.
 *
 * The supported models are read once from the asset "belnovel/peripherals.json" (a JSON list of
 * these fields), supplied with the SDK's device catalogue.
 */
public class BluetoothPeripheral extends Peripheral implements Comparable<BluetoothPeripheral> {
    static final String CATALOGUE_ASSET = "belnovel/peripherals.json";

    /** The protocols the SDK's controllers speak, one set of controllers each. */
    public enum Protocol {
        BluetoothSIG, Omron, WelchAllyn, Zewa, Zewa21300V2, Microlife, AD, ADPulseOx, ChoiceMMed, Pyle,
        ReliOn, TrueMetrix, Agamatrix, CoaguChek, Beurer, Foracare, AdvertisedScale, HeartRate
    }

    private static volatile List<BluetoothPeripheral> supportedPeripherals;

    private int peripheralID;
    private PeripheralType type = PeripheralType.None;
    private Protocol protocol = Protocol.BluetoothSIG;
    private String manufacturer = "";
    private String model = "";
    @Nullable
    private String imageUrl;
    private boolean requiresPairing;
    private String broadcastingServiceUUID = "";
    private String characteristicUUID = "";
    @Nullable
    private String namePattern;
    private Number connectionTimeoutInterval = 30;
    private Number readingTimeoutInterval = 30;
    private String pairingInstruction = "";
    private String readingInstruction = "";
    /** The general instruction, shown before and after a reading. */
    private String instruction = "";
    /** For scales read from their advertisements: how the advertised weight is coded. */
    @Nullable
    private RxAdvertisedReadingController.ScaleConfig scaleConfig;

    /** Data kept for one device (by MAC address) during the app's run, e.g. a pairing password. */
    private final transient Map<String, Map<String, Object>> sessionData = new ConcurrentHashMap<>();

    /** For the catalogue's JSON reader. */
    private BluetoothPeripheral() {
    }

    public BluetoothPeripheral(int peripheralID, @NonNull PeripheralType type, @NonNull Protocol protocol,
                               @NonNull String manufacturer, @NonNull String model,
                               @NonNull String broadcastingServiceUUID, @NonNull String characteristicUUID) {
        this.peripheralID = peripheralID;
        this.type = type;
        this.protocol = protocol;
        this.manufacturer = manufacturer;
        this.model = model;
        this.broadcastingServiceUUID = broadcastingServiceUUID;
        this.characteristicUUID = characteristicUUID;
    }

    /** Every supported model, sorted; empty when the catalogue can't be read. */
    @NonNull
    public static List<BluetoothPeripheral> getSupportedPeripherals() {
        List<BluetoothPeripheral> peripherals = supportedPeripherals;
        if (peripherals == null) {
            synchronized (BluetoothPeripheral.class) {
                peripherals = supportedPeripherals;
                if (peripherals == null) {
                    peripherals = loadCatalogue(BelnovelMobile.getApplicationContext());
                    supportedPeripherals = peripherals;
                }
            }
        }
        return peripherals;
    }

    /** The supported model with this ID, or null. */
    public static BluetoothPeripheral getPeripheralForID(int peripheralID) {
        for (BluetoothPeripheral peripheral : getSupportedPeripherals()) {
            if (peripheral.peripheralID == peripheralID) {
                return peripheral;
            }
        }
        return null;
    }

    private static List<BluetoothPeripheral> loadCatalogue(Context context) {
        try (InputStream stream = context.getAssets().open(CATALOGUE_ASSET)) {
            List<BluetoothPeripheral> list = GsonUtil.getInstance().fromJson(
                    new InputStreamReader(stream, StandardCharsets.UTF_8),
                    new TypeToken<List<BluetoothPeripheral>>() { }.getType());
            Collections.sort(list);
            return Collections.unmodifiableList(list);
        } catch (Exception e) {
            BelnovelLog.w("No peripheral catalogue: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    @Override
    public int getPeripheralID() {
        return peripheralID;
    }

    @NonNull
    @Override
    public PeripheralType getType() {
        return type;
    }

    /** The kind as shown to the user, e.g. "Blood Pressure Monitor". */
    @NonNull
    public String getPeripheralType() {
        switch (type) {
            case BloodPressure: return "Blood Pressure Monitor";
            case WeightScale: return "Weight Scale";
            case GlucoseMeter: return "Glucose Meter";
            case PulseOximeter: return "Pulse Oximeter";
            case Thermometer: return "Thermometer";
            case HeartRate: return "Heart Rate Monitor";
            case INRMeter: return "INR Meter";
            default: return "";
        }
    }

    @NonNull
    public Protocol getProtocol() {
        return protocol;
    }

    @NonNull
    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @NonNull
    @Override
    public String getModel() {
        return model;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    public boolean requiresPairing() {
        return requiresPairing;
    }

    /** The advertised service as its 16-bit code or full UUID text. */
    @NonNull
    public String getBroadcastingServiceUUID() {
        return broadcastingServiceUUID;
    }

    @Nullable
    public java.util.UUID getBroadcastingService() {
        return broadcastingServiceUUID.isEmpty() ? null : CompatBluetoothUuid.getUUIDfromString(broadcastingServiceUUID);
    }

    /** The characteristic the readings arrive on. */
    @NonNull
    public java.util.UUID getCharacteristic() {
        return CompatBluetoothUuid.getUUIDfromString(characteristicUUID);
    }

    /** Seconds allowed to find and connect to the device. */
    @NonNull
    public Number getConnectionTimeoutInterval() {
        return connectionTimeoutInterval;
    }

    /** Seconds allowed for a reading. */
    @NonNull
    public Number getReadingTimeoutInterval() {
        return readingTimeoutInterval;
    }

    @NonNull
    public String getPairingInstruction() {
        return pairingInstruction;
    }

    @NonNull
    public String getReadingInstruction() {
        return readingInstruction;
    }

    @NonNull
    public String getInstruction() {
        return instruction;
    }

    @Nullable
    public RxAdvertisedReadingController.ScaleConfig getScaleConfig() {
        return scaleConfig;
    }

    /** True when the advertised name matches the model's name pattern; any name does without one. */
    public boolean matchesRegexPattern(@Nullable String deviceName) {
        if (namePattern == null || namePattern.isEmpty()) {
            return true;
        }
        return deviceName != null && Pattern.compile(namePattern).matcher(deviceName).find();
    }

    @Nullable
    public Map<String, Object> getSessionData(@NonNull String macAddress) {
        return sessionData.get(macAddress);
    }

    public void setSessionData(@NonNull String macAddress, @NonNull Map<String, Object> data) {
        sessionData.put(macAddress, data);
    }

    /** Ordered by ID. */
    @Override
    public int compareTo(BluetoothPeripheral other) {
        return Integer.compare(peripheralID, other.peripheralID);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothPeripheral && ((BluetoothPeripheral) o).peripheralID == peripheralID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(peripheralID);
    }

    @NonNull
    @Override
    public String toString() {
        return "BluetoothPeripheral(" + peripheralID + ", " + manufacturer + " " + model + ")";
    }
}
