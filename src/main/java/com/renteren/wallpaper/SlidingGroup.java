package com.renteren.wallpaper;

import android.os.SystemClock;

import com.renteren.common.Display;
import com.renteren.easing.IEaser;
import com.renteren.easing.Sine;
import com.renteren.opengl.Group;

/**
 * Grupa objektov ktore sa pohybuju v zavislosti od toho ake je nastavene horizontalOffset
 * Ak je zadany 0.5, je to stred screens. 0 je plny zlava. 1 je plny sprava
 * Pre horizontal offset sa pouziva vnutorny easing animator. Spusta sa pri finishAnimHorizontal
 */
public class SlidingGroup extends Group 
	implements FingerListener, WallpaperOffsetChangeListener
{
	/**
	 * Horizontalna pozicia na obrazovke
	 * 0 je plne zlava, 0.5 - stred, 1 - plne sprava
	 */
	private float horizontalOffset = 0.5f;
	
	/**
	 * Offset cielovej pozicie ktoru chceme animovat.
	 * Ak je tento offset NaN, neanimuje sa
	 */
	private float targetHorOffset = Float.NaN;
	
	/**
	 * Okraj view v gl jednotkach
	 */
	private float glViewBorder = 0;
	
	/**
	 * Cas zaciatku horizontal offset animacie
	 */
	private long hoAnimStart;
	
	/**
	 * Dlzka horizontal offset animacie
	 */
	private long hoAnimDuration;

	/**
	 * Polovica rozdielu sirky view a sirky obrazovky (bez okraja).
	 * Urcuje maximalny posun skupiny pri offsete 0 alebo 1
	 */
	private float horizontalHalfSize;
	
	/**
	 * If true, consider that screen is touched
	 */
	private boolean touched;
	
	/**
	 * Sirka view(projection)
	 */
	private float glViewWidth;
	
	/**
	 * Easer ktorym sa animuje na dany offset pri horizontalnom pohybe rukou po obrazovke
	 */
	private IEaser horAnimEaser;
	
	private int animCount = 0;
	
	private float fromHorOffset;
	
	/**
	 * Posun zobrazenia smerom v ktorom sa snazime hybat
	 */
	private float scrollX;
	
	/**
	 * Animations back to a snap position last 1500 ms.
	 */
	public SlidingGroup(){
		super();
		this.hoAnimDuration = 1500;
		
		this.horAnimEaser = new Sine(0);
	}
	
	@Override
	public void draw(float[] projMatrix, float[] viewMatrix, boolean reflectionDrawing){

		// Animate first, so this frame's position uses the updated offset.
		animate();
		
		//horizontal position
		this.x = this.getHorizontalPosition();
		
		super.draw(projMatrix, viewMatrix, reflectionDrawing);
	}
	
	private void animate(){
		// A NaN target means idle. An animation ends when its time is up or its offset has
		// reached its target.
		if ( !Float.isNaN(this.targetHorOffset)){
			animCount++;
			
			long now = SystemClock.elapsedRealtime();
			// Fraction of the duration elapsed. Example: 750 ms into 1500 ms gives 0.5.
			float timeFraction = (float) (now - this.hoAnimStart) / this.hoAnimDuration; 
			
			if (timeFraction >= 1 || this.horizontalOffset == this.targetHorOffset){
				//animacia koniec poloha sa nastavi na targetnu
				this.horizontalOffset = this.targetHorOffset;
				this.stopAnimateHorOffset();
			}
			else{
				//stale sa musi animovat. vypocitat z prechodu
				float from = this.fromHorOffset;
	        	
	        	float to = from + (this.targetHorOffset - from) 
	        			* this.horAnimEaser.ease(timeFraction);
	        	this.horizontalOffset = to;
			}
		}
	}
	
	/**
	 * Prepocita rozsah horizontalneho posunu podla sirky displeja
	 */
	public void updateDisplayMetrics(){
		// The screen width converted to view units. horizontalHalfSize is how far the group can
		// shift to either side.
		float pixelsToView = Display.toGlSize(Display.getWidthPixels()) / Display.densityCoeficient();

		//zistenie koeficienta offsetu
		this.horizontalHalfSize = (this.glViewWidth - pixelsToView) / 2 - this.glViewBorder;
	}
	
	public void setViewSize(int pixelWidth, int pixelHeight, int pixelBorder){	
		this.glViewBorder = Display.toGlSize(pixelBorder);
		this.glViewWidth = Display.toGlSize(pixelWidth);
	}
	
	
	
	private void finishAnimHorizontal(){
		
		float from = this.horizontalOffset;
		// A scroll of 0.1 moves the offset by 0.05, clamped to 0..1.
		from = from - (this.scrollX * 0.5f);
		if (from < 0){
			from = 0;
		}
		else if (from > 1){
			from = 1; 
		}
		
		// A scroll above 0.15 snaps to the next stop (0, 0.5 or 1) in the scroll direction. A
		// negative scroll heads toward 1.
		if (Math.abs(this.scrollX) > 0.15f){
			//smer pohybu
			if (this.scrollX < 0){
				startAnimateHorOffset(from, this.horizontalOffset < 0.5 ?  0.5f :1f);
			}
			else if (this.scrollX > 0){
				startAnimateHorOffset(from, this.horizontalOffset > 0.5  ? 0.5f : 0f);
			}
		}
		else{
			// A small scroll animates from the released position back to the offset held before
			// the drag.
			if (from != this.horizontalOffset)
				startAnimateHorOffset(from, this.horizontalOffset);
		}
		
		
		// Cleared so the next touch starts with no scroll.
		this.scrollX = 0;
	}
	
	private void startAnimateHorOffset(float from, float to){
		
		this.hoAnimStart = SystemClock.elapsedRealtime();
		this.fromHorOffset = from;
		// The offset jumps to the start at once, so the frame after release shows no jump back to
		// the pre-drag offset.
		this.horizontalOffset = from;
		this.targetHorOffset = to;
		this.animCount = 0;
	}
	
	private void stopAnimateHorOffset(){
		this.targetHorOffset = Float.NaN;
	}
	
	/**
	 * Vracia horizontalnu polohu skupiny podla offsetu, pri dotyku aj s ohladom na scroll
	 */
	private float getHorizontalPosition(){
		float offset = this.horizontalOffset;
		
		if (this.touched){
			offset = offset - (this.scrollX * 0.5f);
			if (offset < 0){
				offset = 0;
			}
			else if (offset > 1){
				offset = 1; 
			}
		}
		
		float pos = 0.0f;
		// The mapping is piecewise linear. Offset 0 gives +horizontalHalfSize, 0.5 gives 0, 1
		// gives -horizontalHalfSize, and 0.25 gives half of +horizontalHalfSize.
		if (offset == 0.5f){
			//stred, bez posunu
		}
		else{
			//0 - 0.5 = zlava do stredu
			if (offset < 0.5f){
				pos = offset / 0.5f;
				pos = (1 - pos) * this.horizontalHalfSize;	
			}
			else{
				//0.5 - 1 = zo stredu doprava
				pos = (offset - 0.5f) / 0.5f;
				pos = 0 - (pos * this.horizontalHalfSize);	
			}
		}
				
		return pos;
	}

	@Override
	public void onScroll(float distanceX, float distanceY) {
		// Each call replaces the value; distances are not accumulated here.
		this.scrollX = distanceX;
		this.touched = true;
	}

	@Override
	public void onUntouch() {
		this.touched = false;
		finishAnimHorizontal();
	}

	@Override
	public void onOffsetChange(WallpaperOffsetChange change) {
		// While an animation runs, animate() overwrites this value on the next frame.
		this.horizontalOffset = change.xOffset;
	}
}
