package com.dorviza.enterprise.client.pilot.plugins.productview;

/**
 * Load the current data and update the display.
 */
public class UpdateThread extends Thread {
	private ProductView iView;

	public void setView(ProductView view) {
		iView = view;
	}

	public void run() {
		try {
			// The display is updated only when loading returns a result; a failure is printed and
			// the thread ends.
			if (iView.loadNoView() != null) {
				iView.showData();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
