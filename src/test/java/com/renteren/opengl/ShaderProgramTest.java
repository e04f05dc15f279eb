/*
 * Checks when a ShaderProgram compiles and how it reports failure. A valid program is compiled
 * after its first begin, and invalidateAllShaderPrograms compiles every program that exists. A
 * failed compile throws with the log of both shaders and leaves the program uncompiled, so the
 * next use tries again and adds to the log.
 */
package com.renteren.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renteren.lakeBridge.RunningWallpaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderProgramTest {
	/**
	 * The error line a shader without main produces. Counting its occurrences counts failed shader
	 * compiles.
	 */
	private static final String ERROR = "'main' : function not defined";

	@Before
	public void clearStatics() {
		RunningWallpaper.clearStatics();
	}

	@Test
	public void aProgramIsCompiledOnItsFirstUse() {
		ShaderProgram program = new ShaderProgram("uniform float pass; void main() { gl_Position = vec4(pass); }", "void main() {}");
		program.begin();
		program.setUniformf("pass", 1f);
		assertTrue(program.isCompiled());
	}

	@Test
	public void aFailedCompileThrowsWithTheLogOfBothShadersAndFailsAgainOnNextUse() {
		ShaderProgram program = new ShaderProgram("void vertex() {}", "void fragment() {}");
		// The program is compiled by invalidation, so the failure surfaces there rather than at
		// construction.
		RuntimeException failure = assertThrows(RuntimeException.class, ShaderProgram::invalidateAllShaderPrograms);
		assertFalse(program.isCompiled());
		// Neither shader has main, so one attempt logs the error twice.
		assertEquals(2, program.getLog().split(ERROR, -1).length - 1);
		assertTrue(failure.getMessage().endsWith(program.getLog()));

		assertThrows(RuntimeException.class, program::begin);
		// begin tries again and the log grows to four errors: it is added to, not replaced.
		assertEquals(4, program.getLog().split(ERROR, -1).length - 1);
	}
}
