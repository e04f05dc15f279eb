package com.renteren.wallpaper;

import android.opengl.Matrix;
import android.os.SystemClock;

import com.renteren.common.ColorTheme;
import com.renteren.common.ColorUtil;
import com.renteren.common.Resetable;
import com.renteren.common.Resetables;
import com.renteren.opengl.Mesh;
import com.renteren.opengl.ShaderProgram;
import com.renteren.opengl.Texture;
import com.renteren.opengl.VertexShaderAttribute;
import com.renteren.opengl.VertexShaderAttributes;

/**
 * Textured quad whose texture scrolls by an accumulated flow. Vertex data is rebuilt lazily after
 * invalidate(), and the instance registers itself for reset().
 */
public class Clouds extends Mesh implements DisplayChangeListener, Resetable{

	private float viewHeight = 1;
	
	/**
		Cas posledneho volania vypoctu stavu
	*/
	protected long prevPassTime = 0;
	
	/**
		Aktualny flow podla poslednej zmeny casu
	*/
	protected float flowXstep = 0f, flowYstep = 0f;
	
	/**
		Posledna aktualna hodnota celkoveho flow
	*/
	protected float flowX = 0f, flowY = 0f;
	
	/*
		Rychlost flow za sekundu v smere X a Y
	*/
	protected float flowXPerSec = 0.006f;
	protected float flowYPerSec = 0.02f;
	
	private final float flowPerSecDefaultLow = 0.006f;
	private final float flowPerSecDefault = 0.02f;
	
	protected int passCount = 0;
	
	/**
		Kumulativny rozdiel vsetkych passov
		delenych poctom volani (vysledkom je average flow z celeho casu bezania)
	*/
	protected float flowXSum = 0, flowYSum = 0;
	
	private ColorTheme colorSettings = null;
	
	private int colorFrom, colorTo;
	
	public Clouds(ShaderProgram shader, String texName, Texture texture, int colorFrom, int colorTo){
		
		super(shader);
		this.colorFrom = colorFrom;
		this.colorTo = colorTo;
		setTexture(texName, texture);
		Resetables.add(this);
	}
	
	private void generateVerticesData(){
		
		float[] vertices = new float[]{
				-0.5f, -0.5f, 0, 
				0.5f,  -0.5f, 0, 
				-0.5f,  0.5f, 0, 
				0.5f,   0.5f, 0};	
		
		// Coordinates span 16 by 10 texture units, so with a repeating wrap the texture tiles 16
		// times across and 10 times up.
		float[] textureCoordinates = new float[]{
				0, 10,
				16, 10,
				0,  0,
				16,  0};
		
		
		int colFrom = colorFrom, colTo = colorTo;
		if (colorSettings != null){
			colFrom = ColorUtil.applyColorSettings(colorFrom, colorSettings);
			colTo = ColorUtil.applyColorSettings(colorTo, colorSettings);
		}
		
		
		//farby vrcholov
			float[] colors = ColorUtil.prepareVerticesColorsAttribute(new int[] {
					colTo,
					colTo,
					colFrom,
					colFrom,
			});

		
		attributes = new VertexShaderAttributes();
		attributes.add(new VertexShaderAttribute("aPosition", 3, vertices));
		attributes.add(new VertexShaderAttribute("aTextureCoord", 2, textureCoordinates));
		attributes.add(new VertexShaderAttribute("aVertexColor", 4, colors));
	}

	/**
	 * The next drawPrepareVertices rebuilds the attributes, picking up the current color settings.
	 */
	protected void invalidate(){
		this.attributes = null;
	}
	
	@Override
	protected void translateViewMatrix(float[] vMatrix, boolean reflectionDrawing){
		
		if (vMatrix != null){
			if (!reflectionDrawing){
				//rotovackou a zoomom okolo vlastnej osi - v strede objektu
				Matrix.translateM(vMatrix, 0, x, y, z);
				// The rotate and scale pivot on a point viewHeight / 2 above the position, not on
				// the quad's origin. The translate calls around them must stay in this order.
				Matrix.translateM(vMatrix, 0, 0, viewHeight / 2, 0);
				Matrix.rotateM(vMatrix, 0, rx, 1f, 0, 0);
				Matrix.rotateM(vMatrix, 0, ry, 0, 1f, 0);
				Matrix.rotateM(vMatrix, 0, rz, 0, 0, 1f);
				Matrix.scaleM(vMatrix, 0, sx, sy, sz);
				Matrix.translateM(vMatrix, 0, 0, -viewHeight / 2, 0);
			}
			else{
				//pri kresleni odrazu sa pridava reflect transformacia
				Matrix.translateM(vMatrix, 0, x + this.reflectionX, y+ this.reflectionY, z+ this.reflectionZ);
				Matrix.translateM(vMatrix, 0, 0, viewHeight / 2, 0);
				Matrix.rotateM(vMatrix, 0, rx + reflectionRx, 1f, 0, 0);
				Matrix.rotateM(vMatrix, 0, ry + reflectionRy, 0, 1f, 0);
				Matrix.rotateM(vMatrix, 0, rz + reflectionRz, 0, 0, 1f);
				
				// A NaN reflection scale means the normal scale is used on that axis.
				float rsx = Float.isNaN(reflectionSx) ? sx : reflectionSx, rsy = Float.isNaN(reflectionSy) ? sy : reflectionSy, rsz = Float.isNaN(reflectionSz) ? sz : reflectionSz;
				Matrix.scaleM(vMatrix, 0, rsx, rsy, rsz);
				Matrix.translateM(vMatrix, 0, 0, -viewHeight / 2, 0);
			}
		}	
	}

	@Override
	public void onDisplayChanged(int displayWidth, int displayHeight, float viewWidth, float viewHeight, float viewRatio) {
		// This height is only used as the pivot offset in translateViewMatrix.
		this.viewHeight = viewHeight;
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
			flowXstep = (ptms/1000f) * flowXPerSec;
			flowYstep = (ptms/1000f) * flowYPerSec;
		}
		
		prevPassTime = now;
		passCount++;
		
		this.flowXSum += this.flowXstep;
		this.flowYSum += this.flowYstep;
		
		//v pripade ze sa nastavelo velmi velke mnozstvo volani ktore utlmi pass na velmi maly, resetovat counter
		if (passCount > 10000){
			//pouzit posledny rozdiel
			passCount = 1;
			flowXSum = flowXstep;
			flowYSum = flowYstep;
		}
	
		//average
		this.flowX += flowXSum / passCount;
		this.flowY += flowYSum / passCount;
		
		// Flow beyond the scale in either direction is wrapped; the remainder keeps its sign, so
		// negative flow from the Right or Away directions stays negative.
		if (Math.abs(this.flowX) > sx){
			this.flowX %= sx;
		}
		
		if (Math.abs(this.flowY) > sy){
			this.flowY %= sy;
		}
		
		//aplikacia v shaderi
		shaderProgram.setUniformf("flow", this.flowX, this.flowY);
		
		super.drawCallGlDraw();
	}

	@Override
	public void reset() {
		// flowX and flowY are kept, so the clouds keep their position and only the timing
		// restarts.
		passCount = 0;
		prevPassTime = 0;
		flowYSum = 0;
		flowXSum = 0;
		flowYstep = 0;
		flowXstep = 0;
	}
	
	
	/**
	 * Nastavi rychlost a smer pohybu mrakov.
	 */
	public void setFlow(float speed, String direction){
		//podla smeru pohybu mrakov
		if (direction.equalsIgnoreCase("Away")){
			// Matched case-insensitively, and any other value uses the default (slow X, fast Y).
			// speed multiplies both axes. A null direction throws NullPointerException.
			this.flowXPerSec = this.flowPerSecDefaultLow * speed;
			this.flowYPerSec = -this.flowPerSecDefault * speed;
		}
		else if (direction.equalsIgnoreCase("Left")){
			this.flowXPerSec = this.flowPerSecDefault * speed;
			this.flowYPerSec = this.flowPerSecDefaultLow * speed;
		}
		else if (direction.equalsIgnoreCase("Right")){
			this.flowXPerSec = -this.flowPerSecDefault * speed;
			this.flowYPerSec = -this.flowPerSecDefaultLow * speed;
		}
		else {
			this.flowXPerSec = this.flowPerSecDefaultLow * speed;
			this.flowYPerSec = this.flowPerSecDefault * speed;
		}
	}
	
	public void  setSkyColorSettings(ColorTheme colSet){
		//invalidacia ak sa zmenili farebne nastavenia
		if (!ColorTheme.areEqual(colorSettings, colSet)){
			colorSettings = colSet;
			invalidate();
		}
	}
}
