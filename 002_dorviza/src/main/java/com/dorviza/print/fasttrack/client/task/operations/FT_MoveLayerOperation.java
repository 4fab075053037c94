/*
 * Moves the selected imposition layer one step up or down in its imposition's layer order. On a
 * selection change, handler computes which directions are possible. On a menu command, it sends
 * the move to the pagelist manager on a background Worker. Enable flags are applied in finally,
 * and only on selection changes.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class FT_MoveLayerOperation extends FT_Operation implements ActionListener {
	private FT_MenuAction iActionMoveUp = null;
	private FT_MenuAction iActionMoveDown = null;

	private static final String ACTION_COMMAND_UP = "up";
	private static final String ACTION_COMMAND_DOWN = "down";

	public FT_MoveLayerOperation(FT_Selection selection) {
		super(selection);
	}

	public FT_MenuAction getAction() {
		return null;
	}

	public FT_MenuAction getActionMoveUp() {
		if (iActionMoveUp == null) {
			iActionMoveUp = new FT_MenuAction(Loc.translate("ft_task.layer.up"), ACTION_COMMAND_UP, this);
		}

		return iActionMoveUp;
	}

	public FT_MenuAction getActionMoveDown() {
		if (iActionMoveDown == null) {
			iActionMoveDown = new FT_MenuAction(Loc.translate("ft_task.layer.down"), ACTION_COMMAND_DOWN, this);
		}

		return iActionMoveDown;
	}

	public JMenuItem getMenuItemMoveUp() {
		return new JMenuItem(getActionMoveUp());
	}

	public JMenuItem getMenuItemMoveDown() {
		return new JMenuItem(getActionMoveDown());
	}

	public void selectionChanged(boolean aSaveParams) {
		handler(null, true, aSaveParams);
	}

	public void actionPerformedImpl(ActionEvent aEvent) {
		handler(aEvent.getActionCommand(), false, false);
	}

	private void handler(String aActionCommand, boolean aSelectionChanged, boolean aSaveParams) {
		boolean doMoveUpEnable = false;
		boolean doMoveDownEnable = false;

		try {
			if (!getJobManager().isServerStarted() || (aSelectionChanged && aSaveParams)) {
				return;
			}

			if (!isSingletonSelectionOfType("ImpositionLayer")) {
				return;
			}

			final ImpositionLayer impLayer = (ImpositionLayer)getFirstSelectedElement();
			final Imposition theImposition = impLayer.getTheImposition();

			// Impositions that have a file proxy are excluded, so both moves stay disabled for
			// their layers.
			if (theImposition.getTheFileProxy() != null) {
				return;
			}

			final int idx = impLayer.getLayerIndex();

			// With three layers, index 0 enables only down, index 2 enables only up, and index 1
			// enables both.
			doMoveUpEnable = idx > 0;

			doMoveDownEnable = idx < theImposition.getTheImpositionLayer().size() - 1;

			if (aSelectionChanged) {
				return;
			}

			// Any command other than up moves the layer down; the target is idx - 1 or idx + 1,
			// taken from the layer's index at the time of the action.
			final boolean doUp = ACTION_COMMAND_UP.equals(aActionCommand);
			(new Worker() {
				public void runImpl() throws Exception {
					FT_MoveLayerOperation.this.getJobManager().getPagelistManager().moveImpositionLayer(getJobId(), impLayer.getId(), doUp ? idx - 1 : idx + 1);
				}
			}).start();
		}
		finally {
			// Applied only for selection changes; the flags stay false on every early return, so
			// an unsupported selection disables both actions.
			if (aSelectionChanged) {
				getActionMoveUp().setEnabled(doMoveUpEnable);
				getActionMoveDown().setEnabled(doMoveDownEnable);
			}
		}
	}
}
