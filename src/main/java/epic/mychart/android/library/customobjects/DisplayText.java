package epic.mychart.android.library.customobjects;

import android.content.Context;

import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Defines a WebPatient resource that can be resolved into
 * a String or CharSequence in order to update the UI based on configuration changes.
 */
public abstract class DisplayText {
    /**
     * Resolves the DisplayText to a String instance
     * @param context The context to use when resolving this object
     * @return The resulting string
     */
    public abstract String resolveString(Context context);

    /**
     * Resolves the DisplayText to a CharSequence instance.
     * This method will call resolveString by default and should be overridden in order to resolve
     * a CharSequence instead of a String
     * @param context The context to use when resolving this object
     * @return The resulting CharSequence
     */
    public CharSequence resolveCharSequence(Context context) {
        return resolveString(context);
    }

    /**
     * A DisplayText implementation that resolves a custom string type
     */
    public static class ResourceText extends DisplayText {
        private CustomStrings.StringType stringType;

        public ResourceText(CustomStrings.StringType stringType) {
            this.stringType = stringType;
        }

        @Override
        public String resolveString(Context context) {
            return CustomStrings.getStringValue(context, stringType);
        }
    }

    /**
     * A DisplayText implementation that resolves a string resource, with optional format arguments
     */
    public static class FormattedText extends DisplayText {
        private final int resId;
        private Object[] formatArgs;

        public FormattedText(int stringResId) {
            resId = stringResId;
        }

        public FormattedText(int stringResId, Object... args) {
            resId = stringResId;
            formatArgs = args;
        }

        /**
         * Nested DisplayText arguments are resolved into a copy, so the stored array keeps them
         * and later calls resolve them again.
         */
        private Object[] resolveArgs(Context context, Object[] formatArgs) {
            if (formatArgs == null) {
                return null;
            }
            Object[] resolved = formatArgs.clone();
            for (int i = 0; i < formatArgs.length; i++) {
                Object arg = formatArgs[i];
                if (arg instanceof DisplayText) {
                    resolved[i] = ((DisplayText) arg).resolveString(context);
                }
            }
            return resolved;
        }

        @Override
        public String resolveString(Context context) {
            // A resource id of 0 means no text and resolves to null rather than failing.
            if (resId == 0) {
                return null;
            }
            Object[] resolvedArgs = resolveArgs(context, formatArgs);
            // An empty argument array uses the plain lookup, so the string is not run through
            // formatting.
            if (resolvedArgs != null && resolvedArgs.length != 0) {
                return context.getString(resId, resolvedArgs);
            }

            return context.getString(resId);
        }
    }

    /**
     * A DisplayText implementation that resolves a plural resource
     */
    public static class PluralText extends DisplayText {
        private final int quantityResId;
        private final int quantity;
        private Object[] formatArgs;

        public PluralText(int quantityResId, int quantity) {
            this.quantityResId = quantityResId;
            this.quantity = quantity;
        }

        public PluralText(int quantityResId, int quantity, Object... formatArgs) {
            this.quantityResId = quantityResId;
            this.quantity = quantity;
            this.formatArgs = formatArgs;
        }

        @Override
        public String resolveString(Context context) {
            if (quantityResId == 0) {
                return null;
            }

            // Without arguments the plural string is returned as is; with them it is formatted,
            // and the arguments are not resolved like those of FormattedText.
            if (formatArgs == null || formatArgs.length == 0) {
                return context.getResources().getQuantityString(quantityResId, quantity);
            }

            return context.getResources().getQuantityString(quantityResId, quantity, formatArgs);
        }
    }

    /**
     * A DisplayText implementation that resolves to a string literal
     */
    public static class LiteralText extends DisplayText {
        private final String text;

        public LiteralText(String str) {
            this.text = str;
        }

        @Override
        public String resolveString(Context context) {
            return text;
        }
    }

    /**
     * A DisplayText implementation that resolves to a string provided by a StringProvider
     */
    public static class StringProviderText extends DisplayText {
        private StringProvider provider;

        public StringProviderText(StringProvider provider) {
            this.provider = provider;
        }

        @Override
        public String resolveString(Context context) {
            return provider.provide(context);
        }

        public interface StringProvider {
            String provide(Context context);
        }
    }

    /**
     * A DisplayText implementation that resolves to a CharSequence provided by a CharSequenceProvider
     */
    public static class CharSequenceText extends DisplayText {
        private CharSequenceProvider provider;

        public CharSequenceText(CharSequenceProvider provider) {
            this.provider = provider;
        }

        @Override
        public CharSequence resolveCharSequence(Context context) {
            return provider.provide(context);
        }

        @Override
        public String resolveString(Context context) {
            CharSequence sequence = provider.provide(context);
            // A null sequence stays null instead of becoming the text "null".
            return sequence == null ? null : sequence.toString();
        }

        public interface CharSequenceProvider {
            CharSequence provide(Context context);
        }
    }

    /**
     * A DisplayText implementation that resolves to a joined string of other DisplayText objects,
     * using the specified separator string
     */
    public static class JoinedText extends DisplayText {
        private String separator;
        private final DisplayText[] parts;

        public JoinedText(String separator, DisplayText... parts) {
            this.separator = separator;
            this.parts = parts;
        }

        @Override
        public String resolveString(Context context) {
            // Zero parts give null, while parts that all resolve empty give an empty string.
            if (parts != null && parts.length < 1) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            for (DisplayText part : parts) {
                String resolved = part.resolveString(context);
                // Empty or null parts are skipped so no doubled separators appear, for example
                // "A", "", "B" with ", " gives "A, B".
                if (TextUtil.isEmpty(resolved)) {
                    continue;
                }

                if (builder.length() != 0) {
                    builder.append(separator);
                }
                builder.append(resolved);
            }

            return builder.toString();
        }
    }
}
