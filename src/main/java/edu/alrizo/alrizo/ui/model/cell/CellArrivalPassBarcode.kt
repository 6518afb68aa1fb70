/*
 * Holds a title, a nullable barcode URL and a description for one cell.
 */
package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.ui.model.VarArgResourceString

class CellArrivalPassBarcode(
        val title: VarArgResourceString,
        val barcodeUrl: String?,
        val description: VarArgResourceString
)
