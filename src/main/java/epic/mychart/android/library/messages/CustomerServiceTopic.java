/*
 * Holds a customer service topic's ID and title, filled either by parseXml from server XML or read
 * back from a Parcel. Reading and writing the Parcel use the same order, title then topic ID.
 * Equality compares only topic IDs, and toString returns the title, so converting a topic to a
 * string shows its title.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for customer service topics
 */
public class CustomerServiceTopic implements Parcelable, XmlParsable
{
   private String topicId;
   private String title;

   public void setTopicId(String topicId)
   {
      this.topicId = topicId;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public CustomerServiceTopic() {}

   @SuppressWarnings("CreatorCreatesNewInstance")
   public static final Creator<CustomerServiceTopic> CREATOR = new Creator<CustomerServiceTopic>()
   {
      @Override
      public CustomerServiceTopic createFromParcel(Parcel in)
      {
         return new CustomerServiceTopic(in);
      }

      @Override
      public CustomerServiceTopic[] newArray(int size)
      {
         return new CustomerServiceTopic[size];
      }
   };

   public CustomerServiceTopic(Parcel in)
   {
      // The title is read before the topic ID to match writeToParcel; reading them in the other
      // order would swap the two fields.
      title = in.readString();
      topicId = in.readString();
   }

   /**
    * Returns the topic ID
    *
    * @return The topic ID
    */
   public String getTopicId()
   {
      return topicId;
   }

   /**
    * Returns the title
    *
    * @return The title
    */
   public String getTitle()
   {
      return title;
   }

   @Override
   public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException
   {
      for ( int type = parser.next(); XmlUtils.shouldContinue(parser, type, endTag); type = parser.next() )
      {
         if ( type == XmlPullParser.START_TAG )
         {
            String name = XmlUtils.currentLocalName(parser);
            // Lowercasing first lets Title, TITLE and title all reach the same case; tags matching
            // neither case are skipped and leave the fields as they were.
            name = TextUtil.toLowerCaseUs(name);
            switch ( name )
            {
               case "title":
                  setTitle(parser.nextText());
                  break;
               case "topicid":
                  setTopicId(parser.nextText());
                  break;
            }
         }
      }
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (!(obj instanceof CustomerServiceTopic))
      {
         return false;
      }
      CustomerServiceTopic topic = (CustomerServiceTopic) obj;
      // Equality rests on the topic ID alone, so two topics with the same ID but different titles
      // compare equal.
      return topicId.equals(topic.getTopicId());
   }

   @Override
   public String toString()
   {
      // Returns null when no title tag was parsed and setTitle was never called.
      return getTitle();
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      // This order must match the Parcel constructor: title first, then topic ID.
      dest.writeString(title);
      dest.writeString(topicId);
   }
}
