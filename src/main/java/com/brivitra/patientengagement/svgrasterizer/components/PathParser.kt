/*
 * Turns an SVG path data string into an android.graphics.Path by reading it through one cursor,
 * currentChar, which nextChar and nextFloat both advance and leave on the last character they
 * consumed. parse keeps the current point, the last control point and the start of the current
 * subpath, and applies each command to the Path. Relative commands are resolved against the
 * current point. After each command, parse either reads a new command letter or repeats the same
 * command on the next group of numbers, and a missing number or an unknown letter stops it with
 * the partly built path and an error message.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/**
 * Given a path d value, parses it and returns an android.graphics.Path
 */
internal class PathParser(inputPathData: String) {
    /**
     * Index of the last character consumed, starting at -1 so the first advance lands on index 0.
     * It is never reset, so each instance can parse its data only once.
     */
    private var currentChar = -1

    /**
     * Tabs are dropped up front because skipWhiteSpace only skips spaces and commas, so every
     * index below refers to this stripped string.
     */
    private val pathData = inputPathData.replace("\t", "")

    fun parse(): PathParserResult {
        // Uses a fresh Path and ArcProvider when the caller does not supply its own.
        return parse(android.graphics.Path(), ArcProvider())
    }

    /**
     * On any error the returned result still holds the path as far as it was built, so callers
     * must check error before using it.
     */
    fun parse(path: android.graphics.Path, arcProvider: ArcProvider): PathParserResult {
        var prevX = 0f
        var prevY = 0f

        var prevControlX = 0.0f
        var prevControlY = 0.0f

        var prevMoveX = 0f
        var prevMoveY = 0f

        // An empty or all-space string gives null here and fails this check.
        var previousCommand = nextChar()
        if (previousCommand != 'm' && previousCommand != 'M') {
            return PathParserResult(path,"SVG must start with m or M")
        }

        // Each pass handles one set of arguments for previousCommand; the loop ends once a read
        // pushes the cursor past the end.
        while (currentChar < pathData.length) {
            when (previousCommand) {
                'm', 'M' -> {
                    val possibleX = nextFloat()
                    val possibleY = nextFloat()
                    if (possibleX == null) {
                        return PathParserResult(path,"M/m command must have an X value")
                    } else if (possibleY == null) {
                        return PathParserResult(path,"M/m command must have an Y value")
                    }

                    // A relative move is offset from the current point; for the first command the
                    // current point is (0, 0), so "m5 5" and "M5 5" give the same point.
                    if (previousCommand == 'm') {
                        prevX += possibleX
                        prevY += possibleY
                    } else {
                        prevX = possibleX
                        prevY = possibleY
                    }

                    path.moveTo(prevX, prevY)
                    // Coordinates following a moveto are implicit lineto commands.
                    previousCommand = if (previousCommand == 'm') 'l' else 'L'

                    // Remembered so that Z can return the current point to where this subpath
                    // began.
                    prevMoveX = prevX
                    prevMoveY = prevY
                    // Every non-curve command sets the control point to the current point, so a
                    // following S or T reflects onto the current point itself.
                    prevControlX = prevX
                    prevControlY = prevY
                }

                'l', 'L' -> {
                    val possibleX = nextFloat()
                    val possibleY = nextFloat()
                    if (possibleX == null) {
                        return PathParserResult(path,"L/l command must have an X value")
                    } else if (possibleY == null) {
                        return PathParserResult(path,"L/l command must have an Y value")
                    }

                    if (previousCommand == 'l') {
                        prevX += possibleX
                        prevY += possibleY
                    } else {
                        prevX = possibleX
                        prevY = possibleY
                    }

                    path.lineTo(prevX, prevY)
                    prevControlX = prevX
                    prevControlY = prevY
                }

                'h', 'H' -> {
                    val possibleX = nextFloat()
                    if (possibleX == null) {
                        return PathParserResult(path,"H/h command must have an X value")
                    }

                    if (previousCommand == 'h') {
                        prevX += possibleX
                    } else {
                        prevX = possibleX
                    }

                    path.lineTo(prevX, prevY)
                    prevControlX = prevX
                    prevControlY = prevY
                }

                'v', 'V' -> {
                    val possibleY = nextFloat()
                    if (possibleY == null) {
                        return PathParserResult(path,"V/v command must have an Y value")
                    }

                    if (previousCommand == 'v') {
                        prevY += possibleY
                    } else {
                        prevY = possibleY
                    }

                    path.lineTo(prevX, prevY)
                    prevControlX = prevX
                    prevControlY = prevY
                }

                'c', 'C' -> {
                    val possibleX1 = nextFloat()
                    val possibleY1 = nextFloat()
                    val possibleX2 = nextFloat()
                    val possibleY2 = nextFloat()
                    val possibleX3 = nextFloat()
                    val possibleY3 = nextFloat()
                    if (possibleX1 == null) {
                        return PathParserResult(path,"C/c command must have an x1 value")
                    } else if (possibleY1 == null) {
                        return PathParserResult(path,"C/c command must have an y1 value")
                    } else if (possibleX2 == null) {
                        return PathParserResult(path,"C/c command must have an x2 value")
                    } else if (possibleY2 == null) {
                        return PathParserResult(path,"C/c command must have an y2 value")
                    } else if (possibleX3 == null) {
                        return PathParserResult(path,"C/c command must have an X value")
                    } else if (possibleY3 == null) {
                        return PathParserResult(path,"C/c command must have an Y value")
                    }

                    var x1 = possibleX1
                    var y1 = possibleY1
                    var x2 = possibleX2
                    var y2 = possibleY2
                    var x3 = possibleX3
                    var y3 = possibleY3

                    // In relative form all three points are offsets from the same start point, not
                    // from each other.
                    if (previousCommand == 'c') {
                        x1 += prevX
                        y1 += prevY
                        x2 += prevX
                        y2 += prevY
                        x3 += prevX
                        y3 += prevY
                    }

                    path.cubicTo(x1, y1, x2, y2, x3, y3)
                    prevX = x3
                    prevY = y3

                    // The second control point is kept so that a following S can mirror it.
                    prevControlX = x2
                    prevControlY = y2
                }

                's', 'S' -> {
                    // The first control point mirrors the previous one through the current point:
                    // a curve ending at (10,10) with control (8,6) gives (12,14). It is computed
                    // before prevX/prevY change.
                    val x1 = prevX * 2f - prevControlX
                    val y1 = prevY * 2f - prevControlY

                    val possibleX2 = nextFloat()
                    val possibleY2 = nextFloat()
                    val possibleX3 = nextFloat()
                    val possibleY3 = nextFloat()
                    if (possibleX2 == null) {
                        return PathParserResult(path,"S/s command must have an x2 value")
                    } else if (possibleY2 == null) {
                        return PathParserResult(path,"S/s command must have an y2 value")
                    } else if (possibleX3 == null) {
                        return PathParserResult(path,"S/s command must have an X value")
                    } else if (possibleY3 == null) {
                        return PathParserResult(path,"S/s command must have an Y value")
                    }

                    var x2 = possibleX2
                    var y2 = possibleY2
                    var x3 = possibleX3
                    var y3 = possibleY3

                    // Only the explicit control point and end point are shifted; x1 is already
                    // absolute.
                    if (previousCommand == 's') {
                        x2 += prevX
                        y2 += prevY
                        x3 += prevX
                        y3 += prevY
                    }

                    path.cubicTo(x1, y1, x2, y2, x3, y3)
                    prevX = x3
                    prevY = y3

                    prevControlX = x2
                    prevControlY = y2
                }

                'a', 'A' -> {
                    val possibleRx = nextFloat()
                    val possibleRy = nextFloat()
                    val possibleXRotation = nextFloat()
                    // The arc and sweep flags are read as ordinary floats and passed on unchanged.
                    val possibleArcFlag = nextFloat()
                    val possibleSweepFlag = nextFloat()
                    val possibleX = nextFloat()
                    val possibleY = nextFloat()

                    if (possibleRx == null) {
                        return PathParserResult(path,"A/a command must have an rx value")
                    } else if (possibleRy == null) {
                        return PathParserResult(path,"A/a command must have an ry value")
                    } else if (possibleXRotation == null) {
                        return PathParserResult(path,"A/a command must have an xAxisRotation value")
                    } else if (possibleArcFlag == null) {
                        return PathParserResult(path,"A/a command must have an largeArcFlag value")
                    } else if (possibleSweepFlag == null) {
                        return PathParserResult(path,"A/a command must have an sweepFlag value")
                    } else if (possibleX == null) {
                        return PathParserResult(path,"A/a command must have an X value")
                    } else if (possibleY == null) {
                        return PathParserResult(path,"A/a command must have an Y value")
                    }

                    var x = possibleX
                    var y = possibleY
                    if (previousCommand == 'a') {
                        x += prevX
                        y += prevY
                    }

                    // The current point is passed as the arc's start, so it must still hold the
                    // previous end point here.
                    arcProvider.arcTo(path, prevX, prevY, possibleRx, possibleRy, possibleXRotation, possibleArcFlag, possibleSweepFlag, x, y)

                    prevX = x
                    prevY = y
                    prevControlX = prevX
                    prevControlY = prevY
                }

                'q', 'Q' -> {
                    val possibleX1 = nextFloat()
                    val possibleY1 = nextFloat()
                    val possibleX2 = nextFloat()
                    val possibleY2 = nextFloat()
                    if (possibleX1 == null) {
                        return PathParserResult(path,"Q/q command must have an x1 value")
                    } else if (possibleY1 == null) {
                        return PathParserResult(path,"Q/q command must have an y1 value")
                    } else if (possibleX2 == null) {
                        return PathParserResult(path,"Q/q command must have an X value")
                    } else if (possibleY2 == null) {
                        return PathParserResult(path,"Q/q command must have an Y value")
                    }

                    var x1 = possibleX1
                    var y1 = possibleY1
                    var x2 = possibleX2
                    var y2 = possibleY2

                    if (previousCommand == 'q') {
                        x1 += prevX
                        y1 += prevY
                        x2 += prevX
                        y2 += prevY
                    }

                    path.quadTo(x1, y1, x2, y2)
                    prevX = x2
                    prevY = y2
                    // The quadratic control point is kept so that a following T can mirror it.
                    prevControlX = x1
                    prevControlY = y1
                }

                't', 'T' -> {
                    // The reflected control point is already absolute.
                    val x1 = prevX * 2f - prevControlX
                    val y1 = prevY * 2f - prevControlY

                    val possibleX2 = nextFloat()
                    val possibleY2 = nextFloat()
                    if (possibleX2 == null) {
                        return PathParserResult(path,"T/t command must have an X value")
                    } else if (possibleY2 == null) {
                        return PathParserResult(path,"T/t command must have an Y value")
                    }

                    var x2 = possibleX2
                    var y2 = possibleY2
                    if (previousCommand == 't') {
                        x2 += prevX
                        y2 += prevY
                    }

                    path.quadTo(x1, y1, x2, y2)
                    prevControlX = x1
                    prevControlY = y1

                    prevX = x2
                    prevY = y2

                }

                'z', 'Z' -> {
                    path.close()
                    // After closing, the current point goes back to the subpath start that the
                    // last M/m stored.
                    prevX = prevMoveX
                    prevY = prevMoveY
                }

                else -> {
                    // Reached for any letter not handled above, such as 'x'.
                    return PathParserResult(path,"Encountered unknown path command: $previousCommand")
                }
            }

            // Is there another drawing operation using the same command on these same params.
            if (!isThereANextChar()) {
                // At the end of the data this advance moves currentChar to pathData.length and
                // returns null, which ends the loop.
                previousCommand = nextChar()
            } else if (isNextCharALetter(currentChar)) {
                // Otherwise previousCommand is kept, so "L1 2 3 4" draws two lines, and after M
                // the implicit L/l applies.
                previousCommand = nextChar()
            }
        }

        return PathParserResult(path, null)
    }

    /**
     * Looks at the character after index and skips spaces only, so a comma in front of a letter
     * makes this false. Only ASCII letters a–z in either case count.
     */
    private fun isNextCharALetter(index: Int): Boolean {
        return if (index < pathData.length) {
            if (pathData[index + 1] == ' ') {
                isNextCharALetter(index + 1)
            } else {
                "qwertyuioplkjhgfdsazxcvbnm".contains(pathData[index + 1].lowercaseChar())
            }
        } else false
    }

    private fun isThereANextChar(): Boolean {
        // True while at least one character remains after the cursor.
        return (currentChar + 1) < pathData.length
    }

    private fun nextChar(): Char? {
        // The cursor moves past the last consumed character before the skip, so it lands on the
        // next non-separator character.
        currentChar++
        skipWhiteSpace()
        return if (currentChar >= pathData.length) {
            null
        } else {
            pathData[currentChar]
        }
    }

    /**
     * Reads one number: an optional leading minus, digits and at most one dot, with no plus sign
     * or exponent. Adjacent numbers split at a second minus or a second dot, so "-5-3" gives -5
     * then -3, and "0.5.5" gives 0.5 then .5.
     */
    private fun nextFloat(): Float? {
        currentChar++
        skipWhiteSpace()

        if (currentChar >= pathData.length) {
            // Returns null at the end of the data, which callers report as a missing value.
            return null
        }

        val startIndex = currentChar
        var shouldContinue = true
        var hasDecimalSeparator = false
        while (shouldContinue && currentChar < pathData.length) {
            val currentCharacter = pathData[currentChar]
            if ((currentChar == startIndex && currentCharacter == '-') || "0123456789".contains(currentCharacter)) {
                currentChar++
                shouldContinue = true
                continue
            } else if (currentCharacter == '.' && !hasDecimalSeparator) {
                currentChar++
                shouldContinue = true
                hasDecimalSeparator = true
                continue
            }

            shouldContinue = false
        }

        // A command letter at the cursor gives an empty substring, and a lone "-" or "." gives
        // text that cannot parse; both produce null.
        val number = pathData.substring(startIndex, currentChar).toFloatOrNull()
        // Steps back so the cursor rests on the number's last character, the same convention
        // nextChar uses. For example, "10 " leaves it on the '0'.
        currentChar -= 1

        return number
    }

    private fun skipWhiteSpace() {
        // Spaces and commas are treated alike as separators.
        while (currentChar < pathData.length && (pathData[currentChar] == ' ' || pathData[currentChar] == ',')) {
            currentChar++
        }
    }
}
