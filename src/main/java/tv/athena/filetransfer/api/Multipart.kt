/*
 * Describes one file part of a multipart upload and parcels it as four strings. Only mFile is
 * required; the name, content type and part name default to null.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

data class Multipart(val mFile: String,
                     var mFileName: String? = null,
                     var mContentType: String? = null,
                     var mName: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    /**
     * The write order must match the Parcel constructor's read order, because the Parcel stores no
     * field names; swapping two lines would silently swap those values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mFile)
        parcel.writeString(mFileName)
        parcel.writeString(mContentType)
        parcel.writeString(mName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Multipart> {
        override fun createFromParcel(parcel: Parcel): Multipart {
            return Multipart(parcel)
        }

        override fun newArray(size: Int): Array<Multipart?> {
            return arrayOfNulls(size)
        }
    }

}
