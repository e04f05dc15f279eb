/*
 * Extends the renderer by adding a PleaseBuy overlay to the root after the base scene, and passes
 * taps to it as centred GL coordinates.
 */
package com.renteren.lakeBridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.renteren.common.Display;
import com.renteren.opengl.Group;

public class LakeBridgeRendererTrial extends LakeBridgeRenderer {
	
	private PleaseBuy buyLabel;

	public LakeBridgeRendererTrial(Context context) {
		super(context);
	}
	
	@Override
	protected void prepareMeshes() {
		super.prepareMeshes();
		
		buyLabel = new PleaseBuy((ContextWrapper) context); 
		
		Group gr = (Group)this.root;
		gr.add(buyLabel);
	}
	
	
	public void onTapUp(float x, float y) {  //x, y are Display Pxs; one GL unit is the screen's long side
		float tx, ty;
		// Shifts the origin to the screen centre with y up: on 1080x1920, a tap at (1000, 100)
		// becomes (460, 860) before conversion to GL units and density scaling.
		if(x >= displayWidth / 2) tx = x - displayWidth / 2; else tx = -(displayWidth / 2 - x);
		if(y >= displayHeight / 2) ty = -(y - displayHeight / 2); else ty = displayHeight / 2 - y;
		
		if(buyLabel != null) buyLabel.onTapUp(Display.toGlSize(Math.round(tx)) / Display.densityCoeficient(), Display.toGlSize(Math.round(ty)) / Display.densityCoeficient());
	}
	

}
