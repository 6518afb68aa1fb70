package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.utilities.LocaleUtil
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException

class FormatterUtil {
    companion object {
        /**
         * Allows up to ten fractional digits, so values like 0.1234567891 are not rounded to the
         * default three.
         */
        private const val MAX_DECIMAL_DIGITS = 10

        @JvmStatic
        fun getDecimalSeparator(): Char{
            return DecimalFormatSymbols.getInstance(LocaleUtil.getFormatterLocale()).decimalSeparator
        }

        /**
         * Get a [NumberFormat] instance appropriate for formatting currencies in the current app-wide
         * [Locale].
         */
        @JvmStatic
        val epicCurrencyFormatter: NumberFormat
            get() {
                val formatterLocale = LocaleUtil.getCurrencyFormatterLocale()
                // Arabic- or English-speaking Saudi Arabia, UAE and Lebanon locales are formatted
                // with English language and the same region so digits come out as Western glyphs.
                if (needsArabicHandling(formatterLocale)){
                    //English language to get the English glyph for formatting
                    val localeToUse = PELocale(Language.English, formatterLocale.region)
                    return NumberFormat.getCurrencyInstance(localeToUse.toLocale())
                }

                // US amounts use a fixed pattern so negatives read "-$1.00" instead of whatever
                // the platform's locale default produces.
                return if (formatterLocale.region == Region.UnitedStates) {
                    DecimalFormat("$#,##0.00;-$#,##0.00")
                } else NumberFormat.getCurrencyInstance(formatterLocale.toLocale())
            }

        /**
         * Get a [NumberFormat] appropriate for the current [Locale]
         */
        @JvmStatic
        val epicNumberFormatter: NumberFormat
            get() {
                val numberFormat = NumberFormat.getNumberInstance(LocaleUtil.getFormatterLocale())
                numberFormat.maximumFractionDigits = MAX_DECIMAL_DIGITS
                return numberFormat
        }

        /**
         *
         * @param amount Will be formatted as a string in currency form
         * (ex. getFormattedCurrency(1.0) becomes "$1.00")
         */
        @JvmStatic
        fun getFormattedCurrency(amount: Any?): String? {
            // NumberFormat.format throws IllegalArgumentException for values that are not numbers,
            // including null.
            return epicCurrencyFormatter.format(amount)
        }


        /**
         *
         * @param amount Will be parsed to a double and then formatted as a string in currency form
         * (ex. getFormattedCurrencyFromString("1") becomes "$1.00")
         * @return The formatted currency value (eg "$1.00") if the incoming value can be parsed to
         * a double (ex. if 'amount' is the string "1"); otherwise just return the original string (ex.
         * if 'amount' is the string "Not available")
         */
        @JvmStatic
        @Deprecated("May be removed once PaymentConfirmationActivity.java is deleted")
        fun getFormattedCurrencyFromString(amount: String): String? {
            return try {
                // NumberFormatException is a subclass of IllegalArgumentException, so unparseable
                // text such as "Not available" is returned unchanged.
                val amountDouble = amount.toDouble()
                getFormattedCurrency(amountDouble)
            } catch (nfe: IllegalArgumentException) {
                // payment amount wasn't a valid double
                amount
            }
        }

        @JvmStatic
        fun isArabicLangAndRegion() : Boolean {
            // Passing true limits the check to Arabic language only, excluding English in those
            // regions.
            return needsArabicHandling(LocaleUtil.currentPELocale(), true)
        }

        @JvmStatic
        fun needsArabicHandling(locale: PELocale, arabicOnly: Boolean = false) : Boolean {
            val regionsWithArabicHandlingRequirements = arrayOf(Region.SaudiArabia, Region.UnitedArabEmirates, Region.Lebanon)
            val languagesToHandle =
                if (arabicOnly) arrayOf(Language.Arabic)
                else arrayOf(Language.Arabic, Language.English)

            return (regionsWithArabicHandlingRequirements.contains(locale.region) && languagesToHandle.contains(locale.language))
        }

        @Throws(ParseException::class)
        @JvmStatic
        fun parseDecimal(decimalString: String): Double {
            // Parsing follows the formatter locale, so "1,5" gives 1.5 where the comma is the
            // decimal separator; a null result becomes a ParseException.
            return epicNumberFormatter.parse(decimalString)?.toDouble()
                    ?: throw ParseException("Null value received from NumberFormat parse", -1)
        }
    }
}
