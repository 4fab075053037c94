/*
 * Wraps one component in a white panel and paints a light gray pill-shaped background behind it.
 * The empty border adds the outer and inner insets together so the component sits inside the pill,
 * while painting uses only the outer insets to place the pill. The layout reports zero preferred
 * and minimum width, so the width is left to the container.
 */
package com.dorviza.print.fasttrack.client.plugins.baseview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class BV_RoundedHeader extends JPanel {

	// region statics

	private static final Insets OUTER_INSETS = new Insets(3, 5, 3, 5);
	private static final Insets INNER_INSETS = new Insets(1, 5, 1, 5);

	// endregion

	// region constructor

	public BV_RoundedHeader(Component inner) {
		setBackground(Color.WHITE);
		// The border is 4 at the top and bottom (3+1) and 10 at the left and right (5+5).
		setBorder(new EmptyBorder(OUTER_INSETS.top + INNER_INSETS.top, OUTER_INSETS.left + INNER_INSETS.left,
			OUTER_INSETS.bottom + INNER_INSETS.bottom, OUTER_INSETS.right + INNER_INSETS.right));
		setLayout(new RoundedHeaderLayout());
		add(inner, BorderLayout.CENTER);
	}

	// endregion

	// region painting

	// paint a rounded background behind the inner component
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		int width = getWidth() - OUTER_INSETS.left - OUTER_INSETS.right;
		int height = getHeight() - OUTER_INSETS.top - OUTER_INSETS.bottom;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(0xE0, 0xE0, 0xE0));
		// The arc size equals the pill height, which gives fully round ends; for example a 30
		// pixel tall panel paints a pill 24 pixels tall with half-circle ends.
		g2.fillRoundRect(OUTER_INSETS.left, OUTER_INSETS.top, width, height, height, height);
		g2.dispose();
	}

	// endregion

	// region inner classes

	private static class RoundedHeaderLayout extends BorderLayout {

		// region baseclass overrides

		@Override
		public Dimension minimumLayoutSize(Container target) {
			// Minimum matches preferred, so the minimum width is zero too while the height still
			// follows the inner component and border.
			return preferredLayoutSize(target);
		}

		@Override
		public Dimension preferredLayoutSize(Container target) {
			Dimension result = super.preferredLayoutSize(target);
			result.width = 0;
			return result;
		}

		// endregion

	}

	// endregion
}
