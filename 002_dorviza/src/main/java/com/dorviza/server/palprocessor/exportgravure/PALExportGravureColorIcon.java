/*
 * Paints a 14 by 14 colour swatch, square by default or a circle after setCircle(true), with a
 * one-pixel white rim. The three constructor values become float channels passed to
 * java.awt.Color. A negative channel marks the colour as unknown, and a red X is drawn instead.
 */
package com.dorviza.server.palprocessor.exportgravure;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon to be used by PAL for the gravure color channel
 */
public class PALExportGravureColorIcon implements Icon{
	private int mHeight;
	private int mWidth;
	private float[] mRGB;
	private boolean mCircle;
	
	public PALExportGravureColorIcon(Double B,Double G,Double R){
		mHeight = 14;
		mWidth = 14;
		mRGB= new float[3];
		mRGB[0]=B.floatValue();
		mRGB[1]=G.floatValue();
		mRGB[2]=R.floatValue();
		mCircle=false;
	}
	
	public int getIconHeight(){
		return mHeight;
	}
	
	public int getIconWidth(){
		return mWidth;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y){
		try{
			if(!isValid(mRGB)){
				paintUnknown(g,x,y);
			}else{
				g.setColor(Color.WHITE);
				if(mCircle)
					g.fillOval(x, y, mWidth, mHeight);
				else
					g.fillRect(x, y, mWidth, mHeight);
			
				// Channels above 1 make this Color constructor throw. The catch then prints the
				// trace, leaving only the white shape painted. The inner fill is inset by one
				// pixel and is two pixels smaller, so at x=0 it covers pixels 1 to 12.
				g.setColor(new Color(mRGB[0],mRGB[1],mRGB[2]));
				if(mCircle)
					g.fillOval(x+1, y+1, mWidth-2, mHeight-2);
				else
					g.fillRect(x+1, y+1, mWidth-2, mHeight-2);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean isValid(float[] RGB){
		return ((RGB[0] >= 0)&&(RGB[1] >= 0)&&(RGB[2] >= 0));
	}
	
	private void paintUnknown(Graphics g, int x, int y){
		g.setColor(Color.RED);
		// Endpoints sit at width-1 and height-1 (0 to 13 here), so both diagonals stay inside the
		// icon.
		g.drawLine(x,y,(x+mWidth-1),(y+mHeight-1));
		g.drawLine((x+mWidth-1),y,x,(y+mHeight-1));
	}
	
	public void setCircle(boolean circle){
		mCircle=circle;
	}

}
