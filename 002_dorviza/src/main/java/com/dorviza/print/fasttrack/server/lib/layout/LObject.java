/*
 * Contract for placeable layout objects: a clip path string, settable crop and trim boxes, and
 * moving by offsets.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.lowagie.text.Rectangle;

public interface LObject {
	String getClipPath();

	void setClipPath(String path);

	void setBox(Rectangle box);
	
	Rectangle getCropBox();
	Rectangle getTrimBox();
	public void setCropBox(Rectangle box);

	public void move(float left, float top);

}
