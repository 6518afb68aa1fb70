/*
 * Represents one radiology image by its index and optional raw bytes, with equality and hashing
 * written by hand.
 */
package edu.alrizo.alrizo.ui.model.cell

data class CellRadiologyImage(
  val index: Int,
  val contentBytes: ByteArray?
) {
  // Image bytes are compared by content, not by reference.
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as CellRadiologyImage
    if (index != other.index) return false
    if (contentBytes != null) {
      if (other.contentBytes == null) return false
      if (!contentBytes.contentEquals(other.contentBytes)) return false
    } else if (other.contentBytes != null) return false
    return true
  }

  override fun hashCode(): Int {
    var result = index
    // A null array adds 0, so index 2 with no bytes hashes to 62.
    result = 31 * result + (contentBytes?.contentHashCode() ?: 0)
    return result
  }
}
