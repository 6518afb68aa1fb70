/*
 * An Exception whose construction alone logs its message through CycloneLogger.
 */
package mayo.mobile.cyclone

class CycloneException(override val message: String) : Exception(message) {
    init {
        CycloneLogger.logException(message)
    }
}
