/*
 * Groups four flying text labels that start in a repeating 29-second cycle once three days have
 * passed since the package file's modification time. The cycle is counted in draw from elapsed
 * time between passes. A tap on the button while it flies highlights it briefly and launches a
 * view intent for the package.
 */
package com.renteren.lakeBridge;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;

import com.renteren.lakeBridgeLite.FlyingText;
import com.renteren.opengl.Group;
import com.renteren.opengl.ShaderProgram;

import java.io.File;
import java.util.Date;

public class PleaseBuy extends Group {	
	
	private FlyingText label1;
	private FlyingText label2;
	private FlyingText label3;
	private FlyingText butBuy;
	private ContextWrapper context;
	
	private int counter = 0;
	private long counterTime = 0;
	protected long prevPassTime = 0;
	private long installTime = Long.MAX_VALUE;
	private final long DAY_IN_MS = 24 * 60 * 60 * 1000;
	
	private boolean running = false; //started counting
	
	public PleaseBuy(ContextWrapper ctx) {
		super();
		
		ShaderProgram sp = new ShaderProgram(ctx, R.raw.flytext_vertex, R.raw.flytext_fragment);
		
		context = ctx;
	
		label1 = new FlyingText(sp, "Please");
		label1.setTextSize(120f);
		label1.setColor(0x99ffcc00);
		label1.setTextTypeface(Typeface.DEFAULT_BOLD);
		
		label1.showTimeMs = 2500;
		label1.scalePerSec = -0.015f;
		label1.y = 0.1f;
		add(label1);
		
		label2 = new FlyingText(sp, "buy full");
		label2.setTextSize(120f);
		label2.setTextTypeface(Typeface.DEFAULT_BOLD);
		label2.setColor(0xaaff9900);
		label2.flowXPerSec = -0.015f;
		label2.flowYPerSec = -0.001f;
		label2.scalePerSec = 0.03f;
		label2.showTimeMs = 2500;
		label2.x = 0.1f;
		add(label2);
		
		label3 = new FlyingText(sp, "version");
		label3.setTextSize(120f);
		
		label3.setColor(0x99ffcc00);
		
		label3.setTextTypeface(Typeface.DEFAULT_BOLD);
		label3.y = -0.13f;
		label3.flowXPerSec = 0.025f;
		label3.flowYPerSec = -0.01f;
		label3.scalePerSec = -0.01f;
		label3.showTimeMs = 2500;
		add(label3);
				
		
		butBuy = new FlyingText(sp, "Tap to buy"); 
		butBuy.setTextSize(60f);
		butBuy.setBorderWidth(5f);
		butBuy.setColor(0xbbff6600);
		butBuy.setTextTypeface(Typeface.DEFAULT_BOLD);
		butBuy.y = 0.4f; butBuy.flowXPerSec = -0.002f;
		butBuy.flowYPerSec = -0.035f;
		butBuy.scalePerSec = 0.035f;
		butBuy.showTimeMs = 2000;
		butBuy.flowTimeMs = 20000;
		butBuy.setTextOffset(30, 15);
		add(butBuy);
		
		PackageManager pkm = ctx.getPackageManager();
		try {
			ApplicationInfo ai = pkm.getApplicationInfo("com.renteren.lakeBridgeLite", 0);
			String appFile = ai.sourceDir;
			// The install time is the package file's last-modified time on disk.
			installTime = new File(appFile).lastModified();
		} catch (PackageManager.NameNotFoundException e) {
			installTime = Long.MAX_VALUE;
		}
	}
	
	/**
	 * Elapsed time between passes accumulates; each full second advances counter, which wraps
	 * after 28 to give 29 steps. The first pass only records prevPassTime, and leftover
	 * milliseconds are dropped, so 1016 ms counts as one second.
	 */
	@Override
	public void draw(float[] projMatrix, float[] viewMatrix, boolean reflectionDrawing) {
		final long now = SystemClock.elapsedRealtime();
		
		if(prevPassTime > 0) { 
			long ptms = now - prevPassTime;
			counterTime += ptms;
		}
		
		if(counterTime >= 1000) {
			counter++; if(counter > 28) counter = 0;
			
			counterTime = 0;
			tick();
		}
		
		// The tap highlight reverts 200 ms after the tap.
		if(butBuy != null && clickedTime != 0 && now >  clickedTime + 200) {
			clickedTime = 0;
			butBuy.setColor(0xbbff6600);
		}
		
		
		super.draw(projMatrix, viewMatrix, reflectionDrawing);
		prevPassTime = now;
	}
	
	/**
	 * While running, labels start on counts 1, 3, 4 and 8 of each cycle. Before that, each tick
	 * compares wall-clock time against the file time plus three days and starts a fresh cycle once
	 * it has passed.
	 */
	private void tick() {
		if(running) {
			switch(counter) {
			case 1: label1.start(); break;
			case 3: label2.start(); break;
			case 4: label3.start(); break;
			case 8: butBuy.start(); break;
			}
		}else {
			if(new Date().getTime() > (installTime + 3 * DAY_IN_MS)) {
				counter = 0;
				counterTime = 0;
				running = true;
			}
		}
	}
	
	private long clickedTime = 0;
	
	/**
	 * Acts only if the button is flying and the point hits it; FLAG_ACTIVITY_NEW_TASK is needed
	 * because the context may not be an Activity.
	 */
	public void onTapUp(float txGl, float tyGl) {
		if(butBuy != null && butBuy.isFlying() && butBuy.clicked(txGl, tyGl)) {
			butBuy.setColor(0xf0ffffff);
			clickedTime = SystemClock.elapsedRealtime();
			
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=com.renteren.lakeBridge"));
			context.startActivity(intent);
		}
	}
}
