package com.renteren.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class can be used to pack number of attribute float arrays (with the same data 
 * frequency - so count of array elements is the same) into a float buffer to use it with 
 * ShaderProgram.setVertexAttribute(...) method.
 *
 */
public class VertexShaderAttributes {

	protected static final int FLOAT_SIZE_BYTES = 4;
	
	private ArrayList<AttribHolder> attributes = new ArrayList<AttribHolder>();
	
	private FloatBuffer dataBuffer;
	private int arrayLen;
	private int strideSize = 0;
	
	class AttribHolder { 
		public VertexShaderAttribute attrib;
		public int position;
		
		public AttribHolder(VertexShaderAttribute attr) {
			attrib = attr;
		}
	}
	
	/**
	 * Every attribute must have the same item count as the first one added, or this throws. Any
	 * add drops the cached buffer, so the next bind rebuilds it.
	 */
	public void add(VertexShaderAttribute attr) {
		//check array length
		if (attributes.size() == 0) 
			arrayLen = attr.getItemCount();
		else
			if (attr.getItemCount() != arrayLen)
				throw new RuntimeException("VertexShaderAttribute array length mismatch: " + attr.getName());
		
		attributes.add(new AttribHolder(attr));
		dataBuffer = null;
	}
	
	public void clear() {
		attributes.clear();
		dataBuffer = null;
	}
	
	public int getVerticesCount() {
		return arrayLen;
	}
	
	/**
	 * Bind current set of attributes to provided shader.
	 * First time this method is called data buffer is created and 
	 * all subsequent calls use this cached buffer. If some attributes was
	 * added after last bind call - add already clears cached buffer and new buffer 
	 * will be created for all attributes.
	 * 
	 * @param shader shader program to bind attributes
	 */
	public void bind(ShaderProgram shader) {
		if (dataBuffer == null) {
			prepareData(shader);
		}
		
		// Offset in floats of each attribute inside one vertex. With the 3- and 4-component
		// example above the offsets are 0 and 3, and all attributes share the same stride.
		int pos = 0;
		for (AttribHolder attrDesc : attributes) {
			VertexShaderAttribute attrib = attrDesc.attrib;
			dataBuffer.position(pos);
			shader.setVertexAttribute(attrib.getName(), attrib.getComponents(), GL10.GL_FLOAT, false, strideSize, dataBuffer);
			shader.enableVertexAttribute(attrib.getName());
			pos += attrib.getComponents();
		}
	}
	
	/**
	 * Builds one interleaved float buffer from all attributes. Each vertex holds every attribute's
	 * components in the order they were added. The stride is the sum of each attribute's
	 * getComponentByteSize().
	 */
	private void prepareData(ShaderProgram shader) {
		//find full data length and prepare attributes stride data
		int dataSize = 0;
		strideSize = 0;
		
		for (AttribHolder attrDesc : attributes) {
			dataSize += attrDesc.attrib.getData().length;
			strideSize += attrDesc.attrib.getComponentByteSize();
			// Reset every read cursor so a rebuild starts at the beginning of each source array.
			attrDesc.position = 0;
		}
		
		float[] data = new float[dataSize];
		int cachePos = 0;
		// Example: a 3-component attribute followed by a 4-component one gives 7 floats per
		// vertex, laid out as vertex0 a0 a1 a2 b0 b1 b2 b3, then vertex1, and so on.
		for (int i=0;i<arrayLen;i++) {
			for (AttribHolder attrDesc : attributes) {
				for (int j=0;j<attrDesc.attrib.getComponents();j++) {
					//get next component of current data stride
					data[cachePos++] = attrDesc.attrib.getData()[attrDesc.position++];	
				}
			}
		}
		
		// Direct buffer in native byte order, 4 bytes per float, so GL can read it straight from
		// memory outside the Java heap.
		dataBuffer = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		dataBuffer.put(data).position(0);
		
	}
	
}
