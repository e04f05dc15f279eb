package com.renteren.opengl;

import android.content.ContextWrapper;

import com.renteren.common.Disposable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * A ShaderProgram encapsulates a vertex and fragment shader pair linked to form
 * a shader program in OpenGL ES 2.0. Source code for both shaders must be
 * provided at construction time. Compile success or failure as well as
 * information from the GL log is accessible via the corresponding methods.
 * </p>
 */
public class ShaderProgram implements Disposable {
	/**
	 * Every constructed program registers here so invalidateAllShaderPrograms can rebuild it. Only
	 * dispose or clearAllShaderPrograms removes it, and clearing deletes no GL objects.
	 */
	private static final ArrayList<ShaderProgram> shaders = new ArrayList<ShaderProgram>();

	/**
	 * Compile and link errors are appended and never reset, so after a failed rebuild the log also
	 * holds earlier messages.
	 */
	private String log = "";

	/**
	 * These map names to locations. A lookup that returns -1 throws and is never cached.
	 */
	private final HashMap<String, Integer> uniforms = new HashMap<String, Integer>();
	private final HashMap<String, Integer> attributes = new HashMap<String, Integer>();
	private final String vertexShaderSource;
	private final String fragmentShaderSource;
	private boolean isCompiled;

	private int vertexShaderHandle;
	private int fragmentShaderHandle;
	private int program;
	/** Starts set, so the first use compiles and links the program. */
	private boolean invalidated = true;

	/** Constructs a new ShaderProgram with source code read from raw resources.
	 * @param contextWrap the context used to open the raw resources
	 * @param vertexShaderResId the raw resource id of the vertex shader source code
	 * @param fragmentShaderResId the raw resource id of the fragment shader source code */
	public ShaderProgram (ContextWrapper contextWrap, int vertexShaderResId, int fragmentShaderResId) {
		// Nothing is compiled here. Both sources are kept so checkManaged can compile and link
		// them whenever the program has to be rebuilt.
		vertexShaderSource = loadShaderSource(contextWrap, vertexShaderResId);
		fragmentShaderSource = loadShaderSource(contextWrap, fragmentShaderResId);
		shaders.add(this);
	}

	/** Constructs a new ShaderProgram with the given source code.
	 * @param vertexShader the vertex shader source code
	 * @param fragmentShader the fragment shader source code */
	public ShaderProgram (String vertexShader, String fragmentShader) {
		// Sources are checked here because compilation is deferred, so a null would otherwise only
		// fail later inside checkManaged.
		if (vertexShader == null) throw new IllegalArgumentException("vertex shader must not be null");
		if (fragmentShader == null) throw new IllegalArgumentException("fragment shader must not be null");

		vertexShaderSource = vertexShader;
		fragmentShaderSource = fragmentShader;
		shaders.add(this);
	}
	
	private String loadShaderSource(ContextWrapper contextWrap, int shaderResId) {

        // readLine strips line terminators, so each line gets "\n" back. This keeps line numbers
        // in GLSL error logs aligned with the resource.
        String shaderSrc = "";
        InputStream ins = contextWrap.getResources().openRawResource(shaderResId);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
            String line = reader.readLine();
            while (line != null) {
                shaderSrc += line + "\n";
                line = reader.readLine();
            }

        } catch (IOException e) {
            // On a read error the text gathered so far, possibly empty, is returned instead of
            // throwing.
            e.printStackTrace();
        } finally {
            try {
            	ins.close();
            } catch (IOException e) {
            }
        }

        return shaderSrc;
    }

	private void compileShaders (String vertexShader, String fragmentShader) {
		// Both shaders are compiled before either result is checked, so the log collects errors
		// from both in one pass.
		vertexShaderHandle = loadShader(GL.GL_VERTEX_SHADER, vertexShader);
		fragmentShaderHandle = loadShader(GL.GL_FRAGMENT_SHADER, fragmentShader);

		// -1 marks failure here. GL reports a failed glCreateShader or glCreateProgram as 0, which
		// loadShader and linkProgram translate.
		if (vertexShaderHandle == -1 || fragmentShaderHandle == -1) {
			// A shader that did compile is deleted too, so a retry leaks no shader objects.
			if (vertexShaderHandle != -1) GL.glDeleteShader(vertexShaderHandle);
			if (fragmentShaderHandle != -1) GL.glDeleteShader(fragmentShaderHandle);
			isCompiled = false;
			return;
		}

		program = linkProgram();
		if (program == -1) {
			GL.glDeleteShader(vertexShaderHandle);
			GL.glDeleteShader(fragmentShaderHandle);
			isCompiled = false;
			return;
		}

		isCompiled = true;
	}

	private int loadShader (int type, String source) {
		// A 4-byte native-order direct buffer holds the single int that glGetShaderiv writes.
		ByteBuffer tmp = ByteBuffer.allocateDirect(4);
		tmp.order(ByteOrder.nativeOrder());
		IntBuffer intbuf = tmp.asIntBuffer();
		int shader = GL.glCreateShader(type);
		if (shader == 0) return -1;
		
		GL.glShaderSource(shader, source);
		GL.glCompileShader(shader);
		GL.glGetShaderiv(shader, GL.GL_COMPILE_STATUS, intbuf);
		int compiled = intbuf.get(0);
		if (compiled == 0) {
			GL.glGetShaderiv(shader, GL.GL_INFO_LOG_LENGTH, intbuf);
			int infoLogLen = intbuf.get(0);
			// The reported length counts the terminating NUL, so a length of 1 means an empty log.
			if (infoLogLen > 1) {
				String infoLog = GL.glGetShaderInfoLog(shader);
				log += infoLog;
			}
			GL.glDeleteShader(shader);
			return -1;
		}

		return shader;
	}

	private int linkProgram () {
		// This must run after compileShaders has set both handles, because it links whatever they
		// hold.
		int program = GL.glCreateProgram();
		if (program == 0) return -1;

		GL.glAttachShader(program, vertexShaderHandle);
		GL.glAttachShader(program, fragmentShaderHandle);
		GL.glLinkProgram(program);

		ByteBuffer tmp = ByteBuffer.allocateDirect(4);
		tmp.order(ByteOrder.nativeOrder());
		IntBuffer intbuf = tmp.asIntBuffer();
		
		GL.glGetProgramiv(program, GL.GL_LINK_STATUS, intbuf);
		int linked = intbuf.get(0);
		if (linked == 0) {
			GL.glGetProgramiv(program, GL.GL_INFO_LOG_LENGTH, intbuf);
			int infoLogLen = intbuf.get(0);
			if (infoLogLen > 1) {
				log += GL.glGetProgramInfoLog(program);
			}
			GL.glDeleteProgram(program);
			return -1;
		}
		return program;
	}

	public String getLog () {
		return log;
	}

	/** @return whether this ShaderProgram compiled successfully. */
	public boolean isCompiled () {
		return isCompiled;
	}

	private int fetchAttributeLocation (String name) {
		// GL returns -1 for names that are absent from the linked program or optimized out of it,
		// and that case throws here.
		Integer location = attributes.get(name);
		if (location == null) {
			location = GL.glGetAttribLocation(program, name);
			if(location == -1)
				throw new IllegalArgumentException("no attribute with name '" + name + "' in shader");

			attributes.put(name, location);
		}

		return location;
	}
	
	private int fetchUniformLocation (String name) {
		Integer location = uniforms.get(name);
		if (location == null) {
			location = GL.glGetUniformLocation(program, name);
			if(location == -1)
				throw new IllegalArgumentException("no uniform with name '" + name + "' in shader");
			uniforms.put(name, location);
		}

		return location;
	}

	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value the value of the uniform
	 */
	public void setUniformi (String name, int value) {
		// Each setter first lets checkManaged rebuild a program lost after invalidation, so the
		// location lookup runs against a live program.
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform1i(location, value);
	}

	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value1 the first value of the uniform
	 * @param value2 the second value of the uniform
	 */
	public void setUniformi (String name, int value1, int value2) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform2i(location, value1, value2);

	}

	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value1 the first value of the uniform
	 * @param value2 the second value of the uniform
	 * @param value3 the third value of the uniform
	 */
	public void setUniformi (String name, int value1, int value2, int value3) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform3i(location, value1, value2, value3);
	}

	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value1 the first value of the uniform
	 * @param value2 the second value of the uniform
	 * @param value3 the third value of the uniform
	 * @param value4 the fourth value of the uniform
	 */
	public void setUniformi (String name, int value1, int value2, int value3, int value4) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform4i(location, value1, value2, value3, value4);
	}
	
	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value the value of the uniform
	 */
	public void setUniformf (String name, float value) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform1f(location, value);
	}

	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value1 the first value of the uniform
	 * @param value2 the second value of the uniform
	 */
	public void setUniformf (String name, float value1, float value2) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform2f(location, value1, value2);

	}

	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value1 the first value of the uniform
	 * @param value2 the second value of the uniform
	 * @param value3 the third value of the uniform
	 */
	public void setUniformf (String name, float value1, float value2, float value3) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform3f(location, value1, value2, value3);
	}

	/**
	 * Sets the uniform with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * 
	 * @param name the name of the uniform
	 * @param value1 the first value of the uniform
	 * @param value2 the second value of the uniform
	 * @param value3 the third value of the uniform
	 * @param value4 the fourth value of the uniform
	 */
	public void setUniformf (String name, float value1, float value2, float value3, float value4) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniform4f(location, value1, value2, value3, value4);
	}
	
	/** Sets the uniform matrix with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * @param name the name of the uniform
	 * @param matrix the matrix
	 * @see #setUniformMatrix4(String, float[], boolean) */
	public void setUniformMatrix4 (String name, float[] matrix) {
		setUniformMatrix4(name, matrix, false);
	}

	/** Sets the uniform matrix with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * @param name the name of the uniform
	 * @param matrix the matrix
	 * @param transpose whether the matrix should be transposed */
	public void setUniformMatrix4 (String name, float[] matrix, boolean transpose) {
		checkManaged();
		int location = fetchUniformLocation(name);
		
		// This uploads one matrix from offset 0, so the array needs at least 16 floats.
		// setUniformMatrix3 needs 9.
		GL.glUniformMatrix4fv(location, 1, transpose, matrix, 0);
	}
	
	/** Sets the uniform matrix with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * @param name the name of the uniform
	 * @param matrix the matrix
	 * @see #setUniformMatrix3(String, float[], boolean) */
	public void setUniformMatrix3 (String name, float[] matrix) {
		setUniformMatrix3(name, matrix, false);
	}

	/** Sets the uniform matrix with the given name. The {@link ShaderProgram} must be bound for this to work.
	 * @param name the name of the uniform
	 * @param matrix the matrix
	 * @param transpose whether the uniform matrix should be transposed */
	public void setUniformMatrix3 (String name, float[] matrix, boolean transpose) {
		checkManaged();
		int location = fetchUniformLocation(name);
		GL.glUniformMatrix3fv(location, 1, transpose, matrix, 0);
	}

	/**
	 * Sets the vertex attribute with the given name. The {@link ShaderProgram} must be bound for this to work before calling
	 * this method.
	 * 
	 * @param name the name of the attribute
	 * @param size the number of components
	 * @param type the type of the components
	 * @param normalize whether fixed-point data values should be normalized
	 * @param stride the stride in bytes between successive attributes
	 * @param buffer the buffer containing the data
	 */
	public void setVertexAttribute (String name, int size, int type, boolean normalize, int stride, FloatBuffer buffer) {
		checkManaged();
		int location = fetchAttributeLocation(name);
		// GL keeps a pointer to this client-side buffer, so it must stay unchanged until the draw
		// call that reads it. A stride of 0 means tightly packed components.
		GL.glVertexAttribPointer(location, size, type, normalize, stride, buffer);
	}
	

	public void setAttributef (String name, float x, float y, float z, float w) {
		int location = fetchAttributeLocation(name);
		// This sets a constant value that the shader sees only while the attribute array is
		// disabled.
		GL.glVertexAttrib4f(location, x, y, z, w);
	}
	
	public void begin () {
		checkManaged();
		// Uniform setters act on the program currently in use, so begin must come before them.
		GL.glUseProgram(program);
	}

	public void end () {
		GL.glUseProgram(0);
	}

	@Override
	public void dispose () {
		// Unbinding first keeps deletion from being deferred while the program is still in use.
		GL.glUseProgram(0);
		GL.glDeleteShader(vertexShaderHandle);
		GL.glDeleteShader(fragmentShaderHandle);
		GL.glDeleteProgram(program);
		shaders.remove(this);
	}

	/** disables a vertex attribute */
	public void disableVertexAttribute (String name) {
		checkManaged();
		int location = fetchAttributeLocation(name);
		if (location != -1) GL.glDisableVertexAttribArray(location);
	}

	
	/** enables a vertex attribute */
	public void enableVertexAttribute (String name) {
		checkManaged();
		int location = fetchAttributeLocation(name);
		if (location != -1) GL.glEnableVertexAttribArray(location);
	}

	/** Recompiles the shaders after invalidation if the GL program no longer exists. */
	private void checkManaged () {
		// This only acts after invalidation. If the program object still exists it is kept;
		// otherwise both shaders are recompiled and linked from the stored sources. On failure
		// invalidated stays set, so the next call retries and throws again with the accumulated
		// log.
		if (invalidated) {
			if (!GL.glIsProgram(program)) {
				compileShaders(vertexShaderSource, fragmentShaderSource);
				if (!isCompiled()) throw new RuntimeException("Cannot compile shaders. Log:\n" + getLog());
			}
			invalidated = false;
		}
	}

	public static void invalidateAllShaderPrograms () {
		// This must run with the GL context current. Each program is rebuilt immediately; one that
		// fails throws and leaves the later programs unmarked.
		for (int i = 0; i < shaders.size(); i++) {
			shaders.get(i).invalidated = true;
			shaders.get(i).checkManaged();
		}
	}

	public static void clearAllShaderPrograms () {
		shaders.clear();
	}

}
