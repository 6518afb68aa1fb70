/*
 * Draws the Material DateRange icon with a localized accessibility label, as a stateless singleton
 * that PickerIconLambdas wraps under the same key used for tracing here. invoke unboxes the
 * composer and change flags and passes them to renderDateIcon, which either skips or emits the
 * Icon between optional trace calls.
 */
package epic.mychart.android.library.preferences.date;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.DateRangeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import epic.mychart.android.library.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable lambda drawing the date range icon with its accessibility description.
 */
final class DateIconLambda implements Function2 {
    public static final DateIconLambda INSTANCE = new DateIconLambda();

    public DateIconLambda() {
    }

    public final void renderDateIcon(Composer composer, int changed) {
        // Low two bits equal to 2 mean the caller reported no change, so while Compose is
        // skipping, the icon already drawn is kept and nothing is emitted again.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1363221530, changed, -1,
                        "epic.mychart.android.library.preferences.date.ComposableSingletons$MyChartPreferencesDateTimePickerKt.lambda-1.<anonymous> (MyChartPreferencesDateTimePicker.kt:69)");
            }
            String contentDescription = StringResources_androidKt.stringResource(R.string.wp_date_picker_accessibility_description, composer, 0);
            // The trailing 12 sets bits 2 and 3, so Icon uses its default modifier and tint in
            // place of the null and 0L passed here.
            IconKt.Icon_ww6aTOc(
                    DateRangeKt.getDateRange(Icons.INSTANCE.getDefault()),
                    contentDescription,
                    null,
                    0L,
                    composer, 0, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        renderDateIcon((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
