package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.R;

/**
 * An enum class that represents the different types of allergies.
 */
public enum AllergyType {
    /**
     * The numbers are matched by getType, so each must stay unique; DRUG_CLASS, DRUG_INGREDIENT
     * and DRUG share one icon.
     */
    UNKNOWN(0) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_default;
        }
    },
    SYSTEMIC(1) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_systemic;
        }
    },
    DRUG_CLASS(2) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_drug;
        }
    },
    FOOD(3) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_food;
        }
    },
    ENVIRONMENTAL(4) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_environment;
        }
    },
    ANIMAL(5) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_animal;
        }
    },
    PLANT(6) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_plant;
        }
    },
    CHEMICAL(7) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_chemical;
        }
    },
    DRUG_INGREDIENT(8) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_drug;
        }
    },
    DRUG(9) {
        @Override
        public int iconResource() {
            return R.drawable.wp_allergy_drug;
        }
    };

    public int mValue;

    AllergyType(int value) {
        mValue = value;
    }

    /**
     * Gets the AllergyType that corresponds to the given value.
     * @param value The value corresponding to the allergy type wanted.
     * @return The allergy type.
     */
    public static AllergyType getType(int value) {
        // Linear search over all constants; any value with no match falls back to UNKNOWN rather
        // than returning null.
        for (AllergyType allergyType : AllergyType.values()) {
            if (allergyType.getValue() == value) {
                return allergyType;
            }
        }

        return UNKNOWN;
    }

    /**
     * The integer value of the AllergyType.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * The icon associated with the AllergyType.
     */
    public abstract int iconResource();

    /**
     * @return the string resource that names the type for accessibility, 0 for an unknown type.
     */
    public int accessibilityLabel() {
        switch (this) {
            case SYSTEMIC:
                return R.string.wp_allergy_type_systemic;
            case DRUG_CLASS:
            case DRUG_INGREDIENT:
            case DRUG:
                return R.string.wp_allergy_type_drug;
            case FOOD:
                return R.string.wp_allergy_type_food;
            case ENVIRONMENTAL:
                return R.string.wp_allergy_type_environmental;
            case ANIMAL:
                return R.string.wp_allergy_type_animal;
            case PLANT:
                return R.string.wp_allergy_type_plant;
            case CHEMICAL:
                return R.string.wp_allergy_type_chemical;
            default:
                return 0;
        }
    }
}
