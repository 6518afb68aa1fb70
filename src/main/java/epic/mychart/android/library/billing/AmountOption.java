package epic.mychart.android.library.billing;

import java.math.BigDecimal;

/**
 * One choice of the payment amount list: a named amount (amount due, outstanding balance,
 * statement balance), or the Other Amount choice, which has no amount of its own.
 */
public class AmountOption {

    private final String label;
    private final BigDecimal amount;

    public AmountOption(String label, BigDecimal amount) {
        this.label = label;
        this.amount = amount;
    }

    /**
     * The Other Amount choice, whose amount the patient types.
     */
    public AmountOption(String label) {
        this(label, null);
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return the amount, or null for the Other Amount choice
     */
    public BigDecimal getAmount() {
        return amount;
    }
}
