/*
 * An Exception that carries an ErrorCode next to its message, so a failure can be thrown and still
 * report its SDK code.
 */
package admodel

import io.weldero.mobile.core.models.ErrorCode

class AdError(
    override val message: String,
    val code: ErrorCode
) : Exception(message) {
    /**
     * rawValue shows the code's enum name and value shows its toString.
     */
    override fun toString(): String {
        // An INIT_ERROR code shows its enum name and its toString side by side.
        return "AdError(code=ErrorCode(rawValue=${code.name}, value=$code), message=$message)"
    }
}
