/*
 * Builds a square, framed version of a photo and saves it as a JPEG. The photo is scaled into a
 * white canvas, one of four overlay slides is drawn over it, and then an optional location line,
 * an optional date line and a rotated day number are drawn where that slide's layout puts them.
 * slider chooses the slide, scales every coordinate from a 4000-pixel reference layout and calls
 * getAddress. getAddress tries the system geocoder on the EXIF GPS position, then an OpenStreetMap
 * Nominatim reverse lookup, and otherwise returns a fixed default. The chosen slide index is saved
 * in AppPreferences, and the next call excludes it, so two calls in a row never use the same
 * slide.
 */
package com.pririvia.camera.renderpicture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import androidx.core.content.res.ResourcesCompat
import androidx.exifinterface.media.ExifInterface
import app.camera.util.BitmapFileWriter
import app.camera.util.DeviceUtils
import app.device.AppPreferences
import com.blankj.utilcode.util.LogUtils
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitString
import java.text.MessageFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import org.json.JSONObject

/**
 * Holds only a companion object, so callers use slider without making an instance.
 */
class KDchrome {

    companion object {

        /**
         * Suspends only inside getAddress. ei is used only for the GPS position, while the date is
         * read again from the file at filePath. day is drawn as the large rotated number.
         */
        suspend fun slider(context: Context, filePath: String, bitmap: Bitmap, imageWidth: Int, imageHeight: Int,
                           day: Int, ei: ExifInterface?) {
            val slidesResource = arrayListOf(R.drawable.renderpicture_kdchrome_slide_01, R.drawable.renderpicture_kdchrome_slide_02,
                R.drawable.renderpicture_kdchrome_slide_03, R.drawable.renderpicture_kdchrome_slide_04)
            // Slide indexes are weighted: 0, 1 and 2 appear three times each and 3 appears once.
            // After the previous index is removed, at least two distinct values remain, so
            // random() never sees an empty list.
            val ifs = arrayListOf(0,0,0,1,1,1,2,2,2,3)
            val ismls = ArrayList<Int>()
            for (i in ifs) {
                if(i != AppPreferences.instance.kdchromeSlideIndex) {
                    ismls.add(i)
                }
            }
            val slideIndex = ismls.random()
            AppPreferences.instance.kdchromeSlideIndex = slideIndex
            val slide = slidesResource[slideIndex]

            // These defaults are slide 0's positions in the 4000-pixel reference layout. Slide 0
            // is the only slide that draws both address and date.
            var addressX: Float = 411f.toFloat()
            var addressY: Float = 3303f.toFloat()
            var addressTextSize: Float = 150f.toFloat()
            var dateX: Float = 409f.toFloat()
            var dateY: Float = 3557f.toFloat()
            var dateTextSize: Float = 120f.toFloat()
            var dayColor: Int = Color.parseColor("#4F4A4C")
            // A text size of 0 turns that line off. Slide 1 draws only the date, slide 2 only the
            // address, and slide 3 neither.
            if(slideIndex == 1) {
                dayColor = Color.parseColor("#9B3C49")
                dateTextSize = 200f.toFloat()
                dateX = 1277f.toFloat()
                dateY = 3324f.toFloat()

                addressX = 0f
                addressY = 0f
                addressTextSize = 0f
            } else if(slideIndex == 2) {
                dayColor = Color.parseColor("#9B3C49")
                addressX = 470f
                addressY = 3309f
                addressTextSize = 160f

                dateX = 0f
                dateY = 0f
                dateTextSize = 0f
            } else if(slideIndex == 3) {
                dayColor = Color.parseColor("#9B3C49")
                addressX = 0f
                addressY = 0f
                addressTextSize = 0f

                dateX = 0f
                dateY = 0f
                dateTextSize = 0f
            }

            // Reference layout: a 4000×4000 canvas with the photo fitted into 3200×2133 at (400,
            // 933).
            val wSize = 2133
            val hSize = 3200
            val size = 4000
            val side = size.toFloat()
            val kSize = if(imageWidth>imageHeight) imageWidth else imageHeight
            // Example: a 3000×2000 photo gives times 0.75. Then outSize is 3000, outWidth is 1599,
            // outHeight is 2400, and outX and outY are 300 and 699.75.
            var times = kSize.toFloat()/side

            var outWidth = wSize
            var outHeight = hSize
            var outSize = size
            var outX = 400f
            var outY = 933f
            var dayX = 3640f
            var dayY = 3401f
            var daySize = 180f
            var addressSize = addressTextSize
            // Layouts are only shrunk, never enlarged. A photo whose longer side is 4000 or more
            // gets the full 4000-pixel canvas.
            if(times < 1) {
                outWidth = (wSize.toFloat() * times).toInt()
                outHeight = (hSize.toFloat() * times).toInt()
                outSize = (side * times).toInt()
                outX *= times
                outY *= times
                dayX *= times
                dayY *= times
                daySize *= times
                addressSize *= times

                addressX *= times
                addressY *= times
                addressTextSize *= times

                dateX *= times
                dateY *= times
                dateTextSize *= times
            }

            LogUtils.i("imageWidth: $imageWidth, imageHeight: $imageHeight, kdchrome size $outSize")
            // RGB_565 has no alpha channel, so the white fill on the next lines is the background
            // behind anything the photo does not cover.
            val mBitmap = Bitmap.createBitmap(outSize, outSize, Bitmap.Config.RGB_565)
            val mCanvas = Canvas(mBitmap)
            mCanvas.drawARGB(255, 255, 255, 255)
            val mPaint = Paint()
            mPaint.isAntiAlias = true

            // The day number is drawn rotated by this angle
            val dayDegrees = 180f
            // For portrait photos the whole canvas is rotated 90° about its centre. All later
            // drawing then happens in the turned frame until the restore near the end.
            if(imageWidth < imageHeight) {
                mCanvas.save()
                mCanvas.rotate(90f, outSize.toFloat() / 2, outSize.toFloat() / 2)
            }
            var filBitmap: Bitmap
            // Both branches produce a photo bitmap outHeight wide and outWidth tall. A portrait
            // photo is scaled to outWidth×outHeight and then turned by -90°, so it fits the same
            // window as a landscape one.
            if(imageWidth < imageHeight) {
                val matrix = Matrix()
                matrix.postScale(outWidth.toFloat()/imageWidth, outHeight.toFloat()/imageHeight)
                matrix.postRotate(-90f)
                filBitmap = BitmapFileWriter.transformBitmap(bitmap, matrix)
            } else {
                val matrix = Matrix()
                matrix.postScale(outHeight.toFloat()/imageWidth, outWidth.toFloat()/imageHeight)
                filBitmap = BitmapFileWriter.transformBitmap(bitmap, matrix)
            }
            val filMatrix = Matrix()
            filMatrix.postTranslate(outX, outY)
            mCanvas.drawBitmap(filBitmap, filMatrix, mPaint)

            val slideBitmap = BitmapFactory.decodeResource(context.resources, slide)
            val slideMatrix = Matrix()
            // The slide is stretched on each axis to cover the whole square and is drawn after the
            // photo, so it lies on top of it.
            slideMatrix.postScale(outSize.toFloat()/slideBitmap.width, outSize.toFloat()/slideBitmap.height)
            mCanvas.drawBitmap(slideBitmap, slideMatrix, mPaint)

            // 居住地址
            val mTypeface = ResourcesCompat.getFont(context, R.font.adler)

            if(addressTextSize > 0) {
                val addressPaint = Paint()
                addressPaint.typeface = mTypeface
                addressPaint.textSize = addressSize
                addressPaint.color = Color.parseColor("#4F4A4C")
                // drawText takes a baseline, so adding the font's ascent makes addressY the top of
                // the text instead.
                val mNumDayY = addressY + abs(addressPaint.fontMetrics.ascent)
                var address = getAddress(context, ei)
                mCanvas.drawText(address, addressX, mNumDayY, addressPaint)
            }

            // 日期
            if(dateTextSize > 0) {
                try {
                    val simpleMonth = SimpleDateFormat()
                    val simpleDay = SimpleDateFormat()
                    simpleMonth.applyPattern("MM")
                    simpleDay.applyPattern("dd, yyyy")
                    var month = simpleMonth.format(Date())
                    var dayNum = simpleDay.format(Date())
                    try {
                        // The date comes from the EXIF DateTime in the standard "yyyy:MM:dd
                        // HH:mm:ss" form. If the tag is missing or cannot be parsed, the current
                        // date computed above is kept.
                        month = simpleMonth.format(SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(ExifInterface(filePath).getAttribute(
                            ExifInterface.TAG_DATETIME)))
                        dayNum = simpleDay.format(SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(ExifInterface(filePath).getAttribute(
                            ExifInterface.TAG_DATETIME)))
                    } catch (e: java.lang.Exception) {
                    }
                    // The two-digit month becomes a three-letter English abbreviation, for example
                    // "03" becomes "MAR". Any other value is drawn unchanged.
                    month = when(month) {
                        "01" -> "JAN"
                        "02" -> "FEB"
                        "03" -> "MAR"
                        "04" -> "APR"
                        "05" -> "MAY"
                        "06" -> "JUN"
                        "07" -> "JUL"
                        "08" -> "AUG"
                        "09" -> "SEP"
                        "10" -> "OCT"
                        "11" -> "NOV"
                        "12" -> "DEC"
                        else -> month
                    }

                    val timePaint = Paint()
                    timePaint.typeface = mTypeface
                    timePaint.textSize = dateTextSize
                    timePaint.color = Color.parseColor("#4F4A4C")
                    val mTimeY = dateY + abs(timePaint.fontMetrics.ascent)
                    mCanvas.drawText("$month $dayNum", dateX, mTimeY, timePaint)
                } catch(e: java.lang.Exception) {
                }
            }

            // daySize starts at 180 and is only multiplied by a positive times, so the day number
            // is always drawn.
            if(daySize > 0) {
                val mNumPaint = Paint()
                mNumPaint.typeface = mTypeface
                mNumPaint.textSize = daySize
                mNumPaint.color = dayColor
                val mNumDayY = dayY + abs(mNumPaint.fontMetrics.ascent)

                // The rotation pivots on the text origin and is undone right after drawing, so the
                // rest of the drawing is not affected.
                if (dayDegrees != 0f)
                    mCanvas.rotate(dayDegrees,dayX,mNumDayY)
                // Days below 10 are zero-padded, for example 7 is drawn as "07".
                mCanvas.drawText(if(day < 10) "0$day" else day.toString(), dayX, mNumDayY, mNumPaint)
                if (dayDegrees != 0f)
                    mCanvas.rotate(-dayDegrees,dayX,mNumDayY)
            }
            if(imageWidth < imageHeight) {
                mCanvas.restore()
            }

            // The EXIF date was already read from filePath above, before the finished image is
            // written to that same path.
            BitmapFileWriter.saveJpeg(mBitmap, filePath)
        }
    }
}

/**
 * Returns "<city>, <country>" text for the photo's GPS position. If ei is null, the coordinates
 * cannot be read, or neither lookup produces text matching the pattern, it returns the fixed
 * default.
 */
private suspend fun getAddress(context: Context, ei: ExifInterface?): String {
    if(ei == null) {
        return "Parsons, KS, USA"
    }
    // Accepted form: "<city>, <country>"
    val pattern = Regex("^[0-9 A-Z a-z]+,\\s[0-9 A-Z a-z]+")
    var address = "Parsons, KS, USA"
    var latFloat = 0.0f
    var logFloat = 0.0f
    try {
        val latStr = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
        val latStrRef = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
        latFloat = DeviceUtils.dmsToDecimal(latStr, latStrRef)

        val logStr = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
        val logStrRef = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
        logFloat = DeviceUtils.dmsToDecimal(logStr, logStrRef)

        val apiAddress = DeviceUtils.getAddressFromLocation(context, latFloat.toDouble(), logFloat.toDouble())
        LogUtils.i("系统API国家城市：$apiAddress")
        // A system geocoder result is used only if it passes the pattern. Otherwise the code goes
        // on to the network lookup.
        if(apiAddress.isNotEmpty() && pattern.matches(apiAddress)) {
            LogUtils.i("显示国家城市：$apiAddress")
            return apiAddress;
        }
    } catch (e: Exception) {
        LogUtils.d(e)
        LogUtils.i("显示国家城市：$address")
        return address
    }

    // The default itself has two commas, so it never matches the pattern, and the network lookup
    // runs whenever the system result was rejected.
    if(!pattern.matches(address)) {
        try {
            // Each coordinate is passed as a plain decimal string, which keeps MessageFormat from
            // applying locale number formatting. The request has a 1000 ms timeout.
            val uriStr = MessageFormat.format("https://nominatim.openstreetmap.org/reverse?format=json&accept-language=en&lat={0}&lon={1}", latFloat.toBigDecimal().toPlainString(), logFloat.toBigDecimal().toPlainString())
            val result = Fuel.get(uriStr)
                .timeout(1000)
                .awaitString()
            val json = JSONObject(result)
            val jsonAddress = json.getJSONObject("address")
            var cityName = jsonAddress.optString("city")
            if(cityName.isEmpty()) {
                // When the response has no city, the county is used instead.
                cityName = jsonAddress.optString("county")
            }
            // Cuts the name at the first " City" that does not start it, so "Quezon City" becomes
            // "Quezon".
            if(cityName.indexOf(" City") > 0) {
                cityName = cityName.split(" City")[0]
            }
            val country = jsonAddress.optString("country")
            val match = "$cityName, $country"
            LogUtils.i("接口国家城市：$address")
            // An empty city gives text starting with ", ", which fails the pattern, so the default
            // is kept.
            if(pattern.matches(match)) {
                address = match
            }
        } catch (e: java.lang.Exception) {
            // Network, timeout and JSON errors are only logged, and the default address is
            // returned.
            LogUtils.d(e)
        }
    }
    LogUtils.i("显示国家城市：$address")
    return address
}
