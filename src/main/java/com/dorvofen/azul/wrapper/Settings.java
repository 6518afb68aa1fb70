package com.dorvofen.azul.wrapper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

/**
 * Container class for settings for location services
 */

public class Settings {

    /** Time between algorithm computations */
    public float ALGORITHM_INTERVAL = 0.5f;
    /** The value, in degrees, added or subtracted from the heading to calculate a straight */
    public double DEGREE_OF_TOLERANCE_STRAIGHT = 85;
    /** The value, in degrees, added or subtracted from the heading to calculate a turn */
    public double DEGREE_OF_TOLERANCE_TURN = 50;
    /** The maximum number of previous compass values to take into account when guessing current heading */
    public int COMPASS_VALUE_MAX_WEIGHT = 7;
    /** The maximum difference between current and previous compass values to consider */
    public float COMPASS_SENSITIVITY = 30;

    /** The number of samples from the accel/gyro used in order to compute walking or stationary */
    public int MARKOV_NUM_READINGS = 50;
    /** The time interval between readings taken from the accel/gyro */
    public double MARKOV_READING_INTERVAL = 0.1;
    /** The minimum heading error necessary to transition from stationary to walking */
    public double MARKOV_WALK_THRESHOLD_MIN = 0.0002;
    /** The maximum heading error necessary to transition from walking and remain walking */
    public double MARKOV_WALK_THRESHOLD_MAX = 0.01;
    /** The number of samples to take into account if speed changes */
    public int MARKOV_MAX_QUEUE_SIZE = 50;
    /** The first value in the linear equation used to calculate computed speed from the heading error */
    public double MARKOV_COMPUTED_SPEED_LINEAR_VALUE_1 = 148.4;
    /** The second value in the linear equation used to calculate computed speed from the heading error */
    public double MARKOV_COMPUTED_SPEED_LINEAR_VALUE_2 = 0.65;

    /** The frequency at which gyroscope samples should be taken */
    public float GYRO_INTERVAL = 0.1f;
    /** The maximum number of samples to take into account */
    public int GYRO_QUEUE_MAX_SIZE = 20;
    /** The duration for which continual turning at a rate above a specified threshold will cause a computed turn */
    public float GYRO_SIGNIFICANT_EVENT_WINDOW_DURATION = 1.5f;

    /** The percentage value of the toleranceAngle+angleToEdge that counts as being on an edge */
    public double EDGE_THRESHOLD = 5;
    /** The number of times an initially guessed edge is denied before trying another */
    public int EDGE_MAX_STRIKES = 3;
    /** The distance needed to be travelled before a turn can be calculated */
    public double EDGE_BEFORE_TURN = 5;

    /** The number of times as being at a dead end before marking the edge as an invalid guess  */
    public int EDGE_HITTING_DEADEND_MAX_COUNT = 3;

    /** The number of times that an edge can be excluded due to an unhelpful route line detour before highlighting full route */
    public int HIGHLIGHT_ROUTE_BYPASS_THRESHOLD = 5;

    /** Inclusion angle for nearby edges while the user is walking straight */
    public double NEIGHBORING_EDGE_INCLUSION_THRESHOLD_STRAIGHT = 2;
    /** Inclusion angle for nearby edges while the user is making a turn */
    public double NEIGHBORING_EDGE_INCLUSION_THRESHOLD_TURN = 4.5;

    /** The duration for which a vble/mist beacon should be retained while stationary */
    public double BEACON_HISTORY_MAXAGE_STATIONARY = 15.0;
    /** The duration for which a vble/mist beacon should be retained while walking */
    public double BEACON_HISTORY_MAXAGE_MOVING = 4.0;
    /** The minimum number of beacon samples needed for valid location calculation while walking */
    public int BEACON_MINSAMPLES_TO_CALCULATE_WALKING = 2;
    /** The minimum number of beacon samples needed for valid location calculation while stationary */
    public int BEACON_MINSAMPLES_TO_CALCULATE_STATIONARY = 3;
    /** The amount of time that it takes to lose all of the Top for a Vble beacon */
    public double BEACON_BLACKOUT_DURATION_LOST_TOP = 7.0;
    /** The minimal time delay with zero speed before declaring stationary */
    public double BEACON_MINIMAL_STATIONARY_TIME = 3.0;
    /** The number of sufficiently strong samples needed to enter the floor */
    public int BEACON_MIN_TO_ENTER_FLOOR = 2;
    /** The number of sufficiently strong samples needed to remain on the floor once entered */
    public int BEACON_MIN_TO_STAY_ON_FLOOR = 2;
    /** The delay before dynamically switching floors/buildings */
    public double BEACON_FLOORCHANGE_DELAY = 10.0;
    /** The duration for which a vble/mist beacon portal should be retained while stationary */
    public double BEACON_HISTORY_MAXAGE_PORTAL = 3.0;

    /** The maximum distance an edge can be from your last know live location while walking, used to prevent jumps when view is frozen */
    public double MAX_DISTANCE_WHILE_WALKING = 15;
    /** The maximum distance an edge can be from your last know live location while stationary, used to prevent jumps when view is frozen */
    public double MAX_DISTANCE_WHILE_STATIONARY = 1;
    /** The maximum distance the Top can be from your closest best Edge guess, used to prevent jumping to Tops too far away while frozen */
    public double MAX_DISTANCE_TO_TOP_GUESS = 13;

    /** Hidden setting for bluetooth signal strength calculations */
    public int BEACON_MINSAMPLES_TO_CALCULATE;
    /** Hidden setting for vble/mist dot size */
    public float bluetoothValHigh = 0;
    /** Hidden setting for vble/mist dot size */
    public float bluetoothValMidHigh = 0;
    /** Hidden setting for vble/mist dot size */
    public float bluetoothValMidLow = 0;
    /** Hidden setting for vble/mist dot size */
    public float bluetoothValLow = 0;
    /** Hidden setting for vble/mist dot size */
    public float bluetoothValBoost = 0;
    /** Scaling information needed by the accelerometer to interact
     * with accelerometers that return values in G's instead of m/s^2 */
    public float accelerometerScaleFactorX = 0;
    /** Accelerometer scale factor for the y axis */
    public float accelerometerScaleFactorY = 0;
    /** Accelerometer scale factor for the z axis */
    public float accelerometerScaleFactorZ = 0;
    /** Default normalization applied to accelerometer readings */
    public float normalizedCoefficient = 9.8f;

    /** Configuration setting for which beacon provider is active */
    public ConfigTrey CONFIG_TREY = null;
    /** Configuration setting for various GPS options */
    public ConfigGPS CONFIG_GPS = null;
    /** Configuration setting for which prism provider is active */
    public ConfigPrism CONFIG_PRISM = null;
    /** Configuration setting for the Accuware floor service provider */
    public ConfigAccuware CONFIG_ACCUWARE = null;
    /** Configuration setting for various BLE options */
    public ConfigBLE CONFIG_BLE = null;
    /** Configuration setting for Vble or Mist */
    public ConfigVble CONFIG_VBLE;
    /** Configuration setting for CMX options */
    public ConfigCMX CONFIG_CMX;
    /** Configuration setting for various ELM options */
    public ConfigELM CONFIG_ELM = null;
    /** Configuration setting for audit logging */
    public ConfigAudit CONFIG_AUDIT = null;
    /** Configuration setting for a beacon solution in google indoorlocation maps */
    public ConfigGuidePlan CONFIG_GUIDE_PLAN = null;
    /** Configuration setting for a beacon solution in Senion */
    public ConfigSly CONFIG_SLY;

    /** Type of the device */
    @SuppressFBWarnings("UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD")
    public String DEVICE_TYPE;

    //List of beacon families to include in calculations
    public ArrayList<BeaconFamily> BEACON_FAMILIES = new ArrayList<BeaconFamily>();

    /**
     * Obtain an array list of the active providers for a given project
     * configuration.
     * @return Array containing the active providers
     */
    public ArrayList<String> getActiveProviders()
    {
        // Always returns a new list, never null. If no provider config is set, the list is empty.
        ArrayList<String> activeProviders = new ArrayList<String>();

        //Senion
        if(CONFIG_SLY != null)
        {
            activeProviders.add("Senion");
        }
        //Beacon Point, Mist or Vble
        if(CONFIG_VBLE != null)
        {
            // Exactly one of the three names is added per VBLE config. Any type other than 0 or 1,
            // including negative values, is reported as Vble.
            switch(CONFIG_VBLE.type)
            {
                case 0:
                    activeProviders.add("Beacon Point");
                    break;
                case 1:
                    activeProviders.add("Mist");
                    break;
                default:
                    activeProviders.add("Vble");
            }
        }
        //CMX
        if(CONFIG_CMX != null)
        {
            // Only CMX, Prism, GPS, Senion and the VBLE family count as providers here. BLE, ELM,
            // audit, guide plan, Accuware and Trey configs never add an entry, even when set.
            activeProviders.add("CMX");
        }
        //Prism
        if(CONFIG_PRISM != null)
        {
            activeProviders.add("Prism");
        }
        //GPS
        if(CONFIG_GPS != null)
        {
            activeProviders.add("GPS");
        }
        return activeProviders;
    }

    /**
     * Show the accelerometer scale factors for debug
     * @return String representation of the scale factors
     */
    public String printAccelerometerScaleFactors()
    {
        // Entries are joined with "\n" and have no trailing newline, so callers can append this to
        // a log line without a blank line after it.
        String str = "";

        str += "accelerometerScaleFactorX = " + accelerometerScaleFactorX;
        str += "\naccelerometerScaleFactorY = " + accelerometerScaleFactorY;
        str += "\naccelerometerScaleFactorZ = " + accelerometerScaleFactorZ;
        // The 9.8f default is printed alongside the per-axis factors. The factors are meant to be
        // read together with this normalization value.
        str += "\nnormalizedCoefficient = " + normalizedCoefficient;
        return str;
    }

    /**
     * To string method for logging the configuration settings
     * @return String representation of all settings
     */
    @Override
    public String toString() {
        StringBuilder strBdr = new StringBuilder();

        // Every value goes on its own line after an opening "[" so the dump stays readable in
        // line-based logs.
        String lineBreak = "\n";
        strBdr.append("[");
        // This output lists only the fields named below. A field added to the class does not
        // appear here until a line for it is added.
        strBdr.append(lineBreak + "ALGORITHM_INTERVAL = " + ALGORITHM_INTERVAL);
        strBdr.append(lineBreak + "DEGREE_OF_TOLERANCE_STRAIGHT = " + DEGREE_OF_TOLERANCE_STRAIGHT);
        strBdr.append(lineBreak + "DEGREE_OF_TOLERANCE_TURN = " + DEGREE_OF_TOLERANCE_TURN);
        strBdr.append(lineBreak + "COMPASS_VALUE_MAX_WEIGHT = " + COMPASS_VALUE_MAX_WEIGHT);
        strBdr.append(lineBreak + "MARKOV_NUM_READINGS = " + MARKOV_NUM_READINGS);
        strBdr.append(lineBreak + "MARKOV_READING_INTERVAL = " + MARKOV_READING_INTERVAL);
        strBdr.append(lineBreak + "MARKOV_WALK_THRESHOLD_MIN = " + MARKOV_WALK_THRESHOLD_MIN);
        strBdr.append(lineBreak + "MARKOV_WALK_THRESHOLD_MAX = " + MARKOV_WALK_THRESHOLD_MAX);
        strBdr.append(lineBreak + "MARKOV_MAX_QUEUE_SIZE = " + MARKOV_MAX_QUEUE_SIZE);
        strBdr.append(lineBreak + "GYRO_INTERVAL = " + GYRO_INTERVAL);
        strBdr.append(lineBreak + "GYRO_QUEUE_MAX_SIZE = " + GYRO_QUEUE_MAX_SIZE);
        strBdr.append(lineBreak + "GYRO_SIGNIFICANT_EVENT_WINDOW_DURATION = " + GYRO_SIGNIFICANT_EVENT_WINDOW_DURATION);
        strBdr.append(lineBreak + "EDGE_THRESHOLD = " + EDGE_THRESHOLD);
        strBdr.append(lineBreak + "EDGE_MAX_STRIKES = " + EDGE_MAX_STRIKES);
        strBdr.append(lineBreak + "EDGE_BEFORE_TURN = " + EDGE_BEFORE_TURN);
        strBdr.append(lineBreak + "HIGHLIGHT_ROUTE_BYPASS_THRESHOLD = " + HIGHLIGHT_ROUTE_BYPASS_THRESHOLD);
        strBdr.append(lineBreak + "NEIGHBORING_EDGE_INCLUSION_THRESHOLD_STRAIGHT = " + NEIGHBORING_EDGE_INCLUSION_THRESHOLD_STRAIGHT);
        strBdr.append(lineBreak + "NEIGHBORING_EDGE_INCLUSION_THRESHOLD_TURN = " + NEIGHBORING_EDGE_INCLUSION_THRESHOLD_TURN);
        strBdr.append(lineBreak + "BEACON_HISTORY_MAXAGE_STATIONARY = " + BEACON_HISTORY_MAXAGE_STATIONARY);
        strBdr.append(lineBreak + "BEACON_HISTORY_MAXAGE_MOVING = " + BEACON_HISTORY_MAXAGE_MOVING);
        strBdr.append(lineBreak + "BEACON_MINSAMPLES_TO_CALCULATE_WALKING = " + BEACON_MINSAMPLES_TO_CALCULATE_WALKING);
        strBdr.append(lineBreak + "BEACON_MINSAMPLES_TO_CALCULATE_STATIONARY = " + BEACON_MINSAMPLES_TO_CALCULATE_STATIONARY);
        strBdr.append(lineBreak + "BEACON_BLACKOUT_DURATION_LOST_TOP = " + BEACON_BLACKOUT_DURATION_LOST_TOP);
        strBdr.append(lineBreak + "BEACON_MIN_TO_ENTER_FLOOR = " + BEACON_MIN_TO_ENTER_FLOOR);
        strBdr.append(lineBreak + "BEACON_MIN_TO_STAY_ON_FLOOR = " + BEACON_MIN_TO_STAY_ON_FLOOR);
        strBdr.append(lineBreak + "BEACON_FLOORCHANGE_DELAY = " + BEACON_FLOORCHANGE_DELAY);
        strBdr.append(lineBreak + "BEACON_HISTORY_MAXAGE_PORTAL = " + BEACON_HISTORY_MAXAGE_PORTAL);
        strBdr.append(lineBreak + "BEACON_MINIMAL_STATIONARY_TIME = " + BEACON_MINIMAL_STATIONARY_TIME);
        strBdr.append(lineBreak + "MAX_DISTANCE_WHILE_WALKING = " + MAX_DISTANCE_WHILE_WALKING);
        strBdr.append(lineBreak + "MAX_DISTANCE_WHILE_STATIONARY = " + MAX_DISTANCE_WHILE_STATIONARY);
        strBdr.append(lineBreak + "MAX_DISTANCE_TO_TOP_GUESS = " + MAX_DISTANCE_TO_TOP_GUESS);
        strBdr.append(lineBreak + "BEACON_MINSAMPLES_TO_CALCULATE = " + BEACON_MINSAMPLES_TO_CALCULATE);
        strBdr.append(lineBreak + "bluetoothValHigh = " + bluetoothValHigh);
        strBdr.append(lineBreak + "bluetoothValMidHigh = " + bluetoothValMidHigh);
        strBdr.append(lineBreak + "bluetoothValMidLow = " + bluetoothValMidLow);
        strBdr.append(lineBreak + "bluetoothValLow = " + bluetoothValLow);
        strBdr.append(lineBreak + "bluetoothValBoost = " + bluetoothValBoost);
        strBdr.append(lineBreak + "accelerometerScaleFactorX = " + accelerometerScaleFactorX);
        strBdr.append(lineBreak + "accelerometerScaleFactorY = " + accelerometerScaleFactorY);
        strBdr.append(lineBreak + "accelerometerScaleFactorZ = " + accelerometerScaleFactorZ);
        strBdr.append(lineBreak + "normalizedCoefficient = " + normalizedCoefficient);

        // Each config block starts after a blank line (two line breaks) to separate it from the
        // flat values above. A null config still writes a placeholder, so every section is always
        // present in the log.
        if(CONFIG_BLE != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_BLE.toString());
        }
        else
        {
            strBdr.append(lineBreak + lineBreak + "CONFIG_BLE = null");
        }

        if(CONFIG_VBLE != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_VBLE.toString());
        }
        else
        {
            strBdr.append(lineBreak + lineBreak + "CONFIG_VBLE = null");
        }

        if(CONFIG_CMX != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_CMX.toString());
        }
        else
        {
            strBdr.append(lineBreak + lineBreak + "CONFIG_CMX = null");
        }

        if(CONFIG_PRISM != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_PRISM.toString());
        }
        else
        {
            strBdr.append(lineBreak + lineBreak + "CONFIG_PRISM = null");
        }

        if(CONFIG_AUDIT != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_AUDIT.toString());
        }
        else
        {
            strBdr.append(lineBreak + lineBreak + "CONFIG_AUDIT = null");
        }

        if(CONFIG_ELM != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_ELM.toString());
        }
        else
        {
            strBdr.append(lineBreak + lineBreak + "CONFIG_ELM = null");
        }

        if(CONFIG_SLY != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_SLY.toString());
        }
        else
        {
            // The placeholder for the CONFIG_SLY field is labelled CONFIG_SENION. Searches of the
            // log for the absent Senion block must use that label.
            strBdr.append(lineBreak + lineBreak + "CONFIG_SENION = null");
        }

        if(CONFIG_GUIDE_PLAN != null)
        {
            strBdr.append(lineBreak + lineBreak + CONFIG_GUIDE_PLAN.toString());
        }
        else
        {
            strBdr.append(lineBreak + lineBreak + "CONFIG_GUIDE_PLAN = null");
        }

        // The closing bracket sits on its own line, matching the opening bracket written before
        // the first value.
        strBdr.append(lineBreak + "]");
        return strBdr.toString();
    }
}
