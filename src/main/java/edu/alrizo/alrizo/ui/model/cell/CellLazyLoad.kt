/*
 * Lazy-load cell marker; equality and hash depend only on the class, so all instances are
 * interchangeable.
 */
package edu.alrizo.alrizo.ui.model.cell

class CellLazyLoad {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
