/*
 * Describes one multipart upload: target URL, file parts, optional form params and headers, and
 * priority. It parcels the parts as a list and the two maps as generic maps, and reads them back
 * in the same order they were written.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList
import java.util.HashMap

data class UploadInfo(
        var url: String,
        var multipart: ArrayList<Multipart>,
        var params: HashMap<String, String>? = null,
        var header: HashMap<String, String>? = null,
        var priority: Int = Prioritylevel.LOW) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            arrayListOf<Multipart>().apply {
                // readList fills this new list in place, using Multipart's class loader so each
                // element is rebuilt through Multipart.CREATOR.
                parcel.readList(this as MutableList<Any?>, Multipart::class.java.classLoader)
            },
            parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
            parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeList(multipart as MutableList<Any?>)
        // writeMap writes a null map as a marker that readHashMap turns back into null, so params
        // and header stay nullable across the round trip.
        parcel.writeMap(params as MutableMap<Any?, Any?>?)
        parcel.writeMap(header as MutableMap<Any?, Any?>?)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        override fun createFromParcel(parcel: Parcel): UploadInfo {
            return UploadInfo(parcel)
        }

        override fun newArray(size: Int): Array<UploadInfo?> {
            return arrayOfNulls(size)
        }
    }

}
