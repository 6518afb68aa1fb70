/*
 * Carries a converted body and a status code, which stays -1 until it is set.
 */
package mayo.mobile.cyclone

class CycloneResponse<T> (var body: T? = null, var code: Int = -1)
