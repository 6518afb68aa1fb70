package com.brivitra.patientengagement.homepage.header.webservice;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.homepage.R;

import java.util.ArrayList;

/**
 * Holds no state, so every instance produces identical content and callers may mutate the returned
 * list freely without affecting later calls.
 */
public final class EpicFunItems {

    /**
     * Returns 29 entries whose order is exactly the order of the add calls below, so moving a line
     * reorders the cards; the list is allocated fresh per call and is never empty.
     */
    public final ArrayList<FunFact> getItems() {

        ArrayList<FunFact> funFacts = new ArrayList<>();

        // Plain cards follow one argument pattern: text, image, alt text, then false, three nulls
        // for link text, URL and feature, and false for both trailing booleans.
        funFacts.add(new FunFact(R.string.wp_epicfun_mychart_developed_by_epic, R.drawable.epicfun_epic_sign, R.string.wp_epicfun_alt_text_epic_sign, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_electronic_health_record, R.drawable.epicfun_doctor_with_phone, R.string.wp_epicfun_alt_text_clinician, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_epic_story, R.drawable.epicfun_book, R.string.wp_epicfun_alt_text_epic, false, null, null, null, false, false));
        // This and several later plain cards pass null in the alt-text position instead of a
        // string resource.
        funFacts.add(new FunFact(R.string.wp_epicfun_millions_of_patients, R.drawable.epicfun_people_in_heart_formation, null, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_mychart_country, R.drawable.epicfun_mychart_flag, null, false, null, null, null, false, false));
        funFacts.add(new FunFact(
                R.string.wp_epicfun_share_everywhere,
                R.drawable.epicfun_share_everywhere,
                null,
                true,
                R.string.wp_epicfun_link_learn_more,
                "epichttp://" + DeepLinkFeatureIdentifier.SHARE_EVERYWHERE.getFeatureString(),
                SupportedFeature.MO_SHARE_EVERYWHERE,
                true,
                false));
        funFacts.add(new FunFact(R.string.wp_epicfun_madison, R.drawable.epicfun_madison_capitol, R.string.wp_epicfun_alt_text_capital, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_basement, R.drawable.epicfun_apartment_with_arrow, R.string.wp_epicfun_alt_text_apartment, false, null, null, null, false, false));
        // Reuses the same SHARE_EVERYWHERE deep link as the earlier linked card but passes no
        // SupportedFeature, with different link text.
        funFacts.add(new FunFact(
                R.string.wp_epicfun_secure_data_sharing,
                R.drawable.epicfun_buildings_interoperability,
                null,
                true,
                R.string.wp_epicfun_link_learn_how,
                "epichttp://" + DeepLinkFeatureIdentifier.SHARE_EVERYWHERE.getFeatureString(),
                null,
                true,
                false));
        // This card and the care-decisions card below both point at the SHARING_HUB feature
        // string, each with its own link text.
        funFacts.add(new FunFact(
                R.string.wp_epicfun_request_medical_record,
                R.drawable.epicfun_download_document,
                null,
                true,
                R.string.wp_epicfun_link_sharing_hub,
                "epichttp://" + DeepLinkFeatureIdentifier.SHARING_HUB.getFeatureString(),
                null,
                true,
                false));
        funFacts.add(new FunFact(R.string.wp_epicfun_farm, R.drawable.epicfun_farm_animals, null, false, null, null, null, false, false));
        funFacts.add(new FunFact(
                R.string.wp_epicfun_document_care_decisions,
                R.drawable.epicfun_patients_on_phones,
                null,
                true,
                R.string.wp_epicfun_link_plan_ahead,
                "epichttp://" + DeepLinkFeatureIdentifier.SHARING_HUB.getFeatureString(),
                null,
                true,
                false));
        // The fourth argument is true even though no link text or URL is given, so that flag is
        // set independently of whether a link exists; the same holds at the linking-accounts and
        // biometrics cards.
        funFacts.add(new FunFact(R.string.wp_epicfun_wait_list, R.drawable.epicfun_calendar, null, true, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_animals, R.drawable.epicfun_donkey, R.string.wp_epicfun_alt_text_donkey, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_midnight, R.drawable.epicfun_calf, R.string.wp_epicfun_alt_text_midnight, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_cowbikes, R.drawable.epicfun_bike, R.string.wp_epicfun_alt_text_cow_bike, false, null, null, null, false, false));
        // The only entry whose ninth argument is true; its eighth is false, the reverse of the
        // other linked cards above.
        funFacts.add(new FunFact(
                R.string.wp_epicfun_ffa,
                R.drawable.epicfun_family,
                null,
                true,
                R.string.wp_epicfun_link_ffa,
                "epichttp://" + DeepLinkFeatureIdentifier.FAMILY_ACCESS.getFeatureString(),
                null,
                false,
                true));
        funFacts.add(new FunFact(R.string.wp_epicfun_slides, R.drawable.epicfun_slide, R.string.wp_epicfun_alt_text_slide, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_treehouse, R.drawable.epicfun_treehouse, R.string.wp_epicfun_alt_text_treehouse, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_lma, R.drawable.epicfun_linking_accounts, null, true, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_update_health_info, R.drawable.epicfun_update_health_infp, null, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_global, R.drawable.epicfun_earth_with_pins, null, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_biometrics, R.drawable.epicfun_fingerprint, null, true, null, null, null, false, false));
        // Links to ACCOUNT_SETTINGS2 and is tied to TWO_FACTOR_OPT_IN, with both trailing booleans
        // false.
        funFacts.add(new FunFact(
                R.string.wp_epicfun_2fa,
                R.drawable.epicfun_lock,
                null,
                true,
                R.string.wp_epicfun_link_2fa,
                "epichttp://" + DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2.getFeatureString(),
                SupportedFeature.TWO_FACTOR_OPT_IN,
                false,
                false));
        funFacts.add(new FunFact(R.string.wp_epicfun_geothermal, R.drawable.epicfun_flowers, R.string.wp_epicfun_alt_text_flower, false, null, null, null, false, false));
        funFacts.add(new FunFact(R.string.wp_epicfun_employee_owned, R.drawable.epicfun_cyclist_and_dog, R.string.wp_epicfun_alt_text_employee_owned, false, null, null, null, false, false));
        // Like the two-factor card, this one carries a SupportedFeature and false for both
        // trailing booleans.
        funFacts.add(new FunFact(
                R.string.wp_epicfun_shortcuts,
                R.drawable.epicfun_edit_shortcuts,
                null,
                true,
                R.string.wp_epicfun_link_shortcuts,
                "epichttp://" + DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION.getFeatureString(),
                SupportedFeature.MO_SHORTCUT_PERSONALIZATION,
                false,
                false));
        // A linked card with no SupportedFeature and the eighth argument true, matching the
        // sharing-hub cards' pattern.
        funFacts.add(new FunFact(
                R.string.wp_epicfun_personalize,
                R.drawable.epicfun_palette,
                null,
                true,
                R.string.wp_epicfun_link_personalize,
                "epichttp://" + DeepLinkFeatureIdentifier.PERSONALIZE.getFeatureString(),
                null,
                true,
                false));
        funFacts.add(new FunFact(R.string.wp_epicfun_diversity, R.drawable.epicfun_epic_friends, null, false, null, null, null, false, false));

        // The caller receives the newly built list itself.
        return funFacts;
    }
}
