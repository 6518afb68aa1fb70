package epic.mychart.android.library.preferences.date;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

/**
 * Holds the composable icon lambdas used by the date and time pickers.
 */
public final class PickerIconLambdas {
    public static final PickerIconLambdas INSTANCE = new PickerIconLambdas();

    /**
     * A composable lambda drawing the date picker icon.
     */
    public static Function2 dateIconLambda = ComposableLambdaKt.composableLambdaInstance(-1363221530, false, DateIconLambda.INSTANCE);

    /**
     * A composable lambda drawing the time picker icon.
     */
    public static Function2 timeIconLambda = ComposableLambdaKt.composableLambdaInstance(-1921331811, false, TimeIconLambda.INSTANCE);

    public final Function2 getDateIconLambda() {
        return dateIconLambda;
    }

    public final Function2 getTimeIconLambda() {
        return timeIconLambda;
    }
}
