/*
 * Modal dialog that asks for a date range and either a workflow ticket from the given list or a
 * priority level for global queueing times. The range starts as yesterday through today at
 * midnight, with queueing times preselected. OK builds the result array, Cancel clears it, and
 * both hide the dialog. GetResult returns whatever the last press stored, or null if nothing was
 * stored.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.ui.DateSelector.DateSelectorPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LD_TSelectWF extends JDialog
	{
	private static Logger sLogger = LoggerFactory.getLogger(LD_TSelectWF.class);

	private JComboBox				iWFCombo, iPrioCombo;
	private DateSelectorPanel		iFrom = new DateSelectorPanel();
	private DateSelectorPanel		iTill = new DateSelectorPanel();
	private JRadioButton			iRadioWF, iRadioQT;
	private Object[]				iResult;

	LD_TSelectWF(Frame aFrame, ComboBoxModel aWFList, String aTitle)
		{
		super(aFrame, aTitle, true);
		// Till becomes today with hour, minute and second set to zero, and From becomes the same
		// moment one day earlier.
		Calendar myCal = Calendar.getInstance();
		myCal.set(Calendar.HOUR_OF_DAY,0);
		myCal.set(Calendar.MINUTE, 0);
		myCal.set(Calendar.SECOND, 0);
		iTill.setDate(myCal.getTime());
		myCal.add(Calendar.DAY_OF_YEAR, -1); 
		iFrom.setDate(myCal.getTime());
		GridBagConstraints myGbc = new GridBagConstraints();
		JPanel myPanel1 = new JPanel(new GridBagLayout());
		myGbc.gridx = 0;
		myGbc.anchor = GridBagConstraints.EAST;
		myGbc.gridy = 0;
		myPanel1.add(new JLabel("Period from:", SwingConstants.RIGHT), myGbc);
		myGbc.gridy++;
		myPanel1.add(new JLabel("Period till:", SwingConstants.RIGHT), myGbc);
		myGbc.gridx++;
		myGbc.insets.left += 10;  
		myGbc.anchor = GridBagConstraints.WEST;
		myGbc.gridy = 0;
		myPanel1.add(iFrom, myGbc);
		myGbc.gridy++;
		myPanel1.add(iTill, myGbc);
		myGbc.weightx = 1;
		myGbc.fill = GridBagConstraints.HORIZONTAL;
		myGbc.gridx++;
		// The empty panel in the third column takes up the extra width, so the date selectors stay
		// at their preferred size on the left.
		myPanel1.add(new JPanel(), myGbc);
	
		String[] myPrioValues = new String[] { 
				"all",
		        "low", 
		        "normal", 
		        "high" 
		        };
		// "all" is the first value and therefore the initial selection.
		iPrioCombo = new JComboBox(new DefaultComboBoxModel(myPrioValues));
		iWFCombo = new JComboBox(aWFList);
		// Because the combo is editable, a ticket typed by the user is returned as well as one
		// picked from the list.
		iWFCombo.setEditable(true);
		Dimension myDim = iWFCombo.getPreferredSize();
		iWFCombo.setPreferredSize(new Dimension(myDim.width + 80, myDim.height));
		iRadioWF = new JRadioButton("Workflow ticket");
		iRadioQT = new JRadioButton("Global queueing times");
		ButtonGroup myGroup = new ButtonGroup();
		myGroup.add(iRadioWF);
		myGroup.add(iRadioQT);
		iRadioQT.setSelected(true);
		JPanel myPanel2 = new JPanel(new GridBagLayout());
		myGbc = new GridBagConstraints();
		myGbc.gridx = 0;
		myGbc.anchor = GridBagConstraints.WEST;
		myGbc.gridy = 0;
		myPanel2.add(iRadioWF, myGbc);
		myGbc.gridy++;
		myPanel2.add(iRadioQT, myGbc);
		
		myGbc.insets.left += 10;  
		myGbc.weightx = 1;
		myGbc.fill = GridBagConstraints.HORIZONTAL;
		myGbc.gridx = 1;
		myGbc.gridy = 0;
		myPanel2.add(iWFCombo, myGbc);
		myGbc.gridy = 1;
		myPanel2.add(iPrioCombo, myGbc);
				
		JButton myButtonOk = new JButton("OK");
		JButton myButtonCancel = new JButton("Cancel");
		AL1 myActionListener = new AL1();
		myButtonOk.addActionListener(myActionListener);
		myButtonOk.setActionCommand("ok");
		myButtonCancel.addActionListener(myActionListener);
		myButtonCancel.setActionCommand("ca");
		JPanel myButtonPanel = new JPanel(new GridLayout(1, 2));
		myButtonPanel.add(myButtonOk);
		myButtonPanel.add(myButtonCancel);
		 
		JPanel myPanel = new JPanel(new GridBagLayout());
		myPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		myGbc = new GridBagConstraints();
		myGbc.anchor = GridBagConstraints.WEST;
		myGbc.gridy = 0;
		myPanel.add(myPanel1, myGbc);
		myGbc.insets.top += 15;  
		myGbc.gridy++;
		myPanel.add(myPanel2, myGbc);
		myGbc.anchor = GridBagConstraints.EAST;
		myGbc.gridy++;
		myPanel.add(myButtonPanel, myGbc);	

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(BorderLayout.CENTER, myPanel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getRootPane().setDefaultButton(myButtonOk);
		pack();
		}

	Object[] GetResult()
		{
		return iResult;
		}

	private class AL1 implements ActionListener
		{
		public void actionPerformed(ActionEvent anEvent)
			{
			String myCmd = anEvent.getActionCommand();
			if (myCmd.equals("ok"))
				{
				try
					{
					// The result is {from date, till date, {kind, value}}. Kind is "WF" with the
					// workflow text or "QT" with the priority text; for example, queueing times
					// with "high" gives {from, till, {"QT", "high"}}.
					iResult = new Object[3];
					iResult[0] = iFrom.getDate();
					iResult[1] = iTill.getDate();
					String[] myWFSelected = new String[2];
					iResult[2] = myWFSelected;
					if (iRadioWF.isSelected())
						{
						myWFSelected[0] = "WF";
						// If the model holds non-String items, this cast throws and the catch
						// below leaves the result null.
						myWFSelected[1] = (String)iWFCombo.getSelectedItem(); 										
						}
					else
						{
						myWFSelected[0] = "QT";
						myWFSelected[1] = (String)iPrioCombo.getSelectedItem();
						}
					}
				catch (Exception aEx)
					{
					sLogger.error("", aEx);
					iResult = null;
					}
				}
			else if (myCmd.equals("ca"))
				{
				iResult = null;
				}
			// Both buttons only hide the dialog without disposing it, so GetResult can still be
			// read afterwards.
			setVisible(false);
			}
		}
		// End class LD_TSelectWF
	}
