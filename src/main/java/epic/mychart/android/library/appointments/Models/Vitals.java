/*
 * Holds one visit's vital signs as strings. They are filled either from an XML element by parseXml
 * or from a Parcel, and are written back out by writeToParcel. Every field starts as an empty
 * string, and empty means "not recorded": hasAnyValue and countFilledValues each test isEmpty on
 * six fields and leave temperatureSource out. parseXml maps each recognized child tag to its
 * setter, so parsing and the setters write the same fields. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Vitals implements IParcelable
{
    private String bloodPressure;
    private String height;
    private String pulse;
    private String respiration;
    private String temperature;
    private String temperatureSource;
    private String weight;

    /**
     * Empty strings rather than null let hasAnyValue and countFilledValues call isEmpty on a
     * freshly built object without a null check; the setters store whatever they are given, so
     * those two methods expect non-null values.
     */
    public Vitals()
    {
        bloodPressure = "";
        height = "";
        pulse = "";
        respiration = "";
        temperature = "";
        temperatureSource = "";
        weight = "";
    }

    public void setBloodPressure(String value)
    {
        bloodPressure = value;
    }

    public String getBloodPressure()
    {
        return bloodPressure;
    }

    public void setHeight(String value)
    {
        height = value;
    }

    public String getHeight()
    {
        return height;
    }

    public void setPulse(String value)
    {
        pulse = value;
    }

    public String getPulse()
    {
        return pulse;
    }

    public void setRespiration(String value)
    {
        respiration = value;
    }

    public String getRespiration()
    {
        return respiration;
    }

    public void setTemperature(String value)
    {
        temperature = value;
    }

    public String getTemperature()
    {
        return temperature;
    }

    public void setTemperatureSource(String value)
    {
        temperatureSource = value;
    }

    public void setWeight(String value)
    {
        weight = value;
    }

    public String getWeight()
    {
        return weight;
    }

    /**
     * Get whether or not this vitals object has any data.
     *
     * @return true if data is present, false otherwise.
     */
    public boolean hasAnyValue()
    {
        // True when at least one of the six measured fields is non-empty; a Vitals with only
        // temperatureSource set returns false.
        return !(bloodPressure.isEmpty() && height.isEmpty() && pulse.isEmpty() && respiration.isEmpty() && temperature.isEmpty() && weight.isEmpty());
    }

    /**
     * Get the number of non-empty values
     *
     * @return number of non-empty values, not counting the temperature source.
     */
    public int countFilledValues()
    {
        // Each non-empty measured field adds one, so the result runs from 0 to 6; for example
        // bloodPressure "120/80" and weight "150" with the rest empty gives 2.
        int count = 0;
        if (!bloodPressure.isEmpty())
        {
            count++;
        }
        if (!height.isEmpty())
        {
            count++;
        }
        if (!pulse.isEmpty())
        {
            count++;
        }
        if (!respiration.isEmpty())
        {
            count++;
        }
        if (!temperature.isEmpty())
        {
            count++;
        }
        if (!weight.isEmpty())
        {
            count++;
        }
        return count;
    }

    @Override
    public void parseXml(XmlPullParser xp, String containingTag) throws IOException, XmlPullParserException
    {
        String name;
        // Advances past the current event before looping, so the parser is expected to sit on the
        // containing element's start tag when this is called.
        int eventType = xp.next();
        while (XmlUtils.shouldContinue(xp, eventType, containingTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                name = XmlUtils.currentLocalName(xp);
                // Tag names match ignoring case, and respiration is read from a tag named "Resp";
                // unrecognized tags are skipped, and a repeated tag overwrites the earlier value.
                if (name.equalsIgnoreCase("BloodPressure"))
                {
                    setBloodPressure(xp.nextText());
                }
                else if (name.equalsIgnoreCase("Height"))
                {
                    setHeight(xp.nextText());
                }
                else if (name.equalsIgnoreCase("Pulse"))
                {
                    setPulse(xp.nextText());
                }
                else if (name.equalsIgnoreCase("Resp"))
                {
                    setRespiration(xp.nextText());
                }
                else if (name.equalsIgnoreCase("Temperature"))
                {
                    setTemperature(xp.nextText());
                }
                else if (name.equalsIgnoreCase("TemperatureSource"))
                {
                    setTemperatureSource(xp.nextText());
                }
                else if (name.equalsIgnoreCase("Weight"))
                {
                    setWeight(xp.nextText());
                }
            }
            eventType = xp.next();
        }
    }

    public Vitals(Parcel in)
    {
        // Reads the strings in exactly the order writeToParcel writes them; reordering either side
        // shifts every value into the wrong field.
        bloodPressure = in.readString();
        height = in.readString();
        pulse = in.readString();
        respiration = in.readString();
        temperature = in.readString();
        temperatureSource = in.readString();
        weight = in.readString();
    }

    public static final Parcelable.Creator<Vitals> CREATOR = new Parcelable.Creator<Vitals>()
    {
        @Override
        public Vitals createFromParcel(Parcel in)
        {
            return new Vitals(in);
        }

        @Override
        public Vitals[] newArray(int size)
        {
            return new Vitals[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This order must match the Parcel constructor: blood pressure, height, pulse,
        // respiration, temperature, temperature source, weight.
        out.writeString(bloodPressure);
        out.writeString(height);
        out.writeString(pulse);
        out.writeString(respiration);
        out.writeString(temperature);
        out.writeString(temperatureSource);
        out.writeString(weight);
    }
}
