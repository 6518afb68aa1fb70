/*
 * Turns an ordered list of indoor route maneuver pairs into one-line styled instructions for
 * display. buildListOfIndoorTurnByTurns walks the pairs and picks the maneuver to classify: the
 * turn maneuver if present, otherwise the main one. It then dispatches on that maneuver's
 * direction to a create* method. Each create* method gathers resource strings and helper lookups
 * (floor names, building names, distances in feet) and hands them to a buildTitle* method, which
 * joins bold and normal TextAppearanceSpan pieces with single spaces. The class keeps no state,
 * and the result is wrapped in an ITurnByTurn subtype carrying the pair's mainPos.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan

import com.alrizo.patient.R
import com.dorvofen.mapping.model.Building
import com.dorvofen.mapping.model.FloorOptions
import com.dorvofen.mapping.model.RouteManeuverOptions

import java.util.Locale

// Builds turn-by-turn instructions
internal class TurnByTurnFactory {

    companion object

    /**
     * Replaces every run of whitespace, including tabs and newlines, with one space, so "for  33
     * ft" becomes "for 33 ft". The ends are not trimmed, and a null input yields the empty string
     * rather than null.
     */
    fun collapseWhitespace(text: String?): String {
        return text?.replace("\\s+".toRegex(), " ") ?: ""
    }

    /**
     * Converts meters to feet and rounds up to the next whole foot, so 10 m gives 32.8084, which
     * becomes 33.0. A negative input returns -1.0 as a marker; formatDistanceFeet checks for
     * negatives before calling, so that marker never reaches its output.
     */
    fun metersToFeet(metersParam: Double): Double {
        if (metersParam < 0) {
            return -1.0
        }
        // 3.28084 feet = 1 meter
        val value = metersParam * 3.28084
        // Rounding up means any nonzero distance shows as at least 1 foot: 0.1 m gives 0.328,
        // which becomes 1.0, while exactly 0 stays 0.
        return Math.ceil(value)
    }

    /**
     * Wraps the receiver in a SpannableString with one TextAppearanceSpan from the given style
     * resource covering its full length. As a member extension it is only callable where a
     * TurnByTurnFactory is the receiver in scope, such as inside this class.
     */
    fun String.toSpannableText(context: Context, styleResourceId: Int): SpannableString {
        val lightAndBoldText = SpannableString(this)
        val displayTextSpan = TextAppearanceSpan(context, styleResourceId)
        lightAndBoldText.setSpan(displayTextSpan, 0, lightAndBoldText.length, 0)
        return lightAndBoldText
    }

    /**
     * Produces "<bold> <normal>" with the bold argument placed first, even though the normal piece
     * is styled first. Appending "" to the empty builder adds nothing. Straight, left, right and
     * bear turns all use this, with the direction text bold and the distance text normal.
     */
    fun buildTitleBoldTextFirst(boldedText: String, notBoldedText: String, context: Context): SpannableStringBuilder {
        var builder: SpannableStringBuilder = SpannableStringBuilder()
        builder = builder.append("")

        val notBoldTextResult = notBoldedText.toSpannableText(context,
                R.style.WayFindingTurnByTurnNormalTextAppearance)
        val firstBoldTextResult = boldedText.toSpannableText(context,
                R.style.WayFindingTurnByTurnBoldTextAppearance)

        builder = builder.append(firstBoldTextResult).append(" ").append(notBoldTextResult)

        return builder
    }

    /**
     * Lays out bold, normal, bold, with one space between pieces and a trailing space after the
     * last one. createArrivalTurnByTurn passes the endpoint name, or the destination marker, as
     * the final bold piece.
     */
    fun buildTitleArrivalAtAppointment(firstTextBold: String, distanceTextNotBold: String, appointmentNameBold: String, context: Context): SpannableStringBuilder {
        var builder: SpannableStringBuilder = SpannableStringBuilder()
        builder = builder.append("")

        val firstTextBoldResult = firstTextBold.toSpannableText(context,
                R.style.WayFindingTurnByTurnBoldTextAppearance)
        val distanceTextNotBoldResult = distanceTextNotBold.toSpannableText(context,
                R.style.WayFindingTurnByTurnNormalTextAppearance)
        val appointmentNameBoldResult = appointmentNameBold.toSpannableText(context,
                R.style.WayFindingTurnByTurnBoldTextAppearance)

        builder = builder.append(firstTextBoldResult)
                .append(" ").append(distanceTextNotBoldResult)
                .append(" ").append(appointmentNameBoldResult)
                .append(" ")
        return builder
    }

    /**
     * Lays out bold, normal, normal, bold, with single spaces and a trailing space. When
     * distanceTextNotBold is empty, as getSectionDistanceText returns in several cases, two
     * separator spaces end up side by side.
     */
    fun buildTitleBuildingChange(firstTextBold: String, distanceTextNotBold: String, enterTextNotBold: String, buildingNameBold: String, context: Context): SpannableStringBuilder {
        var builder: SpannableStringBuilder = SpannableStringBuilder()
        builder = builder.append("")

        val firstTextBoldResult = firstTextBold.toSpannableText(context,
                R.style.WayFindingTurnByTurnBoldTextAppearance)
        val distanceTextNotBoldResult = distanceTextNotBold.toSpannableText(context,
                R.style.WayFindingTurnByTurnNormalTextAppearance)
        val enterTextNotBoldResult = enterTextNotBold.toSpannableText(context,
                R.style.WayFindingTurnByTurnNormalTextAppearance)
        val buildingNameBoldResult = buildingNameBold.toSpannableText(context,
                R.style.WayFindingTurnByTurnBoldTextAppearance)

        builder = builder.append(firstTextBoldResult)
                .append(" ").append(distanceTextNotBoldResult)
                .append(" ").append(enterTextNotBoldResult)
                .append(" ").append(buildingNameBoldResult)
                .append(" ")
        return builder
    }

    /**
     * Unlike buildTitleBoldTextFirst, this starts with a normal piece, then alternates: the
     * floor-change method is bold, the up or down text is normal and the destination floor name is
     * bold, followed by a trailing space.
     */
    fun buildTitleFloorChange(firstText: String, elevatorOrStairsMethodOfFloorChange: String, upOrDownFloorChange: String, destinationFloorName: String, context: Context): SpannableStringBuilder {
        var builder: SpannableStringBuilder = SpannableStringBuilder()
        builder = builder.append("")

        val firstTextResult = firstText.toSpannableText(context,
                R.style.WayFindingTurnByTurnNormalTextAppearance)
        val methodOfFloorChangeResult = elevatorOrStairsMethodOfFloorChange.toSpannableText(context,
                R.style.WayFindingTurnByTurnBoldTextAppearance)
        val upOrDownFloorChangeResult = upOrDownFloorChange.toSpannableText(context,
                R.style.WayFindingTurnByTurnNormalTextAppearance)
        val destinationFloorNameResult = destinationFloorName.toSpannableText(context,
                R.style.WayFindingTurnByTurnBoldTextAppearance)

        builder = builder.append(firstTextResult)
                .append(" ").append(methodOfFloorChangeResult)
                .append(" ").append(upOrDownFloorChangeResult)
                .append(" ").append(destinationFloorNameResult)
                .append(" ")
        return builder
    }

    /** Functions for Creating Turn-By-Turn */
    fun createStraightTurnByTurn(distance: String, pair: NavigationOverlay.ManeuverPair, context: Context): ITurnByTurn {
        // String.format with no arguments still processes format escapes in the resource text. The
        // distance then fills the "for distance" template, while left, right and bear turns use
        // the "in distance" template.
        val recommendText = String.format(Locale.US, context.getString(R.string.wayfinding_continue_straight))
        val distanceFromCurrentLocationText = String.format(Locale.US, context.getString(R.string.wayfinding_for_distance_in_feet, distance))

        val title = buildTitleBoldTextFirst(recommendText, distanceFromCurrentLocationText, context)
        // pair.mainPos ties the instruction to its position in the route.
        return StraightTurnByTurn(title, pair.mainPos)
    }

    /**
     * Same layout as the straight case, but with the turn-left text and the "in distance"
     * template. It returns the concrete LeftTurnByTurn type rather than ITurnByTurn.
     */
    fun createLeftTurnByTurn(distance: String, pair: NavigationOverlay.ManeuverPair, context: Context): LeftTurnByTurn {
        val turnLeftText = String.format(Locale.US, context.getString(R.string.wayfinding_turn_left))
        val distanceFromCurrentLocationText = String.format(Locale.US, context.getString(R.string.wayfinding_in_distance_in_feet, distance))

        val title = buildTitleBoldTextFirst(turnLeftText, distanceFromCurrentLocationText, context)
        return LeftTurnByTurn(title, pair.mainPos)
    }

    /**
     * Mirror of createLeftTurnByTurn with the turn-right text.
     */
    fun createRightTurnByTurn(distance: String, pair: NavigationOverlay.ManeuverPair, context: Context): RightTurnByTurn {
        val turnRightText = String.format(Locale.US, context.getString(R.string.wayfinding_turn_right))
        val distanceFromCurrentLocationText = String.format(Locale.US, context.getString(R.string.wayfinding_in_distance_in_feet, distance))

        val title = buildTitleBoldTextFirst(turnRightText, distanceFromCurrentLocationText, context)
        return RightTurnByTurn(title, pair.mainPos)
    }

    /**
     * Only the first point of the maneuver is checked: the maneuver counts as a building change
     * when that point's poiType is 10002L. A null maneuver gives false. The points list must not
     * be empty, because index 0 is read directly.
     */
    fun isBuildingChange(maneuver: RouteManeuverOptions?): Boolean {
        if (maneuver == null) {
            return false
        }
        val endPoint = maneuver.points[0]
        return (endPoint != null && endPoint.poiType == 10002L)
    }

    /**
     * Every part except the bold place name comes from pair.turnManeuver. The place name is the
     * last point name of mainManeuver, falling back to the elevator or stairs word. A null
     * turnManeuver gives floor id -1L, so the floor name is empty unless the map holds that key.
     */
    fun createFloorChangeTurnByTurn(distance: String, pair: NavigationOverlay.ManeuverPair, mainManeuver: RouteManeuverOptions, floorOptionsHash: HashMap<Long, FloorOptions>, context: Context): ITurnByTurn {
        val elevatorOrStairs = getFloorChangeMethodName(context, pair.turnManeuver)
        val endFloorId = getEndFloorId(pair.turnManeuver)
        val upOrDownFloorChangeText = getFloorChangePrefix(context, pair.turnManeuver)
        val destinationFloorName = getFloorName(endFloorId, floorOptionsHash)
        val title = buildFloorChangeInstruction(distance, getEndPointName(mainManeuver, elevatorOrStairs), destinationFloorName, upOrDownFloorChangeText, context)
        return FloorChangeTurnByTurn(title, pair.mainPos)
    }

    /**
     * Like buildTitleFloorChange, but the first piece is the distance template filled with
     * distance, and no trailing space follows. The result reads "<in N ft> <bold place> <up to
     * level> <bold floor>".
     */
    fun buildFloorChangeInstruction(distance: String, elevatorOrStairs: String, destinationFloorName: String, upOrDownFloorChange: String, context: Context): SpannableStringBuilder {
        var builder: SpannableStringBuilder = SpannableStringBuilder()
        builder = builder.append("")

        val recommendText = String.format(Locale.US, context.getString(R.string.wayfinding_turn_by_turn_in_straight_start, distance))
        val recommendTextResult = recommendText.toSpannableText(context, R.style.WayFindingTurnByTurnNormalTextAppearance)
        val elevatorListTextResult = elevatorOrStairs.toSpannableText(context, R.style.WayFindingTurnByTurnBoldTextAppearance)
        val upOrDownFloorChangeResult = upOrDownFloorChange.toSpannableText(context, R.style.WayFindingTurnByTurnNormalTextAppearance)
        val destinationFloorNameResult = destinationFloorName.toSpannableText(context, R.style.WayFindingTurnByTurnBoldTextAppearance)

        builder = builder.append(recommendTextResult)
                .append(" ").append(elevatorListTextResult)
                .append(" ").append(upOrDownFloorChangeResult)
                .append(" ").append(destinationFloorNameResult)
        return builder
    }

    /**
     * Reads the last point's name, lowercases it with the default locale and looks for the
     * elevator resource word, then the stairs word. On a match it returns the resource string
     * itself. Building changes, a null name or no match give "", and the points list must not be
     * empty.
     */
    fun getFloorChangeMethodName(context: Context, turnManeuver: RouteManeuverOptions?): String {
        if (turnManeuver == null) {
            return ""
        } else {
            val maneuverTextEndPoint = turnManeuver.points[turnManeuver.points.size - 1]
            val maybeElevatorOrStairs = maneuverTextEndPoint.name
            if (isBuildingChange(turnManeuver)) {
                return ""
            } else if ((maybeElevatorOrStairs != null) && (maybeElevatorOrStairs.lowercase(Locale.getDefault()).contains(context.getString(R.string.wayfinding_elevator)))) {
                return context.getString(R.string.wayfinding_elevator)
            } else if ((maybeElevatorOrStairs != null) && (maybeElevatorOrStairs.lowercase(Locale.getDefault()).contains(context.getString(R.string.wayfinding_stairs)))) {
                return context.getString(R.string.wayfinding_stairs)
            } else {
                return ""
            }
        }
    }

    /**
     * Unlike the other create* methods, the distance here is computed from the pair's own
     * sections, with the "for" text as prefix. The target building comes from the floorId of the
     * turn maneuver's second point, so a non-null turnManeuver needs at least two points. A null
     * turnManeuver gives a null floor id and an empty building name.
     */
    fun createBuildingChangeTurnByTurn(pair: NavigationOverlay.ManeuverPair, buildingOverlayOptionsList: List<Building>, floorOptionsHash: HashMap<Long, FloorOptions>, context: Context): ITurnByTurn {
        val firstPartOfBuildingChange = context.getString(R.string.wayfinding_continue_straight)
        val distance = getSectionDistanceText(context, pair.mainManeuver, pair.turnManeuver, context.getString(R.string.wayfinding_turn_by_turn_for))
        val secondPartOfBuildingChange = context.getString(R.string.wayfinding_maneuver_change_building_end)
        val thirdPartOfBuildingChange = getBuildingName(buildingOverlayOptionsList, floorOptionsHash, pair.turnManeuver?.points?.get(1)?.floorId)
        val buildTitleBuildingChange = buildTitleBuildingChange(firstPartOfBuildingChange, distance, secondPartOfBuildingChange, thirdPartOfBuildingChange, context)
        return BuildingChangeTurnByTurn(buildTitleBuildingChange, pair.mainPos)
    }

    /**
     * Returns "" unless the context, the current section and its direction are all non-null and
     * the next section is not a plain floor change. Otherwise it fills the section distance
     * template with defaultText and the distance in feet, then collapses whitespace. For example,
     * a 10 m section supplies "33". A negative distance supplies "", and any doubled space that
     * leaves is reduced to one.
     */
    fun getSectionDistanceText(contextParam: Context?, currentSectionParam: RouteManeuverOptions?, nextSectionParam: RouteManeuverOptions?, defaultText: String): String {
        val distanceText = if ((contextParam != null)
                && (currentSectionParam != null)
                && (currentSectionParam.direction != null)
                && (isFloorChangeOnly(nextSectionParam) == false)) {
            val sectionDistanceTemplate = contextParam.getString(R.string.wayfinding_section_distance)
            val formattedDistance = formatDistanceFeet(currentSectionParam.distance)

            collapseWhitespace(String.format(Locale.US, sectionDistanceTemplate, defaultText, formattedDistance))
        } else {
            ""
        }

        return distanceText
    }

    /**
     * Two-step lookup: the floor id finds a FloorOptions entry and its buildingId, and then the
     * first Building in the list with that id gives the name. A null id, an unknown floor, a
     * missing buildingId, no matching building or a null name all give "".
     */
    fun getBuildingName(buildingOverlayOptionsListParam: List<Building>?, floorOptionsHashParam: HashMap<Long, FloorOptions>?, endFloorIdParam: Long?): String {
        if (endFloorIdParam == null) {
            return ""
        }

        var result: String = ""

        val floorOptions = floorOptionsHashParam?.get(endFloorIdParam)
        val endBuildingId = floorOptions?.buildingId

        if (endBuildingId != null) {
            val foundBuilding = buildingOverlayOptionsListParam?.find { current: Building ->
                current.id == endBuildingId
            }

            result = foundBuilding?.name ?: ""
        }

        return result
    }

    /**
     * True only for FLOOR_CHANGE maneuvers that are not building changes. A null section or any
     * other direction gives false, which lets getSectionDistanceText drop the distance only before
     * a same-building floor change.
     */
    fun isFloorChangeOnly(nextSectionParam: RouteManeuverOptions?): Boolean {
        if ((nextSectionParam != null) && (nextSectionParam.direction == RouteManeuverOptions.Direction.FLOOR_CHANGE)) {
            return !isBuildingChange(nextSectionParam)
        } else
            return false
    }

    /**
     * Compares the level of the first and last points. With a single point it compares that point
     * with itself and reports the same floor. An empty list fails on the index read.
     */
    fun getFloorChangeDirection(maneuverOptions: RouteManeuverOptions): FloorChangeDirection {
        val startFloorLevel = maneuverOptions.points[0]
        val endFloorLevel = maneuverOptions.points[maneuverOptions.points.size - 1]

        return if (startFloorLevel.level < endFloorLevel.level) {
            FloorChangeDirection.FloorChangeUp
        } else if (startFloorLevel.level > endFloorLevel.level) {
            FloorChangeDirection.FloorChangeDown
        } else {
            FloorChangeDirection.FloorChangeSameFloor
        }
    }

    /**
     * A null maneuver and a building change both give "". Otherwise up or down picks its own text,
     * and FloorChangeSameFloor reaches the else branch and uses the plain "to" text.
     */
    fun getFloorChangePrefix(context: Context, turnManeuverOptions: RouteManeuverOptions?): String {
        if (turnManeuverOptions == null) {
            return ""
        } else if (isBuildingChange(turnManeuverOptions)) {
            return ""
        } else {
            return when (getFloorChangeDirection(turnManeuverOptions)) {
                FloorChangeDirection.FloorChangeUp -> context.getString(R.string.wayfinding_up_to_level)
                FloorChangeDirection.FloorChangeDown -> context.getString(R.string.wayfinding_down_to_level)
                else -> {
                    context.getString(R.string.wayfinding_to)
                }
            }
        }
    }

    /**
     * -1L marks a missing maneuver. Otherwise the last point's floorId is returned, which requires
     * a non-empty points list.
     */
    fun getEndFloorId(turnManeuver: RouteManeuverOptions?): Long {
        if (turnManeuver == null) {
            return -1L
        } else {
            val endingPoint = turnManeuver.points[turnManeuver.points.size - 1]
            return endingPoint.floorId
        }
    }

    /**
     * Returns "" both when the id has no entry and when the entry's name is null. takeIf filters
     * out the null name before it is read.
     */
    fun getFloorName(endFloorId: Long, floorOptionsHash: HashMap<Long, FloorOptions>): String {
        return floorOptionsHash[endFloorId]?.takeIf { floorOptions ->
            floorOptions.name != null
        }?.name ?: ""
    }

    /**
     * At the call site, mainManeuver is the same options object used for dispatch, so the bold
     * place comes from its last point's name. When that name is missing, the "your destination"
     * text is used instead.
     */
    fun createArrivalTurnByTurn(distance: String, pair: NavigationOverlay.ManeuverPair, mainManeuver: RouteManeuverOptions, context: Context): ArrivalAtAppointmentTurnByTurn {
        val recommendText = String.format(Locale.US, context.getString(R.string.wayfinding_continue_straight))
        val distanceFromCurrentLocationText = String.format(Locale.US, context.getString(R.string.wayfinding_for_distance_in_feet_with_arrival, distance))
        val arrivalMarker = context.getString(R.string.wayfinding_your_destination)
        val title = buildTitleArrivalAtAppointment(recommendText, distanceFromCurrentLocationText, getEndPointName(mainManeuver, arrivalMarker), context)
        return ArrivalAtAppointmentTurnByTurn(title, pair.mainPos)
    }

    /**
     * Returns the last point's name when the list is non-empty and that name is non-null.
     * Otherwise it returns the fallback unchanged, so an empty points list gives currentPlaceName.
     */
    fun getEndPointName(mainManeuver: RouteManeuverOptions, currentPlaceName: String): String {
        var result = currentPlaceName
        val count = mainManeuver.points.size
        if (count > 0) {
            mainManeuver.points?.let {
                val maneuverTextEndPoint = it[count - 1]
                if (maneuverTextEndPoint != null) {
                    if (maneuverTextEndPoint.name != null) {
                        result = maneuverTextEndPoint.name
                    }
                }
            }
        }

        return result
    }

    /**
     * Negative distances give ""; otherwise the distance is converted to whole feet, rounded up.
     * For example, 0 gives "0" and 3 m (9.84 ft) gives "10".
     */
    fun formatDistanceFeet(distanceMeters: Double): String {
        return if (distanceMeters >= 0) {
            metersToFeet(distanceMeters).toInt().toString()
        } else {
            ""
        }
    }

    /**
     * The message goes into an unstyled builder, so no bold or normal spans are applied, and
     * pair.mainPos is still kept.
     */
    fun createUnknownTurnByTurn(pair: NavigationOverlay.ManeuverPair, errorMessage: String): ITurnByTurn {
        return UnknownTurnByTurn(SpannableStringBuilder(errorMessage), pair.mainPos)
    }

    /**
     * With a null context, only one unknown entry is returned, built from the first pair with a
     * fixed English message, so maneuverPairs must not be empty then. Otherwise each pair yields
     * at most one entry, in input order.
     */
    fun buildListOfIndoorTurnByTurns(context: Context?, maneuverPairs: ArrayList<NavigationOverlay.ManeuverPair>, campusBuildings: List<Building>, allFloorOptions: HashMap<Long, FloorOptions>): ArrayList<ITurnByTurn> {
        val turnByTurns = ArrayList<ITurnByTurn>()
        if (context == null) {
            //something bad happened, just return without rest of directions
            val firstDirection = maneuverPairs[0]
            turnByTurns.add(createUnknownTurnByTurn(firstDirection, "Unable to determine walking directions"))
            return turnByTurns
        } else {

            maneuverPairs.forEach { maneuver ->
                val distance = formatDistanceFeet(maneuver.mainManeuver?.distance ?: 0.0)
                val maneuverOptions = maneuver.turnManeuver ?: maneuver.mainManeuver

                // A null maneuver, or a null or unlisted direction, reaches the else branch and
                // produces an unknown entry with the resource error text.
                val turnByTurn = when (maneuverOptions?.direction) {
                    RouteManeuverOptions.Direction.STRAIGHT -> {
                        //end destination
                        maneuverOptions?.let { options ->
                            if (options.isTurnManeuver) {
                                createStraightTurnByTurn(distance, maneuver, context)
                            } else {
                                createArrivalTurnByTurn(distance, maneuver, options, context)
                            }
                        }
                    }
                    RouteManeuverOptions.Direction.LEFT -> {
                        createLeftTurnByTurn(distance, maneuver, context)
                    }
                    RouteManeuverOptions.Direction.RIGHT -> {
                        createRightTurnByTurn(distance, maneuver, context)
                    }
                    RouteManeuverOptions.Direction.BEAR_RIGHT -> {
                        createBearRightTurnByTurn(distance, maneuver, context)
                    }
                    RouteManeuverOptions.Direction.BEAR_LEFT -> {
                        createBearLeftTurnByTurn(distance, maneuver, context)
                    }
                    RouteManeuverOptions.Direction.FLOOR_CHANGE -> {
                        // This test uses pair.turnManeuver directly, not maneuverOptions. When the
                        // turn maneuver is null, the result is false and the floor-change path is
                        // taken with the main maneuver.
                        if (isBuildingChange(maneuver.turnManeuver)) {
                            createBuildingChangeTurnByTurn(maneuver, campusBuildings, allFloorOptions, context)
                        } else {
                            maneuverOptions?.let { options ->
                                createFloorChangeTurnByTurn(distance, maneuver, options, allFloorOptions, context)
                            }
                        }
                    }
                    else -> {
                        createUnknownTurnByTurn(maneuver, context.getString(R.string.wayfinding_error_unable_to_determine_walking_directions))
                    }
                }

                // Only non-null results are added, so the output can be shorter than
                // maneuverPairs.
                turnByTurn?.let {
                    turnByTurns.add(it)
                }
            }

            return turnByTurns
        }
    }

    /**
     * Uses the slight-left text with the "in distance" template. It returns ITurnByTurn, while
     * createBearRightTurnByTurn returns its concrete type.
     */
    internal fun createBearLeftTurnByTurn(distance: String, pair: NavigationOverlay.ManeuverPair, context: Context): ITurnByTurn {
        val turnLeftText = String.format(Locale.US, context.getString(R.string.wayfinding_slight_left))
        val distanceFromCurrentLocationText = String.format(Locale.US, context.getString(R.string.wayfinding_in_distance_in_feet, distance))

        val title = buildTitleBoldTextFirst(turnLeftText, distanceFromCurrentLocationText, context)
        return BearLeftTurnByTurn(title, pair.mainPos)
    }

    /**
     * Mirror of createBearLeftTurnByTurn with the slight-right text.
     */
    internal fun createBearRightTurnByTurn(distance: String, pair: NavigationOverlay.ManeuverPair, context: Context): BearRightTurnByTurn {
        val turnRightText = String.format(Locale.US, context.getString(R.string.wayfinding_slight_right))
        val distanceFromCurrentLocationText = String.format(Locale.US, context.getString(R.string.wayfinding_in_distance_in_feet, distance))

        val title = buildTitleBoldTextFirst(turnRightText, distanceFromCurrentLocationText, context)
        return BearRightTurnByTurn(title, pair.mainPos)
    }
}
