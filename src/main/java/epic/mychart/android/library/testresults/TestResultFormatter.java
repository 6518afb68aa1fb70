/*
 * Turns a parsed test result into display pieces: styled spans for a component's name, units and
 * value, a screen-reader sentence per component, joined specimen lines, and the ordered list of
 * DetailSection objects that make up the detail screen. buildDetailSections creates each candidate
 * section and keeps only those whose isVisible() is true, through addSectionIfVisible. It also
 * counts the kept content sections, so the no-information section can decide whether to show. The
 * other methods are stateless helpers that pick a string resource or style from the fields
 * present, using the Context only for resources.
 */
package epic.mychart.android.library.testresults;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.detailsections.ActionSection;
import epic.mychart.android.library.testresults.detailsections.AddendaSection;
import epic.mychart.android.library.testresults.detailsections.CommentsSection;
import epic.mychart.android.library.testresults.detailsections.ComponentsSection;
import epic.mychart.android.library.testresults.detailsections.DetailSection;
import epic.mychart.android.library.testresults.detailsections.HtmlNarrativeSection;
import epic.mychart.android.library.testresults.detailsections.ImpressionSection;
import epic.mychart.android.library.testresults.detailsections.MoreDataSection;
import epic.mychart.android.library.testresults.detailsections.NarrativeSection;
import epic.mychart.android.library.testresults.detailsections.NoInformationSection;
import epic.mychart.android.library.testresults.detailsections.NoteSection;
import epic.mychart.android.library.testresults.detailsections.ScanImagesSection;
import epic.mychart.android.library.testresults.detailsections.StatusSection;
import epic.mychart.android.library.testresults.detailsections.TestComponentSection;
import epic.mychart.android.library.testresults.detailsections.TestHeaderSection;
import epic.mychart.android.library.testresults.detailsections.TranscriptionsSection;
import epic.mychart.android.library.testresults.detailsections.WarningSection;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats a TestResultDetail in to different views within a TestResultDetail.  Used to maintain consistency between views.
 */
public final class TestResultFormatter
{
    /**
     * Returns the component's value as one styled run, using the abnormal value style when the
     * component is flagged. A null or whitespace-only value is replaced by the
     * wp_testdetail_acc_component_value_null placeholder, which buildComponentAccessibilityText
     * also falls back to.
     */
    public static CharSequence buildComponentValueSpan(Context context, TestComponent testComponent)
    {
        int resId = testComponent.isFlagged() ? R.style.WP_Text_TestResultValueAbnormal : R.style.WP_Text_TestResultValue;
        SpannableStringBuilder sb = new SpannableStringBuilder();

        String value = testComponent.getValue();
        sb.append(StringUtils.isNullOrWhiteSpace(value) ? context.getString(R.string.wp_testdetail_acc_component_value_null) : value);
        // The span runs from 0 to the full length, so the whole value takes the chosen appearance;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end from inheriting it.
        sb.setSpan(new TextAppearanceSpan(context, resId), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Returns sections in display order: warning, header, the text sections, the components, then
     * no-information, status and actions. Most sections receive the listener; componentHost,
     * activity, resultsLink and patientContext go only to the header section.
     */
    public static List<DetailSection> buildDetailSections(TestResultDetail detail, TestResultSectionListener listener, IComponentHost componentHost, FragmentActivity activity, String resultsLink, PatientContext patientContext)
    {
        ArrayList<DetailSection> sections = new ArrayList<>();
        // A null detail yields an empty, non-null list.
        if (detail != null)
        {
            // Counts only the content sections that were added; the warning and header do not add
            // to it, and neither do the sections after the components. NoInformationSection
            // receives the final count, so every counted section must be added before it is built.
            int totalDisplayedItems = 0;

            // Warning (not counted as displayed information)
            addSectionIfVisible(new WarningSection(detail, listener), sections);

            // Header (not counted as displayed information)
            addSectionIfVisible(new TestHeaderSection(detail, listener, componentHost, activity, resultsLink, patientContext), sections);

            // Sections counted toward the displayed total:
            totalDisplayedItems += addSectionIfVisible(new MoreDataSection(detail, listener), sections); // More Data
            totalDisplayedItems += addSectionIfVisible(new CommentsSection(detail, listener), sections); // Comments
            totalDisplayedItems += addSectionIfVisible(new NoteSection(detail, listener), sections); // Note
            totalDisplayedItems += addSectionIfVisible(new AddendaSection(detail, listener), sections); // Addendum
            totalDisplayedItems += addSectionIfVisible(new TranscriptionsSection(detail, listener), sections); //Transcription
            totalDisplayedItems += addSectionIfVisible(new HtmlNarrativeSection(detail, listener), sections); // Html Narrative
            totalDisplayedItems += addSectionIfVisible(new NarrativeSection(detail, listener), sections); // Narrative
            totalDisplayedItems += addSectionIfVisible(new ImpressionSection(detail, listener), sections); // Impression
            totalDisplayedItems += addSectionIfVisible(new ScanImagesSection(detail, listener), sections); // Scan Images

            // Components
            ArrayList<TestComponent> componentsWithRes = new ArrayList<>();
            ArrayList<TestComponent> componentsWithoutRes = new ArrayList<>();

            // Splits components by whether their value is null or whitespace: blank ones are
            // gathered into one shared section, and valued ones each get their own section. Each
            // group keeps the input order.
            for (TestComponent component: (ArrayList<TestComponent>) detail.getComponents().getObjectList())
            {
                if (StringUtils.isNullOrWhiteSpace(component.getValue()))
                {
                    componentsWithoutRes.add(component);
                }
                else
                {
                    componentsWithRes.add(component);
                }
            }

            // The blank-value group adds at most one to the count, since ComponentsSection is
            // visible only when its list is non-empty. Example: three blank components plus two
            // valued ones whose sections are visible add 1 + 2 = 3.
            totalDisplayedItems += addSectionIfVisible(new ComponentsSection(componentsWithoutRes, listener), sections);
            for(TestComponent component: componentsWithRes)
            {
                totalDisplayedItems += addSectionIfVisible(new TestComponentSection(component, listener), sections);
            }

            // No Info (Requires comps)
            addSectionIfVisible(new NoInformationSection(totalDisplayedItems), sections);

            // Status (Regardless of comps)
            addSectionIfVisible(new StatusSection(detail), sections);

            // Actions
            addSectionIfVisible(new ActionSection(detail, listener), sections);
        }

        return sections;
    }

    /**
     * Appends the section only when isVisible() is true and returns 1 if it was appended, 0
     * otherwise, so callers can sum the results into a displayed count. Sections go on the end of
     * the list, so call order is display order.
     */
    private static int addSectionIfVisible(DetailSection section, List<DetailSection> sections)
    {
        if(section.isVisible())
        {
            sections.add(section);
            return 1; // Display count added
        }

        return 0; //nothing was displayed
    }

    /**
     * Builds one line per specimen with buildSpecimenLine and joins the lines with newlines.
     * Returns null when detail or its specimen list is null, but an empty string when the list
     * exists and no specimen yields a line. Example: specimens yielding A, nothing, and B give A
     * and B separated by a single newline.
     */
    public static String joinSpecimenLines(Context context, TestResultDetail detail)
    {
        final String lineBreak = "\n";

        ArrayList<String> specimenLines = new ArrayList<>();
        if (detail != null && detail.getSpecimens() != null)
        {
            for (TestSpecimen specimen : (ArrayList<TestSpecimen>) detail.getSpecimens().getObjectList())
            {
                String line = buildSpecimenLine(context, specimen);
                // A specimen with no date, source or type returns null from buildSpecimenLine and
                // is dropped here, so the join holds no blank lines.
                if (!TextUtil.isEmpty(line))
                {
                    specimenLines.add(line);
                }
            }
        }
        else
        {
            return null;
        }
        return TextUtils.join(lineBreak, specimenLines);
    }

    private static String buildSpecimenLine(Context context, TestSpecimen testSpecimen)
    {
        // Stays empty when there is no collection instant, so the checks below treat the date as
        // missing.
        String collectionDate = "";
        if (testSpecimen.getCollectionInstant() != null)
        {
            collectionDate = DateUtil.formatDateDefault(context, testSpecimen.getCollectionInstant());
        }
        boolean emptyCollectionDate = StringUtils.isNullOrWhiteSpace(collectionDate);
        boolean emptySource = StringUtils.isNullOrWhiteSpace(testSpecimen.getSource());
        boolean emptyType = StringUtils.isNullOrWhiteSpace(testSpecimen.getType());

        // When date, source and type are all blank, control skips to the null return.
        if (!(emptyCollectionDate && emptySource && emptyType))
        { // Case for valid collection date, source and type (or any combination thereof)
            // Checks run from most fields to fewest, so the first match uses every field present.
            // Example: date and type present, source blank: the first two checks fail and the
            // third picks the date-and-type format with (date, type). The seven branches cover
            // every non-empty combination.
            if (!emptyCollectionDate && !emptySource && !emptyType)
            {
                return context.getString(R.string.wp_test_results_collection_date_source_type, collectionDate, testSpecimen.getSource(), testSpecimen.getType());
            }
            else if (!emptyCollectionDate && !emptySource) // collection date and source, no type
            {
                return context.getString(R.string.wp_test_results_collection_date_source, collectionDate, testSpecimen.getSource());
            }
            else if (!emptyCollectionDate && !emptyType) // collection date and type, no source
            {
                return context.getString(R.string.wp_test_results_collection_date_type, collectionDate, testSpecimen.getType());
            }
            else if (!emptySource && !emptyType) // source and type, no collection date
            {
                return context.getString(R.string.wp_test_results_collection_source_type, testSpecimen.getSource(), testSpecimen.getType());
            }
            else if (!emptyCollectionDate) // collection date, no source, no type
            {
                return context.getString(R.string.wp_test_results_collection_date, collectionDate);
            }
            else if (!emptySource) // source, no collection date, no type
            {
                return context.getString(R.string.wp_test_results_collection_source, testSpecimen.getSource());
            }
            else if (!emptyType) // type, no collection date, no source
            {
                return context.getString(R.string.wp_test_results_collection_type, testSpecimen.getType());
            }
        }
        // Reached only when all three fields are blank.
        return null;
    }

    /**
     * Builds a span that is styled based on the flagged status of a component.
     * Used to display the name and units of a component.
     * @param context - the context used to get resources and attributes
     * @param testComponent - The test component to format
     */
    public static CharSequence buildComponentBodySpan(Context context, TestComponent testComponent){
        // Color the text
        int resId = testComponent.isFlagged() ? R.style.WP_Text_Body_Abnormal : R.style.WP_Text_Body;
        // In right-to-left mode the two parts swap places, unit first and name second, and each
        // keeps its own style.
        boolean isRtl = context.getResources().getBoolean(R.bool.wp_is_right_to_left);
        if(!isRtl)
        {
            // The name takes the flagged or normal body style and is followed by the unit in the
            // secondary subhead style.
            return TextUtil.buildStyledText(context, testComponent.getName(), resId, testComponent.getUnit(), R.style.WP_Text_Subhead_Secondary);
        }
        else
        {
            return TextUtil.buildStyledText(context, testComponent.getUnit(), R.style.WP_Text_Subhead_Secondary, testComponent.getName(), resId);
        }
    }

    /**
     * Builds a string that will be used to populate the content description for screen readers. This string
     * will be heavily dependent on which fields are present and will dictate which formats are used.
     * The possible combinations are Name/Value/Units/Abnormal/Ref Range/Comments.
     * @param context - the context used to get resources
     * @param testComponent - The test component from which to display data
     */
    public static String buildComponentAccessibilityText(Context context, TestComponent testComponent){
        // Chooses one of sixteen format strings from four yes/no facts: unit present, reference
        // range present, flagged, comments present. Arguments always start with name and value,
        // followed by unit, range and comments for whichever are present; flagged only picks the
        // abnormal variant and adds no argument. Example: unit and range present, not flagged, no
        // comments gives value_unit_range with (name, value, unit, range).
        boolean abnormal = testComponent.isFlagged();
        // An empty range text from the component means the range parts are left out of the
        // sentence.
        String refRange = testComponent.getReferenceRangeText(context);
        String value = testComponent.getValue();

        // An empty value is read out as the placeholder string, so every format still gets a value
        // argument.
        if(TextUtil.isEmpty(value))
        {
            value = context.getString(R.string.wp_testdetail_acc_component_value_null);
        }

        // The nesting tests unit, then range, then flagged, then comments; every leaf returns, so
        // the method never falls through.
        if(!TextUtil.isEmpty(testComponent.getUnit()))
        { // If the unit is there
            if(!TextUtil.isEmpty(refRange))
            { // Unit AND ref range
                if(abnormal)
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    { // Unit AND ref range AND flagged status AND comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_range_abnormal_comments, testComponent.getName(), value, testComponent.getUnit(), refRange, testComponent.getComponentComments());
                    }
                    else
                    { // Unit AND ref range AND flagged status
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_range_abnormal, testComponent.getName(), value, testComponent.getUnit(), refRange);
                    }
                }
                else
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    { // Unit AND ref range AND comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_range_comments, testComponent.getName(), value,  testComponent.getUnit(), refRange, testComponent.getComponentComments());
                    }
                    else
                    { // Unit AND ref range
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_range, testComponent.getName(), value, testComponent.getUnit(), refRange);
                    }
                }
            }
            else
            { // Only units, no ref range
                if(abnormal)
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    {// Unit AND flagged AND comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_abnormal_comments, testComponent.getName(), value, testComponent.getUnit(), testComponent.getComponentComments());
                    }
                    else
                    {
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_abnormal, testComponent.getName(), value,  testComponent.getUnit());
                    }
                }
                else
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    {// Unit AND comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit_comments, testComponent.getName(), value, testComponent.getUnit(), testComponent.getComponentComments());
                    }
                    else
                    {
                        return context.getString(R.string.wp_testdetail_acc_component_value_unit, testComponent.getName(), value, testComponent.getUnit());
                    }
                }
            }
        }
        else
        { // No units
            if(!TextUtil.isEmpty(refRange))
            {
                if(abnormal)
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    {// ref range AND flagged AND comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_range_abnormal_comments, testComponent.getName(), value, refRange, testComponent.getComponentComments());

                    }
                    else
                    {
                        return context.getString(R.string.wp_testdetail_acc_component_value_range_abnormal, testComponent.getName(), value,  refRange);
                    }
                }
                else
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    {// ref range AND comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_range_comments, testComponent.getName(), value, refRange, testComponent.getComponentComments());
                    }
                    else
                    {
                        return context.getString(R.string.wp_testdetail_acc_component_value_range, testComponent.getName(), value, refRange);
                    }
                }
            }
            else
            { // Only name and value
                if(abnormal)
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    {// only flagged AND comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_abnormal_comments, testComponent.getName(), value, testComponent.getComponentComments());
                    }
                    else
                    {
                        return context.getString(R.string.wp_testdetail_acc_component_value_abnormal, testComponent.getName(), value);
                    }
                }
                else
                {
                    if(!TextUtil.isEmpty(testComponent.getComponentComments()))
                    {// only comments
                        return context.getString(R.string.wp_testdetail_acc_component_value_comments, testComponent.getName(), value, testComponent.getComponentComments());
                    }
                    else
                    { // just name AND value
                        return context.getString(R.string.wp_testdetail_acc_component_value, testComponent.getName(), value);
                    }
                }
            }
        }
    }
}
