package edu.alrizo.alrizo.extension

import android.app.Application
import edu.alrizo.alrizo.AlriZoApplication

/**
 * The running application as the app's own [AlriZoApplication] (its React Native host among it).
 */
fun Application.asMayo(): AlriZoApplication = this as AlriZoApplication
