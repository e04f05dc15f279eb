// Stand-in for the device's GLES 2.0 driver under Robolectric: it keeps shader sources, checks
// them the way a compiler's front end would (a main function, balanced brackets), links the
// attributes and uniforms that the sources declare and use, and tracks which programs exist.
package com.renteren.stubs;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowDeviceGLES20 extends ShadowGLES20 {

	private static final Pattern DECLARATION = Pattern.compile(
			"\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)\\s*;");

	private static final Map<Integer, String> sources = new HashMap<>();
	private static final Map<Integer, String> shaderLogs = new HashMap<>();
	private static final Map<Integer, List<Integer>> attached = new HashMap<>();
	private static final Map<Integer, String> programLogs = new HashMap<>();
	/** Per linked program: its active names, attributes first, in declaration order. */
	private static final Map<Integer, List<String>> linkedAttributes = new HashMap<>();
	private static final Map<Integer, List<String>> linkedUniforms = new HashMap<>();

	@Resetter
	public static synchronized void reset() {
		sources.clear();
		shaderLogs.clear();
		attached.clear();
		programLogs.clear();
		linkedAttributes.clear();
		linkedUniforms.clear();
	}

	@Implementation
	protected static synchronized void glShaderSource(int shader, String source) {
		sources.put(shader, source);
	}

	@Implementation
	protected static synchronized void glCompileShader(int shader) {
		String source = sources.get(shader);
		String log = "";
		if (source == null || !source.matches("(?s).*\\bvoid\\s+main\\s*\\(\\s*\\).*"))
			log += "ERROR: 0:1: 'main' : function not defined\n";
		if (source != null && (count(source, '{') != count(source, '}') || count(source, '(') != count(source, ')')))
			log += "ERROR: 0:1: unbalanced brackets\n";
		shaderLogs.put(shader, log);
	}

	@Implementation
	protected static synchronized void glGetShaderiv(int shader, int pname, IntBuffer params) {
		String log = shaderLogs.get(shader);
		// Only these two pnames get an answer. GL_SHADER_TYPE, GL_DELETE_STATUS and
		// GL_SHADER_SOURCE_LENGTH, which real GLES reports, leave params unchanged.
		answer(pname, GLES20.GL_COMPILE_STATUS, log != null && log.isEmpty(), log, params);
	}

	@Implementation
	protected static synchronized String glGetShaderInfoLog(int shader) {
		return shaderLogs.getOrDefault(shader, "");
	}

	@Implementation
	protected static synchronized void glAttachShader(int program, int shader) {
		attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
	}

	@Implementation
	protected static synchronized void glLinkProgram(int program) {
		List<String> attributes = new ArrayList<>();
		List<String> uniforms = new ArrayList<>();
		String log = "";
		for (int shader : attached.getOrDefault(program, new ArrayList<>())) {
			String shaderLog = shaderLogs.get(shader);
			if (shaderLog == null || !shaderLog.isEmpty()) {
				log += "ERROR: shader " + shader + " is not compiled\n";
				continue;
			}
			String source = sources.get(shader);
			Matcher m = DECLARATION.matcher(source);
			while (m.find()) {
				String name = m.group(2);
				// A name that is declared but never used is inactive, as a driver drops it.
				boolean used = source.split("\\b" + name + "\\b", -1).length > 2;
				List<String> names = m.group(1).equals("attribute") ? attributes : uniforms;
				if (used && !names.contains(name))
					names.add(name);
			}
		}
		programLogs.put(program, log);
		if (log.isEmpty()) {
			linkedAttributes.put(program, attributes);
			linkedUniforms.put(program, uniforms);
		}
	}

	@Implementation
	protected static synchronized void glGetProgramiv(int program, int pname, IntBuffer params) {
		answer(pname, GLES20.GL_LINK_STATUS, linkedAttributes.containsKey(program), programLogs.get(program), params);
	}

	@Implementation
	protected static synchronized String glGetProgramInfoLog(int program) {
		return programLogs.getOrDefault(program, "");
	}

	@Implementation
	protected static synchronized int glGetAttribLocation(int program, String name) {
		List<String> names = linkedAttributes.get(program);
		// Locations are indexes into the active-name list, or -1, rather than values the driver
		// chooses.
		return names == null ? -1 : names.indexOf(name);
	}

	@Implementation
	protected static synchronized int glGetUniformLocation(int program, String name) {
		List<String> names = linkedUniforms.get(program);
		return names == null ? -1 : names.indexOf(name);
	}

	@Implementation
	protected static synchronized boolean glIsProgram(int program) {
		// Real GLES answers true for any program that was created and not deleted. Here it is true
		// only after a successful link.
		return linkedAttributes.containsKey(program);
	}

	@Implementation
	protected static synchronized void glDeleteProgram(int program) {
		linkedAttributes.remove(program);
		linkedUniforms.remove(program);
		attached.remove(program);
	}

	/** A status query answers 1 or 0; a log length counts the terminating NUL. */
	private static void answer(int pname, int statusName, boolean status, String log, IntBuffer params) {
		if (pname == statusName)
			params.put(0, status ? 1 : 0);
		else if (pname == GLES20.GL_INFO_LOG_LENGTH)
			params.put(0, log == null ? 0 : log.length() + 1);
	}

	private static int count(String text, char c) {
		int n = 0;
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == c)
				n++;
		return n;
	}
}
