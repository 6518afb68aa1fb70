/*
 * Holds the five composable lambdas of the smart device setting screen as static fields. Each
 * field wraps the matching LambdaN singleton with composableLambdaInstance, using the same key
 * that lambda passes to its trace call. Getters return the fields. Lambda3 and Lambda5 read
 * lambda_2 and lambda_4 through these getters while composing, so those two surfaces depend on
 * this class.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class ComposableSingletons$SmartDeviceSettingComposeKt {
	@NotNull
	public static final ComposableSingletons$SmartDeviceSettingComposeKt INSTANCE = new ComposableSingletons$SmartDeviceSettingComposeKt();
	@NotNull
	public static Function2<Composer, Integer, Unit> lambda_1 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1346826969, false, (Function2)ComposableSingletons$SmartDeviceSettingComposeKt$Lambda1.INSTANCE);
	@NotNull
	public static Function2<Composer, Integer, Unit> lambda_2 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(104311899, false, (Function2)ComposableSingletons$SmartDeviceSettingComposeKt$Lambda2.INSTANCE);
	@NotNull
	public static Function2<Composer, Integer, Unit> lambda_3 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1226006080, false, (Function2)ComposableSingletons$SmartDeviceSettingComposeKt$Lambda3.INSTANCE);
	@NotNull
	public static Function2<Composer, Integer, Unit> lambda_4 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(-1896394282, false, (Function2)ComposableSingletons$SmartDeviceSettingComposeKt$Lambda4.INSTANCE);
	/**
	 * The fields are not final, so assigning one changes what every later getter call returns.
	 */
	@NotNull
	public static Function2<Composer, Integer, Unit> lambda_5 = (Function2<Composer, Integer, Unit>) (Function2) ComposableLambdaKt.composableLambdaInstance(1970699323, false, (Function2)ComposableSingletons$SmartDeviceSettingComposeKt$Lambda5.INSTANCE);

	@NotNull
	public final Function2<Composer, Integer, Unit> getLambda_1$app_googleRelease() {
		return lambda_1;
	}

	@NotNull
	public final Function2<Composer, Integer, Unit> getLambda_2$app_googleRelease() {
		return lambda_2;
	}

	@NotNull
	public final Function2<Composer, Integer, Unit> getLambda_3$app_googleRelease() {
		return lambda_3;
	}

	@NotNull
	public final Function2<Composer, Integer, Unit> getLambda_4$app_googleRelease() {
		return lambda_4;
	}

	@NotNull
	public final Function2<Composer, Integer, Unit> getLambda_5$app_googleRelease() {
		return lambda_5;
	}
}
