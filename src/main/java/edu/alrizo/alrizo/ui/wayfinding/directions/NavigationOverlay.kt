package edu.alrizo.alrizo.ui.wayfinding.directions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alrizo.patient.R
import com.dorvofen.mapping.model.Building
import com.dorvofen.mapping.model.FloorOptions
import com.dorvofen.mapping.model.RouteManeuverOptions
import edu.alrizo.alrizo.extension.px

/**
 * View for a horizontal scroll view that will hold different maneuver in
 * which to get to a destination.
 */
internal class NavigationOverlay : ViewPager {
    /**
     * Set just before a programmatic page change so that change is not reported back as a user
     * swipe; onPageSelected always clears it afterwards.
     */
    private var suppressNextSwipe: Boolean = false
    private lateinit var adapter: ManeuverPagerAdapter
    /**
     * Assigned only in initializeOverlay; a page change before that call throws because this
     * lateinit is still unset.
     */
    private lateinit var onManeuverSwipe: (mainManeuverPosition: Int) -> Unit
    private val pageChangeListener = object: ViewPager.SimpleOnPageChangeListener() {

        override fun onPageSelected(position: Int) {
            // Passes the adapter page index, not the maneuver's position in the route; callers map
            // it back through getTurnByTurn if they need the route index.
            if (!suppressNextSwipe) onManeuverSwipe.invoke(position)
            suppressNextSwipe = false
        }
    }

    /**
     * Default constructor.
     *
     * @param context context of the calling class.
     */
    constructor(context: Context): super(context) {
        // Keeps up to six pages on each side alive so neighbouring maneuvers stay inflated while
        // swiping.
        offscreenPageLimit = 6
        // A negative margin makes pages overlap by 40 px so the edges of the next and previous
        // maneuvers peek into view.
        pageMargin = (-40).px
    }

    /**
     * Alternate (stylized) constructor.
     *
     * @param context context of the calling class.
     * @param attrs attributes from the XML layout.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        offscreenPageLimit = 6
        pageMargin = (-40).px
    }

    /**
     * To initialize in order to handle the horizontal scrolling view.
     *
     * @param maneuvers a list of routes that makes the maneuver pair.
     * @param campusBuildings a list of buildings.
     * @param campusFloorOptions a list of floors.
     * @param onNewPage called with the new page position when the user swipes.
     */
    fun initializeOverlay(
            maneuvers: ArrayList<RouteManeuverOptions>,
            campusBuildings: List<Building>,
            campusFloorOptions: HashMap<Long, FloorOptions>,
            onNewPage: (Int) -> Unit) {
        // Must be set before the listener is added below, since onPageSelected invokes it
        // unconditionally when not suppressed.
        onManeuverSwipe = onNewPage
        val turnByTurnList = buildTurnByTurns(maneuvers, campusBuildings, campusFloorOptions)
        adapter = ManeuverPagerAdapter(turnByTurnList)
        setAdapter(adapter)
        currentItem = 0
        // Added only here; updateOverlay reuses this listener, so calling initializeOverlay twice
        // would register it twice.
        addOnPageChangeListener(pageChangeListener)
    }

    /**
     * To update the turn by turns on the horizontal scrolling view.
     *
     * @param maneuvers a list of routes that makes the maneuver pair.
     * @param campusBuildings a list of buildings.
     * @param campusFloorOptions a list of floors.
     */
    fun updateOverlay(maneuvers: ArrayList<RouteManeuverOptions>,
                      campusBuildings: List<Building>,
                      campusFloorOptions: HashMap<Long, FloorOptions>) {
        val turnByTurnList = buildTurnByTurns(maneuvers, campusBuildings, campusFloorOptions)
        adapter = ManeuverPagerAdapter(turnByTurnList)
        setAdapter(adapter)
        // Resets to the first page without touching suppressNextSwipe, so any resulting page
        // selection reaches onManeuverSwipe as a swipe.
        currentItem = 0
    }

    /**
     * Builds the list of maneuvers.
     *
     * @param listManeuvers a list of routes that makes the maneuver pair.
     * @param campusBuildings a list of buildings.
     * @param campusFloorOptions a list of floors.
     * @return the turn by turns for the maneuvers.
     */
    private fun buildTurnByTurns(
            listManeuvers: List<RouteManeuverOptions>,
            campusBuildings: List<Building>,
            campusFloorOptions: HashMap<Long, FloorOptions>): List<ITurnByTurn> {
        val listManeuversCondensed = ArrayList<ManeuverPair>()
        var positionList = 0
        // Condenses the route into pages: a maneuver followed by a turn or portal maneuver is
        // paired with it and both are consumed, e.g. [straight, left, straight] gives two pairs
        // with mainPos 0 and 2.
        while (positionList < listManeuvers.size) {
            val obj = ManeuverPair().apply {
                mainPos = positionList
                mainManeuver = listManeuvers[positionList]
            }
            val afterMainPos = positionList + 1
            // Only the single next maneuver is checked; a turn following another turn starts a new
            // pair of its own.
            if (afterMainPos < listManeuvers.size &&
                (listManeuvers[afterMainPos].isTurnManeuver || listManeuvers[afterMainPos].isPortalManeuver)) {
                obj.apply {
                    turnPos = afterMainPos
                    turnManeuver = listManeuvers[afterMainPos]
                }
                // Skips the paired maneuver; together with the increment below the loop advances
                // by two.
                positionList += 1
            }
            listManeuversCondensed.add(obj)
            positionList += 1
        }
        return TurnByTurnFactory().buildListOfIndoorTurnByTurns(context, listManeuversCondensed, campusBuildings, campusFloorOptions)
    }

    /**
     * Changes the overlay data on page change.
     *
     * @param position the position of what single maneuver we are on.
     */
    fun dispatchManeuverChanged(position: Int) {
        // If we click out of order we need to set the maneuver text based off of the "main" position
        for (index in 0 until adapter.count) {
            // Matches the route position of a page's main maneuver; a position that is no page's
            // main maneuver, such as a paired turn, leaves the current page unchanged.
            if (adapter.getTurnByTurn(index).turnPositionInList() == position) {
                // Set before changing currentItem because the change fires onPageSelected
                // synchronously when the page differs.
                if (index != currentItem) suppressNextSwipe = true
                currentItem = index
                return
            }
        }
    }

    /**
     * Returns the text of the maneuver page currently shown.
     *
     * @return the current direction text.
     */
    fun getManeuverText() =
            if (adapter.count == 0) "" else adapter.getTurnByTurn(currentItem).turnTitle().toString()

    /**
     * Core class in for changing data in the overlay.
     *
     * @param maneuvers the data for the maneuvers.
     */
    internal class ManeuverPagerAdapter(private val maneuvers: List<ITurnByTurn>) : PagerAdapter() {
        private var currentText: String = ""

        fun getCurrentText() = currentText

        // Each page's key object is its own view, so destroyItem can remove it directly.
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun getCount() = maneuvers.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(R.layout.wayfinding_item_maneuver, container, false)
            val nextDirectionIcon = view.findViewById<ImageView>(R.id.next_direction_icon)
            val nextDirectionText = view.findViewById<TextView>(R.id.next_direction_text)
            nextDirectionIcon.setImageDrawable(ContextCompat.getDrawable(view.context, maneuvers[position].iconId()))
            nextDirectionText.text = maneuvers[position].turnTitle()
            // Reflects the last page instantiated, which with offscreen preloading may be a
            // neighbour rather than the page on screen.
            currentText = nextDirectionText.text.toString()
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, overlayManeuverView: Any) = container.removeView(overlayManeuverView as View)

        fun getTurnByTurn(position: Int) = maneuvers[position]
    }

    /**
     * Integer pairs to make sure maneuvers that do not occur in a
     * predictable order are not left out.
     */
    class ManeuverPair {
        internal var mainPos: Int = 0
        /**
         * Left at 0 when no turn or portal maneuver follows the main maneuver; a null turnManeuver
         * is what marks that case.
         */
        internal var turnPos: Int = 0
        internal var mainManeuver: RouteManeuverOptions? = null
        internal var turnManeuver: RouteManeuverOptions? = null
    }
}
