package com.renteren.wallpaper;

import android.os.SystemClock;

import com.renteren.common.Display;
import com.renteren.common.Resetable;
import com.renteren.common.Resetables;
import com.renteren.opengl.Mesh;
import com.renteren.opengl.ShaderProgram;
import com.renteren.opengl.Texture;
import com.renteren.opengl.VertexShaderAttribute;
import com.renteren.opengl.VertexShaderAttributes;

/**
 * Strip of lineCount horizontal bands whose sway is computed in the shader from the "pass"
 * uniform. Vertex data is rebuilt lazily after invalidate().
 */
public class Tree extends Mesh implements Resetable{
	
	/**
	 * Posledny pocitany krok pohybu, podla dlzky ubehnuteho casu
	 */
	protected float passStep = 0.003f;
	
	/**
	 * Maximalne vykyvenie pri vetre
	 */
	protected float maxVykyv = 0.05f;
	
	/**
	 * Nasobok maximalneho vykyvenia
	 */
	protected float swaySetting = 1f;
	
	/**
	 * Nasobok doby trvania sway animacie
	 */
	protected float speedSetting = 1f;
	
	/**
	 * Pocet pasov stromu pre vykreslenie
	 */
	protected int lineCount = 5;
	
	/**
	 * Definuje dobu trvania kompletnej sway animacie, ak je setting rychlosti 1
	 */
	protected long swayTimeMs = 4000;
	
	/**
	 * Sirka v gl jednotkach
	 */
	protected float width = 1f;
	
	/**
	 * Vyska v gl jednotkach
	 */
	protected float height = 1f;
	
	/**
	 * Cas posledneho passu
	 */
	protected long prevPassTime = 0;
	
	protected int passCount = 0;
	
	/**
	 * Kumulativny rozdiel vsetkych passov
	 * delenych poctom volani (vysledkom je average flow z celeho casu bezania)
	 */
	protected float passSum = 0;
	
	protected float pass = 0f;
	
	/**
	 * lineCount must be at least 1; 0 makes the band divisions NaN or infinite.
	 */
	public Tree(ShaderProgram shaderProgram, String texName, Texture texture, int lineCount){	
		super(shaderProgram);

		this.lineCount = lineCount;
		
		super.setTexture(texName, texture);
		
		updateSize();
		
		Resetables.add(this);
	}
	
	public Tree(ShaderProgram shaderProgram, String texName, Texture texture){	
		this(shaderProgram, texName, texture, 5);
	}
	
	private void generateVerticesData(){
		
		// Each band boundary has a left and a right vertex. Example: 5 lines give 6 rows and 12
		// vertices.
		int verticesCount = (this.lineCount + 1) * 2;
		
		float[] swayCoefs = new float[verticesCount];
		float[] vertCoefs = new float[verticesCount];
		float[] textureCoordinates = new float[verticesCount * 2];	
		float[] vertices = new float[verticesCount * 3];
		
		boolean second = false;
		float y = 0;
		float tx = 0, ty = 1;
		int ti = 0;//texture index
		int line = 0;		
		int ci = 0;
		
		// Vertices alternate left then right. y and the texture row advance after each right
		// vertex, so v runs from 1 at the bottom to 0 at the top.
		for (int i = 0; i < vertices.length; i+=3){
			//koeficient 0 (line 0) - 1 (line count)
			//vrcholy sa pisu po dvojiciach, alternujuc lavy a pravy

			float swayCoef = line / (float)lineCount;
			
			//Y, Z
			vertices[i+1] = y;
			vertices[i+2] = 0;
			
			textureCoordinates[ti] = tx;
			textureCoordinates[ti+1] = ty;
			
			if (!second){
				vertices[i] = -(this.width / 2f);
				tx = 1;
			}
			else{
				vertices[i] = (this.width / 2f);
				y += this.height / lineCount;
				tx = 0;
				ty -= 1 / (float) this.lineCount;
			}
			
			// +1 on left vertices, -1 on right vertices.
			vertCoefs[ci] = second ? -1f : 1;
			//(0 - 1)^2 * max vykyv
			swayCoefs[ci] = (float) (Math.pow(swayCoef, 2) * (maxVykyv * this.swaySetting)); 
			
			if (second)
				line++;
			
			if (second){
				second = false;
			}
			else{
				second = true;
			}
			
			ti+=2;
			ci++;
		}
		
		attributes = new VertexShaderAttributes();	
		attributes.add(new VertexShaderAttribute("aPosition", 3, vertices));
		// Without a texture the texture coordinates attribute is left out.
		if (this.texture != null)
			attributes.add(new VertexShaderAttribute("aTextureCoord", 2, textureCoordinates));
		attributes.add(new VertexShaderAttribute("aSwayCoef", 1, swayCoefs));
		attributes.add(new VertexShaderAttribute("aVertCoef", 1, vertCoefs));	
	}
	
	protected void updateSize(){
		if (this.texture != null){
			// Size is taken from the texture's pixel size in GL units, or 1 x 1 without a texture.
			this.width = Display.toGlSize(this.texture.getWidth());
			this.height = Display.toGlSize (this.texture.getHeight());
		}
		else{
			this.height = 1;
			this.width = 1;
		}
	}
	
	protected void invalidate(){
		this.attributes = null;
	}
	
	/**
	 * Width and height are baked into the vertices, so a new texture needs a resize and a rebuild.
	 */
	@Override
	public void setTexture(String name, Texture texture){
		super.setTexture(name, texture);
		updateSize();
		invalidate();
	}
	
	public void setSwaySetting(float value){
		if (this.swaySetting != value){
			this.swaySetting = value;
			invalidate();
		}
	}

	/**
	 * Speed only affects passStep at draw time, so the vertices stay valid.
	 */
	public void setSpeedSetting(float value) {
		if (this.speedSetting != value){
			this.speedSetting = value;
		}
	}
	
	/**
	 * Definuje cas za ktory sa prevedie kompletna sway animacia
	 * @param swayTimeMs doba v milisekundach
	 */
	public void setSwayTime(long swayTimeMs){
		this.swayTimeMs = swayTimeMs;
	}
	
	public void setMaxSway(float maxSway) {
		if (this.maxVykyv != maxSway){
			this.maxVykyv = maxSway;
			invalidate();
		}
	}
	
	
	@Override
	protected void drawPrepareVertices(){
		if (this.attributes == null)
			generateVerticesData();	
		
		super.drawPrepareVertices();
	}
	
	@Override
	protected void drawCallGlDraw(){
		
		long now = SystemClock.elapsedRealtime();
		//ulozit cas refreshu aby sme na dalsom vykresleni nastavili pass podla toho
		if (prevPassTime > 0){
			long ptms = now - prevPassTime;
			//cely cyklus 2*PI za swayTimeMs * speedSetting
			passStep =  (2 * (float)Math.PI) / ((this.swayTimeMs * this.speedSetting) / ptms);
		}
		
		prevPassTime = now;
		passCount++;
		
		this.passSum += this.passStep;
		
		//v pripade ze sa nastavelo velmi velke mnozstvo volani ktore utlmi pass na velmi maly, resetovat counter
		if (passCount > 10000){
			//pouzit posledny rozdiel
			passCount = 1;
			passSum = passStep;
		}
	
		// pass is averaged like the cloud flow and wrapped to one sway cycle, 2*PI, which the
		// shader's sin repeats, so it keeps its float precision.
		this.pass = (this.pass + this.passSum / passCount) % (2 * (float)Math.PI);
		
		//aplikacia v shaderi
		shaderProgram.setUniformf("pass", this.pass);
		
		super.drawCallGlDraw();
	}

	@Override
	public void reset() {
		// pass is kept, so the sway phase continues after reset.
		passCount = 0;
		prevPassTime = 0;
		passSum = 0;
		passStep = 0;
	}
}
