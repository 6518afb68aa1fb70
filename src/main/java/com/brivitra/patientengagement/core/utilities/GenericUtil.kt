package com.brivitra.patientengagement.core.utilities

import java.io.Closeable
import java.io.IOException
import kotlin.jvm.JvmStatic

class GenericUtil {
    companion object {
        /**
         * Closes a closeable, swallowing any IOException thrown on close.
         *
         * @return false if closeable will throw exception on close; true otherwise.
         */
        @JvmStatic
        fun closeCloseable(closeable: Closeable?): Boolean {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (ioe: IOException) {
                    // A failed close is reported through the return value only; the exception is
                    // not rethrown.
                    return false
                }
            }
            // A null closeable counts as closed successfully.
            return true
        }
    }
}
