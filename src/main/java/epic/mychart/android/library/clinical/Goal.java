/*
 * Models a health goal, filled from XML by parseXml or from a Parcel, with its readings, notes,
 * type and compliance codes, and an optional TitleInfo. Numeric codes become GoalType and
 * ComplianceType constants, and unknown codes fall back to GENERAL and CUSTOM rather than null.
 * writeToParcel and the Parcel constructor share one field order, so a change to either must be
 * made to both. getDescription builds a localized text from the TitleInfo pattern and targets, and
 * falls back to the raw title.
 */
package epic.mychart.android.library.clinical;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Goal implements IParcelable
{
    /**
     * Maps the numeric goal-type codes 1 to 8 to constants, and each constant supplies its own
     * localized display name.
     */
    public enum GoalType
    {
        DIET(1)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_diet);
            }
        },
        EXERCISE(2)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_type_exercise);
            }
        },
        WEIGHT(3)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_type_weight);
            }
        },
        BLOOD_PRESSURE(4)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_type_bloodpressure);
            }
        },
        RESULT_COMPONENT(5)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_type_resultcomponent);
            }
        },
        PATIENT_STATED(6)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_type_patientstated);
            }
        },
        CONTINGENCY(7)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_type_contingency);
            }
        },
        GENERAL(8)
        {
            @Override
            public String getName(Context context)
            {
                return context.getString(R.string.wp_goal_type_general);
            }
        };

        public int _value;

        public int getValue()
        {
            return _value;
        }

        /**
         * Scans values() for a matching code, so an unknown code such as 42 yields GENERAL instead
         * of null, and callers never need a null check.
         */
        public static GoalType toGoalType(int value)
        {
            for (GoalType type : values())
            {
                if (type.getValue() == value)
                {
                    return type;
                }
            }
            return GENERAL;
        }

        GoalType(int value)
        {
            _value = value;
        }

        /**
         * Each constant returns its own string resource; getDescription uses this when the
         * TitleInfo has no item text.
         */
        public abstract String getName(Context context);
    }

    /**
     * The codes are not contiguous: 1, 2 and 3, then 99 for CUSTOM.
     */
    public enum ComplianceType
    {
        NUMERIC(1),
        TRACK(2),
        IMPROVE(3),
        CUSTOM(99);

        public int _value;

        ComplianceType(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * An unmatched code, for example 4, maps to CUSTOM, which is also the field default in
         * Goal.
         */
        public static ComplianceType toComplianceType(int value)
        {
            for (ComplianceType type : values())
            {
                if (type.getValue() == value)
                {
                    return type;
                }
            }
            return CUSTOM;
        }
    }

    /**
     * Delegates to the Parcel constructor, which reads fields in the order writeToParcel wrote
     * them.
     */
    public static final Parcelable.Creator<Goal> CREATOR = new Parcelable.Creator<Goal>()
    {
        @Override
        public Goal createFromParcel(Parcel source)
        {
            return new Goal(source);
        }

        @Override
        public Goal[] newArray(int size)
        {
            return new Goal[size];
        }
    };

    /**
     * The defaults apply whenever XML omits an element: the empty id and title, GENERAL, CUSTOM
     * and empty lists.
     */
    public String goalId = "";
    public GoalType goalType = GoalType.GENERAL;
    public List<Reading> readings = new ArrayList<>();
    public String title = "";
    public ComplianceType complianceType = ComplianceType.CUSTOM;
    public List<String> notes = new ArrayList<>();
    /**
     * Stays null when no TitleInfo element was parsed, and getDescription checks for that.
     */
    public TitleInfo titleInfo;

    public Goal()
    {
    }

    /**
     * Handles parsing the Goal's XML data
     *
     * @param parser The incoming XmlPullParser
     * @param elementName The XML element that denotes a Goal's beginning
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException
    {
        // Moves past the goal's start tag; the loop then handles child events while
        // XmlUtils.shouldContinue allows for elementName.
        int event = parser.next();
        String curTag;

        while (XmlUtils.shouldContinue(parser, event, elementName))
        {
            if (event == XmlPullParser.START_TAG)
            {
                curTag = XmlUtils.currentLocalName(parser);
                // Lower-casing makes tag matching case-insensitive, so "GoalId" and "goalid" both
                // match, and tags not listed are skipped.
                switch (TextUtil.toLowerCaseUs(curTag))
                {
                    case "goalid":
                        goalId = parser.nextText();
                        break;
                    case "goaltype":
                        // Trimmed text that is empty keeps the current type; non-numeric text
                        // makes Integer.valueOf throw NumberFormatException, which leaves
                        // parseXml.
                        String goalStr = parser.nextText().trim();
                        if (!TextUtil.isEmpty(goalStr))
                        {
                            goalType = GoalType.toGoalType(Integer.valueOf(goalStr));
                        }
                        break;
                    case "readings":
                        // Clearing first means a second Readings element replaces the earlier
                        // readings instead of appending to them.
                        readings.clear();
                        readings.addAll(XmlUtils.parseList(parser, "Reading", "Readings", Reading.class).getItems());
                        break;
                    case "title":
                        title = parser.nextText();
                        break;
                    case "titleinfo":
                        // The TitleInfo is parsed in full before it is assigned, so if parsing
                        // throws, the previous titleInfo is kept.
                        TitleInfo newTitleInfo = new TitleInfo();
                        newTitleInfo.parseXml(parser, "TitleInfo");
                        titleInfo = newTitleInfo;
                        break;
                    case "compliancetype":
                        // Works like the goal type: empty text keeps CUSTOM, and a numeric code is
                        // mapped through toComplianceType.
                        String complianceStr = parser.nextText().trim();
                        if (!TextUtil.isEmpty(complianceStr))
                        {
                            complianceType = ComplianceType.toComplianceType(Integer.valueOf(complianceStr));
                        }
                        break;
                    case "notes":
                        // Earlier notes are dropped and replaced by the strings
                        // XmlUtils.collectStrings gathers for the Notes element.
                        notes.clear();
                        XmlUtils.collectStrings(parser, event, notes, "Notes");
                        break;
                }
            }
            // Every event is advanced here, including end tags and text, until shouldContinue
            // stops the loop.
            event = parser.next();
        }
    }

    public GoalType getGoalType()
    {
        return goalType;
    }

    public List<Reading> getReadings()
    {
        // Returns the live list, so changes made by a caller change this goal.
        return readings;
    }

    public String getTitle()
    {
        return title;
    }

    public TitleInfo getTitleInfo()
    {
        return titleInfo;
    }

    public ComplianceType getComplianceType()
    {
        return complianceType;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Converts the object into a parcel.
     * @param dest The parcel being used.
     * @param flags Any additional flags required to create the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match the Parcel constructor: id, type code, readings, title, titleInfo,
        // compliance code, notes.
        dest.writeString(goalId);
        // Enums travel as their int codes and are read back through toGoalType, so an unknown code
        // becomes GENERAL.
        dest.writeInt(goalType.getValue());
        dest.writeList(readings);
        dest.writeString(title);
        // titleInfo may be null; writeParcelable records the null, and readParcelable then returns
        // null.
        dest.writeParcelable(titleInfo, flags);
        dest.writeInt(complianceType.getValue());
        dest.writeStringList(notes);
    }

    /**
     * Creates a Goal from a parcel.
     */
    public Goal(Parcel parcel)
    {
        goalId = parcel.readString();
        goalType = GoalType.toGoalType(parcel.readInt());
        // readList fills the list created by the field initializer, which runs before this
        // constructor body, so readings is never null here.
        parcel.readList(readings, Reading.class.getClassLoader());
        title = parcel.readString();
        titleInfo = parcel.readParcelable(TitleInfo.class.getClassLoader());
        complianceType = ComplianceType.toComplianceType(parcel.readInt());
        // notes is likewise already an empty list when readStringList fills it.
        parcel.readStringList(notes);
    }

    /** Returns this Goal's description, which is a string representation of its TitleInfo. */
    public String getDescription(Context context)
    {
        String goalTypeStr;
        // Falls back to the raw title when titleInfo is null, which happens when the XML had no
        // TitleInfo element.
        if (getTitleInfo() == null)
        {
            return getTitle();
        }
        // When the item is empty, the goal type's localized name is used instead, for example the
        // WEIGHT string.
        if (TextUtil.isEmpty(getTitleInfo().getItem()))
        {
            goalTypeStr = getGoalType().getName(context);
        }
        else
        {
            goalTypeStr = getTitleInfo().getItem();
        }

        // Patterns with a single lower bound (eq, neq, gt, gte) pass target1, and lt and lte pass
        // target2. The ranges pass both, so "gtlt" with targets 120 and 140 fills wp_goal_gtlt
        // with the type name, 120 and 140.
        switch (getTitleInfo().getPattern())
        {
            case "eq":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_eq, goalTypeStr, getTitleInfo().getTarget1());

            case "neq":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_neq, goalTypeStr, getTitleInfo().getTarget1());

            case "lt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_lt, goalTypeStr, getTitleInfo().getTarget2());

            case "gt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gt, goalTypeStr, getTitleInfo().getTarget1());

            case "lte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_lte, goalTypeStr, getTitleInfo().getTarget2());

            case "gte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gte, goalTypeStr, getTitleInfo().getTarget1());

            case "gtlt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtlt, goalTypeStr, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());

            case "gtlte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtlte, goalTypeStr, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());

            case "gtelt":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtelt, goalTypeStr, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());

            case "gtelte":
                return StringUtils.getBidiStringFromResources(context, R.string.wp_goal_gtelte, goalTypeStr, getTitleInfo().getTarget1(), getTitleInfo().getTarget2());
        }

        // A pattern not matched above falls back to the plain title.
        return getTitle();
    }
}
