package dagger.hilt.internal.aggregatedroot.codegen;

import dagger.hilt.android.HiltAndroidApp;
import dagger.hilt.internal.aggregatedroot.AggregatedRoot;

/**
 * Marks AlriZoApplication as the Hilt application root so component generation aggregates from
 * it; root and originating root are the same class here.
 */
@AggregatedRoot(
    root = "edu.alrizo.alrizo.AlriZoApplication",
    originatingRoot = "edu.alrizo.alrizo.AlriZoApplication",
    originatingRootPackage = "edu.alrizo.alrizo",
    rootSimpleNames = "AlriZoApplication",
    originatingRootSimpleNames = "AlriZoApplication",
    rootPackage = "edu.alrizo.alrizo",
    rootAnnotation = HiltAndroidApp.class)
public class _edu_alrizo_alrizo_AlriZoApplication {
}
