/*
 * Helpers for the Wear Data Layer that list connected node ids and store an appointment list in a
 * DataMap as raw Parcel bytes under WEAR_APPOINTMENTS_LIST. The put and get methods must be used
 * as a pair, because the stored bytes are in Parcel's typed-array format.
 */
package edu.alrizo.library.utility

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import edu.alrizo.library.model.patient.Appointment
import edu.alrizo.library.utility.SharedConstants.WEAR_APPOINTMENTS_LIST
import java.util.ArrayList
import java.util.concurrent.ExecutionException

object DataMapParcelableUtils {
    /**
     * Return nodes from context.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun getNodes(context: Context): Collection<String> {
        // Tasks.await blocks the calling thread until the connected-node query finishes, so this
        // must not be called on the main thread.
        return Tasks.await(Wearable.getNodeClient(context).connectedNodes).map { it.id }
    }

    /**
     * Return list of appointments.
     */
    fun getParcelableList(dataMap: DataMap, creator: Parcelable.Creator<Appointment>): ArrayList<Appointment> {
        val result = arrayListOf<Appointment>()
        // If the key is absent, nothing is read and the returned list is empty.
        dataMap.getByteArray(WEAR_APPOINTMENTS_LIST)?.let {bArray ->
            val parcel = Parcel.obtain()
            parcel.unmarshall(bArray, 0, bArray.size)
            // unmarshall leaves the read position at the end, so it is rewound before reading.
            parcel.setDataPosition(0)
            parcel.readTypedList(result, creator)
            parcel.recycle()
        }

        return result
    }

    /**
     * Put appointments list into Wear data.
     */
    fun putParcelableList(dataMap: DataMap, parcelables:List<Appointment>?) {
        val parcel = Parcel.obtain()
        // writeTypedArray writes a count and then, for each element, a presence flag;
        // readTypedList reads that same layout.
        parcel.writeTypedArray(parcelables?.toTypedArray(), 0)
        parcel.setDataPosition(0)
        dataMap.putByteArray(WEAR_APPOINTMENTS_LIST, parcel.marshall())
        parcel.recycle()
    }
}
