/*
 * Draws an ordinary 2D texture with its texture coordinates flipped vertically, by changing the
 * transform matrix before BaseFilter uses it.
 */
package app.filter.render

import android.opengl.Matrix
import com.otaliastudios.cameraview.filter.BaseFilter

class VerticalFlipFilter : BaseFilter() {

    private val flippedMatrix = FloatArray(16)

    override fun getFragmentShader(): String {
        return FRAGMENT_SHADER
    }

    // 对传入的变换矩阵做垂直翻转后再交给父类处理
    override fun onPreDraw(timestamp: Long, transformMatrix: FloatArray) {
        // 复制传入的矩阵到 flippedMatrix
        System.arraycopy(transformMatrix, 0, flippedMatrix, 0, 16)
        // 绕中心沿 X 轴旋转 180 度，实现垂直翻转
        Matrix.translateM(flippedMatrix, 0, 0.5f, 0.5f, 0f)
        // Translate, rotate 180° about X, then translate back maps y to 1 - y while x stays, so y
        // 0.25 becomes 0.75. flippedMatrix is reused, so no array is allocated per frame.
        Matrix.rotateM(flippedMatrix, 0, 180f, 1f, 0f, 0f)
        Matrix.translateM(flippedMatrix, 0, -0.5f, -0.5f, 0f)

        super.onPreDraw(timestamp, flippedMatrix)
    }

    companion object {
        /**
         * sampler2D means the bound input must be an ordinary GL_TEXTURE_2D, not an external OES
         * texture.
         */
        private val FRAGMENT_SHADER: String = ("#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;\n"
                + "varying vec2 vTextureCoord;\n"
                + "uniform sampler2D sTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                + "}\n")
    }
}
