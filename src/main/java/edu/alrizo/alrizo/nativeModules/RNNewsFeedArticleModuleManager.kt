/*
 * Lets JavaScript open a native article or video screen. displayNewsArticle maps the content type
 * string to an activity class, packs a PackageItem with the category, id, name and type into the
 * intent, and starts it from the current activity. Nothing happens when there is no foreground
 * AppCompatActivity or when the type falls outside the handled groups.
 */
package edu.alrizo.alrizo.nativeModules

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import edu.alrizo.alrizo.activity.today.TodayDefaultActivity
import edu.alrizo.alrizo.activity.today.TodayTextOverImageActivity
import edu.alrizo.alrizo.activity.today.TodayVideoActivity
import edu.alrizo.alrizo.fragment.content.ContentType
import edu.alrizo.alrizo.model.daily.Category
import edu.alrizo.alrizo.model.daily.PackageItem

class RNNewsFeedArticleModuleManager(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName() = "RNNewsFeedArticleModuleManager"

    @ReactMethod
    fun displayNewsArticle(
        category: String,
        pocId: String,
        shouldUseDefault: Boolean,
        type: String,
        contentName: String
    ) {
        val context = reactContext.currentActivity as? AppCompatActivity ?: return
        // ContentType.valueOf is case sensitive and throws IllegalArgumentException for a string
        // that matches no constant name, such as "article" in lower case.
        val intent: Intent = when (ContentType.valueOf(type)) {
            // shouldUseDefault picks between the plain layout and the text-over-image layout for
            // text content.
            ContentType.ARTICLE, ContentType.RECIPE, ContentType.NEWS, ContentType.FEATURED ->
                if(shouldUseDefault) Intent(context, TodayDefaultActivity::class.java) else Intent(context, TodayTextOverImageActivity::class.java)
            ContentType.VIDEO, ContentType.RECIPEVIDEO, ContentType.NEWSVIDEO ->
                Intent(context, TodayVideoActivity::class.java)
            else -> return
        }

        val dailyCategory = Category()
        dailyCategory.id = category

        val item =  PackageItem()
        item.category = dailyCategory
        item.name = contentName
        item.id = pocId
        item.type = type

        intent.putExtra("PACKAGE_ITEM", item)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
