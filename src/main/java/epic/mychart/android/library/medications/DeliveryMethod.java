/*
 * Describes one way a refill can be delivered (pickup, mail or courier) and the payment method
 * categories it accepts. parseXml reads the type code and the payment method list from XML. For
 * parceling, the enum's constant name and the list are written, and the Parcel constructor turns
 * them back into the enum and a list of Category objects.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeliveryMethod implements IParcelable {
	/*
		DeliveryMethodType is parsed from a value of 1, 2, or 3; anything else gives null.
	 */
	public enum DeliveryMethodType{
		Pickup(1),
		Mail(2),
		Courier(3);
		
		/**
		 * Numeric code of the method; getEnum maps codes from their text form, while getID returns
		 * this stored number.
		 */
		private int id;
		DeliveryMethodType(int id){this.id = id;}
		
		/**
		 * Compares the exact text, so " 1" or "01" give null, and a null argument throws
		 * NullPointerException.
		 */
		public static DeliveryMethodType getEnum(String id){
			if(id.equals("1")){
				return DeliveryMethodType.Pickup;
			}
			if(id.equals("2")){
				return DeliveryMethodType.Mail;
			}
			if(id.equals("3")){
				return DeliveryMethodType.Courier;
			}
			
			return null;
		}
		
		public int getID(){return id;}
	}
	
	
    private ArrayList paymentMethods;
    private DeliveryMethodType deliveryMethodType;
    
	public DeliveryMethod() {	
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();
        while(XmlUtils.shouldContinue(xpp, event, endTag)) {
            // Every non-start event, including text and end tags of children, is skipped until the
            // end tag of this element.
            if(event != XmlPullParser.START_TAG) {
            	event = xpp.next();
                continue;
            }
            String nodeName = XmlUtils.currentLocalName(xpp).toLowerCase(Locale.US);
            if(nodeName.equals("type")){
                String prop = xpp.nextText();
                // An unknown type code leaves the delivery type null rather than failing the
                // parse.
                setDeliveryMethodType(DeliveryMethodType.getEnum(prop));
            }
            else if(nodeName.equals("paymentmethods")){
            	// Each WPObject element inside PaymentMethods is parsed as a Category, and the
            	// resulting list replaces the field as a whole.
            	ArrayList paymentMethods = XmlUtils.parseObject(xpp, "WPObject", "PaymentMethods", Category.class).getObjectList();
            	setPaymentMethods(paymentMethods);
            }
            
            event = xpp.next();
        }
    }
    
	public DeliveryMethod(DeliveryMethodType deliveryMethodType){
		this.deliveryMethodType = deliveryMethodType;
	}
	
	public void setDeliveryMethodType(DeliveryMethodType deliveryMethodType){
		this.deliveryMethodType = deliveryMethodType;
	}
	
	public void setPaymentMethods(ArrayList paymentMethods){
		this.paymentMethods = paymentMethods;
	}
	
	public ArrayList getPaymentMethods(){
		return paymentMethods;
	}
	
	public DeliveryMethodType getDeliveryMethodType(){
		return this.deliveryMethodType;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags){
		// A null type is written as an empty string; on reading, valueOf("") throws
		// IllegalArgumentException, which the Parcel constructor turns back into null.
		String deliveryMethodTypeName = this.deliveryMethodType == null? "" : this.deliveryMethodType.name();
		dest.writeString(deliveryMethodTypeName);
		dest.writeList(paymentMethods);
	}
	
	public DeliveryMethod(Parcel in){
		try {
			String deliveryTypeName = in.readString();
			// Reads the enum constant name written by writeToParcel, for example "Mail", not the
			// numeric code.
			this.deliveryMethodType = DeliveryMethodType.valueOf(deliveryTypeName);
		} catch(IllegalArgumentException e) {
			this.deliveryMethodType = null;
		}
		// A new list is created before reading, so the field is not null after unparceling; its
		// items are loaded with Category's class loader.
		this.paymentMethods = new ArrayList();
		in.readList(paymentMethods, Category.class.getClassLoader());
	}
	
    public static final Creator<DeliveryMethod>
            CREATOR =
            new Creator()
            {
            	@Override
            	public DeliveryMethod createFromParcel(Parcel in){
            		return new DeliveryMethod(in);
            	}
            	@Override
            	public DeliveryMethod[] newArray(int size){
            		return new DeliveryMethod[size];
            	}
            };

}
