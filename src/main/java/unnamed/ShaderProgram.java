/*
 * Compiles and links a vertex shader and a fragment shader read from app assets, then keeps
 * uniform values by name until a draw binds them. The usual order is setVertexPositions and the
 * uniform setters, then use(), then bindAttributesAndUniforms before drawing. Every GL call needs
 * a current GL context on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Scanner;

/**
 * A GLES 2 program linked from two shader assets. Uniform values are kept and handed to GL by
 * bindAttributesAndUniforms, once use() has made the program current.
 */
public final class ShaderProgram {
    private final int program;
    // A float[] is a 4x4 matrix, a Float a float, an int[] a sampler's {texture id, unit}.
    private final HashMap<String, Object> uniforms = new HashMap<>();
    private FloatBuffer positions;

    public ShaderProgram(Context context, String vertexShaderFile, String fragmentShaderFile) throws IOException {
        program = GLES20.glCreateProgram();
        attachShader(context, GLES20.GL_VERTEX_SHADER, vertexShaderFile);
        attachShader(context, GLES20.GL_FRAGMENT_SHADER, fragmentShaderFile);
        GLES20.glLinkProgram(program);
        final var status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link throws, carrying GL's link log in the message.
        if (status[0] != GLES20.GL_TRUE) {
            throw new IllegalStateException("Unable to link shader program: " + GLES20.glGetProgramInfoLog(program));
        }
    }

    private void attachShader(Context context, int type, String file) throws IOException {
        final int shader = GLES20.glCreateShader(type);
        try (InputStream in = context.getAssets().open(file)) {
            // The \A delimiter makes the whole asset a single token; an empty asset makes next()
            // throw.
            GLES20.glShaderSource(shader, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        GLES20.glCompileShader(shader);
        GLES20.glAttachShader(program, shader);
    }

    /** Homogeneous (x, y, z, w) vertices for the aFramePosition attribute. */
    public void setVertexPositions(float[] vertices) {
        // Four bytes per float, in native byte order, as GL expects for client-side arrays.
        positions = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds after filling so that GL reads from the first vertex.
        positions.put(vertices).position(0);
    }

    public void setFloatsUniform(String name, float[] matrix) {
        // A later set under the same name replaces the earlier value, whatever its kind.
        uniforms.put(name, matrix);
    }

    public void setFloatUniform(String name, float value) {
        uniforms.put(name, value);
    }

    public void setSamplerUniform(String name, int texId, int texUnitIndex) {
        uniforms.put(name, new int[]{texId, texUnitIndex});
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    public void bindAttributesAndUniforms() {
        final int position = GLES20.glGetAttribLocation(program, "aFramePosition");
        // Four floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(position, 4, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(position);
        for (var entry : uniforms.entrySet()) {
            // Locations are looked up by name on every bind; a name the program lacks gives -1,
            // which GL ignores.
            final int location = GLES20.glGetUniformLocation(program, entry.getKey());
            if (entry.getValue() instanceof float[] matrix) {
                // Column-major and not transposed, as android.opengl.Matrix builds them.
                GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
            } else if (entry.getValue() instanceof Float value) {
                GLES20.glUniform1f(location, value);
            } else {
                final var sampler = (int[]) entry.getValue();
                // For example, {7, 1} activates GL_TEXTURE1, binds texture 7 there and sets the
                // sampler to unit 1.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + sampler[1]);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sampler[0]);
                GLES20.glUniform1i(location, sampler[1]);
            }
        }
    }
}
