/*
 * Draws a textured unit sphere as a globe with OpenGL ES 2.0 and can darken the half facing away
 * from a given sub-solar point. Other threads write the volatile view fields and the solar
 * position, and the GL thread reads them on every frame. The renderer callbacks come in a fixed
 * order: onSurfaceCreated builds the vertex buffers, shader program and texture; onSurfaceChanged
 * sets the projection; onDrawFrame composes the model-view-projection matrix from those fields and
 * issues one triangle draw.
 */
package cz.prideria.gnssmonitor

import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

internal class EarthRenderer(
    private val context: Context
) : GLSurfaceView.Renderer {
    /**
     * Degrees. In onDrawFrame, yaw spins the globe about its polar Y axis first, then pitch tilts
     * it about the X axis.
     */
    @Volatile var pitch = 0f
    @Volatile var yaw = 0f
    /**
     * cameraDistance assumes zoom is positive. A zero zoom divides by zero and gives an infinite
     * distance.
     */
    @Volatile var zoom = 1f
    @Volatile var darkMode = false
    /**
     * Uses the same lat/lon-to-XYZ mapping as the sphere vertices, so in the shader the dot
     * product with a surface normal is the cosine of the solar angle.
     */
    @Volatile private var sunX = 0f
    @Volatile private var sunY = 0f
    @Volatile private var sunZ = 1f
    @Volatile private var hasSun = false
    private var program = 0
    private var texture = 0
    private var count = 0
    private lateinit var vb: FloatBuffer
    private lateinit var tb: FloatBuffer
    private val mvp = FloatArray(16)
    private val model = FloatArray(16)
    private val view = FloatArray(16)
    private val proj = FloatArray(16)
    private val tmp = FloatArray(16)
    fun setSolarPosition(latitude: Double?, longitude: Double?) {
        // Invalid or missing input only clears hasSun. The old vector stays, but the shader
        // ignores it.
        if (latitude == null || longitude == null || latitude.isNaN() || longitude.isNaN() || latitude.isInfinite() || longitude.isInfinite()) {
            hasSun = false
            return
        }
        val lat = Math.toRadians(latitude)
        val lon = Math.toRadians(longitude)
        // For example, latitude 0 and longitude 0 give (0,0,1), the point that faces the camera at
        // zero yaw and pitch; longitude 90 gives (1,0,0).
        sunX = (cos(lat) * sin(lon)).toFloat()
        sunY = sin(lat).toFloat()
        sunZ = (cos(lat) * cos(lon)).toFloat()
        hasSun = true
    }

    fun cameraDistance(): Double {
        // zoom 1 gives 3.25 and zoom 10 gives about 1.56. Zoom above roughly 22 is clamped to
        // 1.18, which keeps the eye outside the radius-1 sphere.
        return (3.25f / zoom.pow(0.32f)).coerceAtLeast(1.18f).toDouble()
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(1f, 1f, 1f, 1f)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
        // 128 × 64 cells × 6 vertices gives 49152 vertices.
        buildSphere(128, 64)
        // On a unit sphere the position is also the surface normal, so vN needs no separate
        // attribute.
        val vs = "attribute vec3 aPos; attribute vec2 aUv; uniform mat4 uMvp; varying vec2 vUv; varying vec3 vN; void main(){vUv=aUv; vN=normalize(aPos); gl_Position=uMvp*vec4(aPos,1.0);}"
        // Daylight ramps from solarDot -0.22 to 0.12, and the night side keeps 32% brightness. The
        // relief term is a fixed light in the 0.92–1.0 range, and uHasSun 0 selects relief alone.
        val fs = """precision mediump float;
            varying vec2 vUv;
            varying vec3 vN;
            uniform sampler2D uTex;
            uniform vec3 uSunDir;
            uniform float uHasSun;
            void main(){
                vec3 c=texture2D(uTex,vUv).rgb;
                float solarDot=dot(normalize(vN),normalize(uSunDir));
                float daylight=smoothstep(-0.22,0.12,solarDot);
                float dayNight=mix(0.32,1.0,daylight);
                float relief=0.92+0.08*max(dot(normalize(vN),normalize(vec3(-0.30,0.42,0.86))),0.0);
                float light=mix(relief,dayNight*relief,uHasSun);
                gl_FragColor=vec4(c*light,1.0);
            }"""
        program = link(vs, fs)
        texture = loadTexture()
    }

    override fun onSurfaceChanged(gl: GL10?, w: Int, h: Int) {
        GLES20.glViewport(0, 0, w, h)
        // Coercing h to at least 1 avoids a divide by zero when the height is 0.
        Matrix.perspectiveM(proj, 0, 42f, w.toFloat() / h.coerceAtLeast(1), 0.1f, 100f)
    }

    override fun onDrawFrame(gl: GL10?) {
        // The clear colour is chosen on every frame, so toggling darkMode takes effect on the next
        // draw.
        if (darkMode) GLES20.glClearColor(0.007843138f, 0.06666667f, 0.11372549f, 1f)
        else GLES20.glClearColor(1f, 1f, 1f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        Matrix.setIdentityM(model, 0)
        // rotateM post-multiplies, so vertices are rotated by yaw before pitch.
        Matrix.rotateM(model, 0, pitch, 1f, 0f, 0f)
        Matrix.rotateM(model, 0, yaw, 0f, 1f, 0f)
        Matrix.setLookAtM(view, 0, 0f, 0f, cameraDistance().toFloat(), 0f, 0f, 0f, 0f, 1f, 0f)
        Matrix.multiplyMM(tmp, 0, view, 0, model, 0)
        Matrix.multiplyMM(mvp, 0, proj, 0, tmp, 0)
        GLES20.glUseProgram(program)
        // Uniform and attribute locations are looked up again on every frame rather than cached.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0)
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uSunDir"), sunX, sunY, sunZ)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uHasSun"), if (hasSun) 1f else 0f)
        val p = GLES20.glGetAttribLocation(program, "aPos")
        val t = GLES20.glGetAttribLocation(program, "aUv")
        GLES20.glEnableVertexAttribArray(p)
        // Stride 0 means tightly packed data: 3 floats per vertex in vb and 2 in tb, read from
        // position 0.
        GLES20.glVertexAttribPointer(p, 3, GLES20.GL_FLOAT, false, 0, vb)
        GLES20.glEnableVertexAttribArray(t)
        GLES20.glVertexAttribPointer(t, 2, GLES20.GL_FLOAT, false, 0, tb)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count)
    }

    private fun buildSphere(lons: Int, lats: Int) {
        val v = ArrayList<Float>()
        val t = ArrayList<Float>()
        fun add(lat: Double, lon: Double) {
            val ph = Math.toRadians(lat)
            val la = Math.toRadians(lon)
            v.add((cos(ph) * sin(la)).toFloat())
            v.add(sin(ph).toFloat())
            v.add((cos(ph) * cos(la)).toFloat())
            // u runs from 0 at -180° to 1 at 180°. v runs from 0 at the north pole to 1 at the
            // south pole, so the top row of the image maps to the north.
            t.add(((lon + 180.0) / 360.0).toFloat())
            t.add(((90.0 - lat) / 180.0).toFloat())
        }
        for (y in 0 until lats) {
            // With lats 64, row 0 spans from a = 90 down to b = 87.1875.
            val a = 90.0 - y * 180.0 / lats
            val b = 90.0 - (y + 1) * 180.0 / lats
            for (x in 0 until lons) {
                val l = -180.0 + x * 360.0 / lons
                val r = -180.0 + (x + 1) * 360.0 / lons
                // Two triangles per latitude/longitude cell
                add(a, l); add(b, l); add(b, r); add(a, l); add(b, r); add(a, r)
            }
        }
        // This is the vertex count, because each vertex holds three position floats.
        count = v.size / 3
        // glVertexAttribPointer needs a direct buffer in native byte order. position(0) rewinds it
        // after the puts so GL reads from the start.
        vb = ByteBuffer.allocateDirect(v.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply { v.forEach { put(it) }; position(0) }
        tb = ByteBuffer.allocateDirect(t.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply { t.forEach { put(it) }; position(0) }
    }

    private fun shader(type:Int,src:String)=GLES20.glCreateShader(type).also{GLES20.glShaderSource(it,src);GLES20.glCompileShader(it)}
    private fun link(vs:String,fs:String)=GLES20.glCreateProgram().also{GLES20.glAttachShader(it,shader(GLES20.GL_VERTEX_SHADER,vs));GLES20.glAttachShader(it,shader(GLES20.GL_FRAGMENT_SHADER,fs));GLES20.glLinkProgram(it)}
    private fun loadTexture():Int{
        val id=IntArray(1)
        GLES20.glGenTextures(1,id,0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,id[0])
        // The mipmap minification filter only works because glGenerateMipmap runs after the upload
        // below.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR_MIPMAP_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR)
        // REPEAT on S wraps across the ±180° longitude seam. CLAMP_TO_EDGE on T stops the two
        // poles sampling each other.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_REPEAT)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE)
        val b=BitmapFactory.decodeResource(context.resources,R.drawable.earth_texture)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D,0,b,0)
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        // texImage2D has already copied the pixels into GL, so the bitmap can be freed.
        b.recycle()
        return id[0]
    }
}
