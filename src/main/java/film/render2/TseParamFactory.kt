/*
 * Maps an integer level to a TseEffectParam through four linear pieces; f1 rises and f2 falls as
 * the level goes up, and a value outside 2..36 gives (0, 0).
 */
package film.render2

import com.pririvia.camera.renderpicture.api.bean.TseEffectParam

object TseParamFactory {

    fun createEffectParam(value: Int): TseEffectParam {
        return when(value) {
            in 2..17 -> {
                // For example, value 10 gives offset 8, so f1 = 17 and f2 = 0.18; value 2 starts
                // the range at (5, 0.2).
                val offset = (value - 2).toFloat()
                val f2 = 0.2f - 0.0025f * offset
                val f1 = 1.5f * offset + 5
                return TseEffectParam(f1, f2)
            }
            in 18..32 -> {
                val offset = (value - 18).toFloat()
                val f2 = 0.15f - 0.005f * offset
                val f1 = 1.5f * offset + 29
                return TseEffectParam(f1, f2)
            }
            in 33..34 -> {
                val offset = (value - 33).toFloat()
                // Value 33 gives f1 = 52.5 and f2 = 0.075.
                val f2 = 0.08f - 0.005f * (value - 32)
                val f1 = 2.5f * offset + 52.5f
                return TseEffectParam(f1, f2)
            }
            in 35..36 -> {
                val offset = (value - 35).toFloat()
                val f2 = 0.07f - 0.005f * (value - 34)
                val f1 = 5.5f * offset + 60.5f
                return TseEffectParam(f1, f2)
            }else -> {
                return TseEffectParam(0f, 0f)
            }
        }
    }
}
