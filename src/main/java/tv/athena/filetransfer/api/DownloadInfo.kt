/*
 * Carries one download request (URL, target path and file name, resume flag, priority) through a
 * Parcel. The Parcel constructor must read fields in exactly the order writeToParcel writes them,
 * because the fields are stored without names.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

data class DownloadInfo(var url: String,
                        var filePath: String,
                        var fileName: String,
                        var isContinuing: Boolean? = false,
                        var priority: Int = Prioritylevel.LOW) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        // writeValue records the value's type with it, so a null isContinuing survives the round
        // trip and comes back through readValue and the safe cast.
        parcel.writeValue(isContinuing)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            return DownloadInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }

}
