package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 * @param[create] 需要自定义创建对象，比如构造函数不能创建对象的时候
 */
inline fun <reified T> parcelableCreator(crossinline create: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = create(source)
    // Elements start as null, as the creator contract expects.
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}

// Any non-zero int is read as true
fun Parcel.readBoolean() = 0 != readInt()

/**
 * Pairs with readBoolean above, which maps 1 back to true.
 */
fun Parcel.writeBoolean(value: Boolean) {
    // true is written as 1, false as 0
    writeInt(if (value) 1 else 0)
}
