/*
 * Holds the full detail of one test result on top of the header fields it inherits: text sections
 * (impression, narrative, result note, HTML narrative), flags, and lists of comments, components,
 * recipients, transcriptions, addenda, specimens and scans kept in BundleObjectContainers.
 * parseXml fills it from an XML element by lowercasing each child tag name and dispatching on it,
 * handing nested lists to XmlUtils.parseObject. writeToParcel and the Parcel constructor carry the
 * same fields in one fixed order, so the two must change together. The inline-education methods
 * pick their context, id and search term from whether the organization is external, and the
 * has*Text methods look for non-blank text in the addenda and transcription lists.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.XmlParsable;
import epic.mychart.android.library.customobjects.BundleObjectContainer;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.messages.MessageRecipient;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A representation of a test result.
 */
public class TestResultDetail extends TestResultHeader implements IParcelable, XmlParsable, IInlineEducationSource {

    //region Members
    private BundleObjectContainer comments = new BundleObjectContainer(0);
    /**
     * Each list field starts as an empty container, so the getters and the has*Text methods have
     * something to read before parseXml or the Parcel constructor replaces it.
     */
    private BundleObjectContainer components = new BundleObjectContainer(0);
    private boolean hasScans;
    private boolean isEcg;
    private boolean showFlag;
    private boolean hasRtfComponents;
    /**
     * Set from the HasEducationSource tag; it is read only in hasEducationSource, where it makes
     * an education source available for a result from a non-external organization even when the
     * provider does not support the context.
     */
    private boolean educationSourceFlag;
    private boolean shouldUseCustomReport;
    private boolean hasAccessToCommCenter;
    private String impression;
    private String narrative;
    private String htmlNarrativeImpression;
    private BundleObjectContainer recipients = new BundleObjectContainer(0);
    private String resultNote;
    private BundleObjectContainer transcriptions = new BundleObjectContainer(0);
    private BundleObjectContainer htmlTranscriptions = new BundleObjectContainer(0);
    private BundleObjectContainer addenda = new BundleObjectContainer(0);
    private BundleObjectContainer htmlAddenda = new BundleObjectContainer(0);
    private BundleObjectContainer specimens = new BundleObjectContainer(0);
    private String fdiid;
    private BundleObjectContainer scans = new BundleObjectContainer(0);
    private String encryptedOrderId;
    private String warningMessage;
    //endregion

    //region Accessors
    public ObjectContainer getAddenda() {
        return addenda;
    }
    public ObjectContainer getComments() {
        return comments;
    }
    public ObjectContainer getComponents() {
        return components;
    }
    public String getEncryptedOrderId() {
        return encryptedOrderId;
    }
    public ObjectContainer getSpecimens() {
        return specimens;
    }
    public String getFdiid() {
        return fdiid;
    }
    public ObjectContainer getHtmlAddenda() { return htmlAddenda; }
    public String getHtmlNarrativeImpression() {
        return htmlNarrativeImpression;
    }
    public ObjectContainer getHtmlTranscriptions() {
        return htmlTranscriptions;
    }
    public String getImpression() {
        return impression;
    }
    public String getNarrative() {
        return narrative;
    }
    public ObjectContainer getRecipients() {
        return recipients;
    }
    public String getResultNote() {
        return resultNote;
    }
    public ObjectContainer getScans() {
        return scans;
    }
    public String getWarningMessage() { return warningMessage; }
    //endregion

    /**
     * Determines if this test result has access to the communication center.
     *
     * @return True if the communication center is accessible, false otherwise.
     */
    public boolean hasAccessToCommCenter() {
        return hasAccessToCommCenter;
    }

    /**
     * Determines if this test result contains scan info.
     *
     * @return True if there are associated scans, false otherwise.
     */
    public boolean hasScans() {
        return hasScans;
    }

    /**
     * Determines if this test result is an ECG test.
     *
     * @return True if this is an ECG test, false otherwise.
     */
    public boolean isEcg() {
        return isEcg;
    }

    /**
     * Determines whether a custom report should be used for this test result.
     *
     * @return True if a custom report should be used, false otherwise.
     */
    public boolean shouldUseCustomReport() {
        return shouldUseCustomReport;
    }

    public TestResultDetail() {

    }

    /**
     * Parcel constructor for TestResultDetail
     * @param parcel
     */
    public TestResultDetail(Parcel parcel) {
        // Runs the no-arg constructor, which through the header's no-arg constructor starts with a
        // new empty OrganizationInfo. Of the header's fields, only hide-details and the three
        // preview strings are read back below; the rest keep the values that constructor leaves.
        this();

        // The length 8 must equal the length of the array written in writeToParcel, because
        // Parcel.readBooleanArray needs the array it fills to have the length that was written.
        boolean[] booleans = new boolean[8];

        // Each bundle is read with this class's class loader so the objects stored inside it can
        // be rebuilt when the container is made from it.
        this.comments = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        this.components = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));

        parcel.readBooleanArray(booleans); // booleans must be read in the same order they were saved in
        this.hasScans = booleans[0];
        this.isEcg = booleans[1];
        this.showFlag = booleans[2];
        this.hasRtfComponents = booleans[3];
        this.educationSourceFlag = booleans[4];
        this.shouldUseCustomReport = booleans[5];
        this.hasAccessToCommCenter = booleans[6];
        // Slot 7 holds the header's hide-details flag; it goes through the setter because that
        // field is private to the header.
        super.setHideDetails(booleans[7]);

        this.impression = parcel.readString();
        this.narrative = parcel.readString();
        this.htmlNarrativeImpression = parcel.readString();
        this.recipients = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        this.resultNote = parcel.readString();
        this.transcriptions = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        this.htmlTranscriptions = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        this.addenda = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        this.htmlAddenda = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        // The header's protected preview fields are read directly, between htmlAddenda and
        // specimens, which is the position writeToParcel writes them in.
        this.previewBody = parcel.readString();
        this.previewName = parcel.readString();
        this.previewProviderPhotoUrl = parcel.readString();
        this.specimens = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        this.fdiid = parcel.readString();
        this.scans = new BundleObjectContainer(parcel.readBundle(getClass().getClassLoader()));
        this.encryptedOrderId = parcel.readString();
        this.warningMessage = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel o, int i) {
        // The write order must mirror the Parcel constructor read for read: two bundles, the
        // eight-flag array, then the strings and bundles in the same sequence. Adding a field
        // means adding it at the same point in both.
        o.writeBundle(this.comments.toBundle());
        o.writeBundle(this.components.toBundle());

        boolean[] booleans = new boolean[8]; // size must match booleans size in parcel constructor
        booleans[0] = this.hasScans;
        booleans[1] = this.isEcg;
        booleans[2] = this.showFlag;
        booleans[3] = this.hasRtfComponents;
        booleans[4] = this.educationSourceFlag;
        booleans[5] = this.shouldUseCustomReport;
        booleans[6] = this.hasAccessToCommCenter;
        // Uses the header's getter, since its hide-details field is private; this fills the slot
        // read back as booleans[7].
        booleans[7] = super.isHideDetails();
        o.writeBooleanArray(booleans);

        o.writeString(this.impression);
        o.writeString(this.narrative);
        o.writeString(this.htmlNarrativeImpression);
        o.writeBundle(this.recipients.toBundle());
        o.writeString(this.resultNote);
        o.writeBundle(this.transcriptions.toBundle());
        o.writeBundle(this.htmlTranscriptions.toBundle());
        o.writeBundle(this.addenda.toBundle());
        o.writeBundle(this.htmlAddenda.toBundle());
        o.writeString(this.previewBody);
        o.writeString(this.previewName);
        o.writeString(this.previewProviderPhotoUrl);
        o.writeBundle(this.specimens.toBundle());
        o.writeString(this.fdiid);
        o.writeBundle(this.scans.toBundle());
        o.writeString(this.encryptedOrderId);
        o.writeString(this.warningMessage);
    }

    /**
     * The framework uses this creator to rebuild a TestResultDetail through the Parcel
     * constructor, and to make typed arrays of it.
     */
    public static final Parcelable.Creator<TestResultDetail> CREATOR = new Parcelable.Creator<TestResultDetail>() {
        @Override
        public TestResultDetail createFromParcel(Parcel parcel) {
            return new TestResultDetail(parcel);
        }

        @Override
        public TestResultDetail[] newArray(int i) {
            return new TestResultDetail[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws IOException, XmlPullParserException {
        // Starts just after the start tag named startTag and reads events until
        // XmlUtils.shouldContinue stops the loop. Each start tag's local name is lowercased with
        // TextUtil.toLowerCaseUs, so matching ignores case: for example <HasScans>true</HasScans>
        // becomes "hasscans" and sets hasScans to true. Tags with no case are not consumed, so the
        // loop still steps through their content event by event.
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, startTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = TextUtil.toLowerCaseUs(XmlUtils.currentLocalName(parser));
                switch (name) {
                    case "status":
                        setStatus(parser.nextText());
                        break;
                    case "isabnormal":
                        // Boolean.parseBoolean gives true only for the text "true" in any case;
                        // any other text, empty text included, gives false.
                        setAbnormal(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "isresulttimenull":
                        setResultTimeNull(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "orderedby":
                        setOrderedBy(parser.nextText());
                        break;
                    case "previewbody":
                        setPreviewBody(parser.nextText());
                        break;
                    case "previewname":
                        setPreviewName(parser.nextText());
                        break;
                    case "previewproviderphotourl":
                        setPreviewProviderPhotoUrl(parser.nextText());
                        break;
                    case "read":
                        setRead(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "resultdate":
                        setResultDate(DateUtil.parseIsoDate(parser.nextText()));
                        break;
                    case "organization":
                        // The organization is parsed into a new object and passed to the
                        // setOrganization override, which also pushes it to the comments parsed so
                        // far. A Comments element that comes after Organization replaces the list
                        // with comments that do not get it.
                        OrganizationInfo organization = new OrganizationInfo();
                        organization.parseXml(parser, "Organization");
                        setOrganization(organization);
                        break;
                    case "hidedetails":
                        // Sets the same header flag that the Parcel round trip carries in slot 7.
                        super.setHideDetails(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "dat":
                        setDat(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "objectid":
                        setObjectId(parser.nextText());
                        break;
                    case "showflag":
                        showFlag = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "comments":
                        // XmlUtils.parseObject is given the item tag, the enclosing tag and the
                        // item class; its result replaces the whole container, so a repeated
                        // Comments element keeps only the last one.
                        this.comments = XmlUtils.parseObject(parser, "Comment", "Comments", TestComment.class);
                        break;
                    case "components":
                        this.components = XmlUtils.parseObject(parser, "Component", "Components", TestComponent.class);
                        break;
                    case "haseducationsource":
                        educationSourceFlag = Boolean.parseBoolean(parser.nextText());
                    break;
                    case "hasscans":
                        this.hasScans = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "isecg":
                        this.isEcg = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "shouldusecustomreport":
                        this.shouldUseCustomReport = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "impression":
                        // Carriage returns are removed from the impression, narrative and result
                        // note, while the HTML narrative below is stored exactly as read.
                        this.impression = TextUtil.removeCarriageReturns(parser.nextText());
                        break;
                    case "narrative":
                        this.narrative = TextUtil.removeCarriageReturns(parser.nextText());
                        break;
                    case "htmlnarrativeimpression":
                        this.htmlNarrativeImpression = parser.nextText();
                        break;
                    case "hasrtfcomponents":
                        this.hasRtfComponents = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "recipients":
                        this.recipients = XmlUtils.parseObject(parser, "WPMessageRecipient", "Recipients", MessageRecipient.class);
                        break;
                    case "resultnote":
                        this.resultNote = TextUtil.removeCarriageReturns(parser.nextText());
                        break;
                    case "transcriptions":
                        this.transcriptions = XmlUtils.parseObject(parser, "Transcription", "Transcriptions", TestTranscription.class);
                        break;
                    case "htmltranscriptions":
                        // The HTML list uses the same item tag, Transcription, as the plain list;
                        // the two are told apart only by the enclosing tag passed here,
                        // HtmlTranscriptions versus Transcriptions. The addenda below work the
                        // same way.
                        this.htmlTranscriptions = XmlUtils.parseObject(parser, "Transcription", "HtmlTranscriptions", TestTranscription.class);
                        break;
                    case "addenda":
                        this.addenda = XmlUtils.parseObject(parser, "Addendum", "Addenda", TestResultAddenda.class);
                        break;
                    case "htmladdenda":
                        this.htmlAddenda = XmlUtils.parseObject(parser, "Addendum", "HtmlAddenda", TestResultAddenda.class);
                        break;
                    case "fdiid":
                        this.fdiid = parser.nextText();
                        break;
                    case "specimens":
                        this.specimens = XmlUtils.parseObject(parser, "Specimen", "Specimens", TestSpecimen.class);
                        break;
                    case "scans":
                        this.scans = XmlUtils.parseObject(parser, "Scan", "Scans", TestScan.class);
                        break;
                    case "encryptedorderid":
                        this.encryptedOrderId = parser.nextText();
                        break;
                    case "hasaccesstocommcenter":
                        this.hasAccessToCommCenter = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "warningmessage":
                        this.warningMessage = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Adds organizational info to all the subcomponents that need it
     * @param organization the organization info
     */
    @Override
    public void setOrganization(OrganizationInfo organization) {
        // Stores the organization in the header first, then copies it to every TestComment in the
        // comments list; the cast holds because parseXml fills that list with TestComment objects.
        super.setOrganization(organization);
        if (getComments() != null) {
            for (TestComment comment: (ArrayList<TestComment>)getComments().getObjectList()) {
                comment.setOrganization(organization);
            }
        }
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getInlineEducationContext() {
        // An external organization selects KEYWORD_LAB_RESULTS; a non-external or null
        // organization selects LAB_RESULTS. hasEducationSource asks the provider about the context
        // chosen here.
        if (getOrganization() != null && getOrganization().isExternal())
            return InlineEducationContextProvider.InlineEducationType.KEYWORD_LAB_RESULTS;
        else
            return InlineEducationContextProvider.InlineEducationType.LAB_RESULTS;
    }

    @Override
    public String getInlineEducationContextID() {
        // Returns an empty string instead of null when no object id was set.
        if (this.getObjectId() != null)
            return this.getObjectId();
        return "";
    }

    @Override
    public String getInlineEducationSearchTerm() {
        // Only an external result searches by its name; any other result returns an empty search
        // term and relies on the context id instead.
        if (getOrganization() != null && getOrganization().isExternal())
            return getName();
        else
            return "";
    }

    @Override
    public boolean hasEducationSource() {
        // A result with no organization never has an education source. An external one needs a
        // non-blank name, the search term above, and any other one needs a non-blank object id,
        // the context id.
        if (getOrganization() == null)
            return false;

        boolean isExternal = getOrganization().isExternal();

        if (isExternal && StringUtils.isNullOrWhiteSpace(getName()))
            return false;
        if (!isExternal && StringUtils.isNullOrWhiteSpace(getObjectId()))
            return false;

        // available if the provider supports this context, or for internal results flagged with an education source
        InlineEducationContextProvider educationContextProvider = InlineEducationContextProvider.getInlineEducationContextProviderInstance();
        // Example: a non-external result with object id "123" and educationSourceFlag true returns
        // true even if the provider rejects LAB_RESULTS; the same result from an external
        // organization with a non-blank name returns false in that case.
        return educationContextProvider.isContextAvailable(getInlineEducationContext()) || !isExternal && educationSourceFlag;
    }

    /**
     * Returns true if the test result has HTMLAddenda and the text is not empty
     *
     * @return
     */
    public boolean hasHtmlAddendaText() {
        // Returns true at the first HTML addendum whose text is not null or whitespace; a null or
        // empty container, or one whose texts are all blank, gives false.
        if (htmlAddenda != null && htmlAddenda.hasObjects()) {
            ArrayList<TestResultAddenda> listOfAddenda = (ArrayList<TestResultAddenda>) htmlAddenda.getObjectList();
            for (TestResultAddenda addenda: listOfAddenda) {
                String addendaStr = addenda.getText();
                if (!StringUtils.isNullOrWhiteSpace(addendaStr))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the test result has htmlTranscriptions and the text is not empty
     *
     * @return
     */
    public boolean hasHtmlTranscriptionText() {
        // Same scan as the addenda check, over the HTML transcriptions: true at the first one with
        // non-blank text, false for a null or empty container.
        if (htmlTranscriptions != null && htmlTranscriptions.hasObjects()) {
            ArrayList<TestTranscription> transcriptions = (ArrayList<TestTranscription>) htmlTranscriptions.getObjectList();
            for (TestTranscription transcription: transcriptions) {
                String transcriptionStr = transcription.getText();
                if (!StringUtils.isNullOrWhiteSpace(transcriptionStr))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the test result has Addenda and the text is not empty.
     *
     * @return
     */
    public boolean hasAddendaText() {
        // Checks the plain addenda, separately from the HTML ones: true at the first addendum with
        // text that is not null or whitespace.
        if (addenda != null && addenda.hasObjects()) {
            ArrayList<TestResultAddenda> listOfAddendas = (ArrayList<TestResultAddenda>) addenda.getObjectList();
            for (TestResultAddenda addenda: listOfAddendas) {
                String addendaStr = addenda.getText();
                if (!StringUtils.isNullOrWhiteSpace(addendaStr))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true if the test result has transcriptions and the string is not empty.
     *
     * @return
     */
    public boolean hasTranscriptionText() {
        // Checks the plain transcriptions: true at the first one with non-blank text, false when
        // the container is null, empty or holds only blank texts.
        if (transcriptions != null && transcriptions.hasObjects()) {
            ArrayList<TestTranscription> listOfTranscriptions = (ArrayList<TestTranscription>) transcriptions.getObjectList();
            for (TestTranscription transcription: listOfTranscriptions) {
                String transcriptionStr = transcription.getText();
                if (!StringUtils.isNullOrWhiteSpace(transcriptionStr))
                    return true;
            }
        }
        return false;
    }
}
