/*
 * Holds the data behind a Send Feedback cell: what BaseCell keeps plus an optional url and a flag
 * for an external link icon. The shorter constructors chain to longer ones and pass false for the
 * flag, so url is set only through the four-argument form.
 */
package edu.alrizo.alrizo.model.cell.profile

import edu.alrizo.library.model.cell.BaseCell
import edu.alrizo.library.model.cell.CellType

/**
 * Implementation of BaseCell for the Send Feedback option.
 */
class SendFeedbackCell : BaseCell {
    @JvmField
    var url: String? = null
    @JvmField
    var hasExternalLinkIcon = false

    constructor(cellType: CellType?) : this(cellType, false)

    constructor(cellType: CellType?, title: String?) : this(cellType, title, false)

    constructor(cellType: CellType?, title: String?, url: String?) : this(cellType, title, url, false)

    /**
     * On this path, with no title, only BaseCell's single-argument constructor runs.
     */
    constructor(cellType: CellType?, hasExternalLinkIcon: Boolean) : super(cellType) {
        this.hasExternalLinkIcon = hasExternalLinkIcon
    }

    constructor(cellType: CellType?, title: String?, hasExternalLinkIcon: Boolean)
            : super(cellType, title) {
        this.hasExternalLinkIcon = hasExternalLinkIcon
    }

    constructor(cellType: CellType?, title: String?, url: String?, hasExternalLinkIcon: Boolean)
            : super(cellType, title) {
        this.url = url
        this.hasExternalLinkIcon = hasExternalLinkIcon
    }
}
