/*
 * Mutable pair of VarArgResourceString values holding a reading's record and its timestamp.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class ReadingResult(var record: VarArgResourceString, var timeStamp: VarArgResourceString)
