/*
 * Builds a Swing editor for the parameters described in an XML document and keeps its controls in
 * step with an XU_TModel. build makes one tab for each element that holds a GroupName. Each child
 * of the group's GroupParameters that has a ParameterID gets a row in that tab. The row holds a
 * label and a control that reads and writes the model under that ID, prefixed with the GroupID
 * when the group has one. update then copies model values into the raw text area, gives ink
 * choices to separation-list combos, and refreshes every control. MultipleItems parameters become
 * a ParameterGroup holding one ParameterContainer per item, and its +/- buttons add or remove
 * items through the model and then rerun the group's update.
 */
package com.dorviza.wfs.bs.panel;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_IFreeable;
import com.barco.bg.core.server.ui.general.BG_TGroup;
import com.barco.bg.core.server.ui.general.BG_TScrollablePanel;
import com.barco.bg.core.server.ui.general.BG_TTabbedPane;
import com.barco.bg.core.server.ui.general.borders.BG_TBorderFactory;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TPassWordField;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateText;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JPanel that shows the parameters from an XML Document in a tabbed pane
 */
public class XU_TPanel extends JPanel implements BG_IFreeable {
	/**
	 * Shared with every control made by build; each ParameterInfo and group receives this same
	 * model.
	 */
	private XU_TModel iModel;
	/**
	 * Read only inside build, so it must be set before setDocument to get the extra "raw" tab.
	 */
	private boolean iIncludeRaw = false;
	/**
	 * Stays null until createRawTextPanel runs; update then skips the raw text step.
	 */
	private JTextArea iTextArea;
	/**
	 * Filled by addParameterInfo while build creates the group panels; update walks this list to
	 * refresh every top-level control.
	 */
	private List<ParameterInfo> iParameterInfos;
	
/**
 * Constructs a Panel that has all of the data of the Model
 * object.
 */	
	public XU_TPanel (XU_TModel in_model) {
		super();
		setOpaque (false);
		iModel = in_model;
		iParameterInfos = new ArrayList<ParameterInfo>();
	}

	/**
	 * Set the document and build the UI based on the document
	*/
	public void setDocument (Document document) {
		// Order matters: build creates the ParameterInfo controls, and update can only refresh
		// controls that already exist.
		build(document);
		update();
	}
	public XU_TModel getModel() {return iModel;}
	
	public void setIncludeRaw (boolean in_includeRaw) {iIncludeRaw = in_includeRaw;}
	
	/* BG_IFreeable */
	public void BGFree() {}
	
	/**
	 * Add an iParameterInfo to our list of parameters for the current
	 * document. This list is used to update values when the model changes
	  */	
	private void addParameterInfo (ParameterInfo in_parameterInfo) {
		iParameterInfos.add (in_parameterInfo);
	}
	
	/**
	 * Build the panel for the selected document
	*/
	private void build (Document document) {
		// Create a tabbed pane and our basic layout
		BG_TTabbedPane tabbedPane = new BG_TTabbedPane();
		this.setLayout (new BorderLayout());
		this.add (BorderLayout.CENTER, tabbedPane);
		
		if (document != null) {
		
			// Locate all the parameter groups
			NodeList groups = document.getDocumentElement().getElementsByTagName ("GroupName");
			if (groups != null) {
   			for (int i = 0; i < groups.getLength(); i++) {
  					Element sGroupName = (Element) groups.item (i);
  					Element groupEl = (Element) sGroupName.getParentNode();
  					
   				// Any exception while building one group prints a stack trace and skips only that
   				// tab; the later groups are still built.
   				try {
   					ScrollableGroupPanel sgPan = new ScrollableGroupPanel (iModel, this, groupEl);
   					JScrollPane scrollPane = new JScrollPane (sgPan,
   						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
   						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
   					// Borderless and see-through pane and viewport, so the tab shows the group
   					// panel's own border and background.
   					scrollPane.setBorder (new EmptyBorder(0, 0, 0, 0));
   					scrollPane.setOpaque (false);
   					scrollPane.getViewport().setOpaque (false);
						// The tab title is the text of the GroupName element.
						tabbedPane.addTab (XU_TUtl.GetElText (sGroupName), scrollPane);
						scrollPane.validate();
					}
   				catch (Exception e) {
   					e.printStackTrace();
   				}
  				}
  			}
			// The raw tab is added only for a non-null document and only when setIncludeRaw(true)
			// was called earlier.
			if (iIncludeRaw)
  				tabbedPane.addTab ("raw", createRawTextPanel());
  		}
  		else {
  			// With no document, the only tab is the raw text view, which update fills with the
  			// no-parameters caption.
  			tabbedPane.addTab ("Parameters", createRawTextPanel());
  		}
		
		//Freeze the layout
		freezeRecursive (this);
  }
  
  //--------------------------------------------
	/**
	 * Create a Panel with a JTextArea for raw text
	*/
	private JPanel createRawTextPanel(){
		JPanel jPan8 = new JPanel (new GridBagLayout());
		jPan8.setOpaque (false);
		jPan8.setBorder (new EmptyBorder (8, 20, 20, 20));
		GridBagConstraints c8 = new GridBagConstraints();
		
		// Each call replaces the field, so only the most recently made text area receives text in
		// update.
		iTextArea = new JTextArea();	// Text area to display all parameters
		iTextArea.setEditable (false);
		// Uses the panel's background so the read-only area reads like plain text rather than an
		// input.
		iTextArea.setBackground (jPan8.getBackground());
		JScrollPane scroller = new JScrollPane (iTextArea);
 		
		// Full weights with BOTH fill let the scroller take all space inside the 8/20/20/20 empty
		// border.
		c8.weightx = 1;
		c8.weighty = 1;
		c8.fill = GridBagConstraints.BOTH;
		jPan8.add (scroller, c8);
  		
		return jPan8;
	}
	
  /**
   * Three steps run in order: raw text, then ink choices for separation lists, then every
   * control's value. Any exception stops the rest of the refresh and only prints a stack trace.
   */
  private void update(){
 		try {
			String parameters;
			if (iTextArea != null) {
				parameters = iModel.getValueAsString();
				// A null or empty value string shows the localized "nex.cap.noparams" caption
				// instead.
				if (parameters == null || parameters.length() <= 0) {
					parameters = Loc.translate ("nex.cap.noparams");
				}
				iTextArea.setText (parameters);
			}

 			// Adjust the separation list to the separation of the file
 			ArrayList slo = iModel.GetSeparationListOptions();
 			if (slo != null && slo.size() > 0) {
 				System.out.println (slo.size()+" Separation Options found");
 				try {
 					Vector inks = iModel.GetInks();
 					// With no inks from the model, an empty vector is used, so each separation
 					// combo gets an empty choice list.
 					if (inks == null) {
 						inks = new Vector(1);
 					}
 					// The array of ink names is handed over together with the vector. A non-String
 					// element would make toArray throw, which the inner catch reports.
 					String []inks_array = new String[inks.size()];
 					inks.toArray (inks_array);
 					
 					Iterator iter1 = slo.iterator();
  				while (iter1.hasNext()) {
 						ParameterInfo pm = (ParameterInfo)iter1.next();
  					pm.UpdateInkModel (inks, inks_array);
 					}
 				}
 				catch (Exception e) {
 					e.printStackTrace();
 				}
 			}

			// Runs after the ink choices are set, so each combo's update works against the current
			// choice list.
			Iterator iter = iParameterInfos.iterator();
    	while (iter.hasNext()) {
	      ParameterInfo pm = (ParameterInfo)iter.next();
  	    pm.update();
  	  }
  	}
 		catch (Exception e) {
 			e.printStackTrace();
 		}
  }
  
	/**
	 * Sets visibility on the container and on every descendant, recursing into nested containers.
	 * ParameterGroup.update uses it to hide or reshow whole item panels.
	 */
	private static void setVisibleRecursive (Container in_this, boolean in_on_off) {
		try {
		
			in_this.setVisible (in_on_off);
			for (Component comp : in_this.getComponents()) {
				if (comp != null) {
					if (comp instanceof Container) {
						setVisibleRecursive ((Container)(comp), in_on_off);
					}
					if (comp instanceof JComponent) {
						JComponent jcomp = (JComponent) comp;
						jcomp.setVisible (in_on_off);
					}
				}
			}
  	}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
  
	/**
	 * Descends through containers until it meets a ParameterGroup. It freezes that group and does
	 * not look inside it, so a group nested in another group is not frozen here.
	 */
	private static void freezeRecursive (Container in_this) {

		try {
			for (Component comp : in_this.getComponents()) {
				if (comp != null) {
					if (comp instanceof ParameterGroup) {
						ParameterGroup param_multi = (ParameterGroup)(comp);
						param_multi.freeze();
					}
					else if (comp instanceof Container) {
						freezeRecursive ((Container)(comp));
					}
				}
			}
  	}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	//====================================================
  // Special panel subclass to get a nice scrolling pane
  private static class ScrollableGroupPanel extends BG_TScrollablePanel {

		/**
		 * Lays out one row per parameter of the group in a GridBagLayout. A group without a
		 * GroupParameters child throws at getFirstChild, which build catches, so that group gets
		 * no tab.
		 */
		public ScrollableGroupPanel (XU_TModel in_model, XU_TPanel in_pan,
				Element in_groupEl) {
			setOpaque (false);
			setBorder (BG_TBorderFactory.createDefaultTabBorder());
		
			setLayout (new GridBagLayout());
		
			Element groupParam = XU_TUtl.GetChildEl (in_groupEl, "GroupParameters");
			Element tmp_el = XU_TUtl.GetChildEl (in_groupEl, "GroupID");
			String prefix;
			if (tmp_el != null) {
				// For example, GroupID "G1" and ParameterID "Width" give the model ID
				// "G1_@@_Width"; without a GroupID the ID is just "Width".
				prefix = XU_TUtl.GetElText (tmp_el) + "_@@_";
			}
			else prefix = "";
		
			// Check all children of the parameter group
			Node node = groupParam.getFirstChild();
			List<Element> parameterIds = new ArrayList<Element>();
			// Only direct element children are checked, and children lacking a ParameterID child
			// are skipped.
			while (node != null) {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childEl = (Element) node;
					Element pid = XU_TUtl.GetChildEl (childEl, "ParameterID");
					if (pid != null) parameterIds.add (pid);
				}
				node = node.getNextSibling();
			}
		
			// Create a panel where we can place the parameters
			// of the current group
			if (parameterIds != null) {
				for (int i = 0; i < parameterIds.size(); i++) {
					Element parameterID = parameterIds.get (i);
					// The ParameterID element's parent is the parameter element that holds its
					// name, type and possible values.
					Element parameterElement = (Element) parameterID.getParentNode();

					GridBagConstraints cc = new GridBagConstraints();
					ParameterInfo parameterInfo = null;
					try {
						String parameterId = prefix + XU_TUtl.GetElText (parameterID);
						String parameterType = XU_TUtl.GetElText (XU_TUtl.GetChildEl (parameterElement, "ParameterType"));
						
						parameterInfo = 
							new ParameterInfo (in_model, parameterId, parameterType);
						// The row index follows the list position, so a parameter that throws
						// leaves an empty row rather than shifting later rows up.
						cc.gridy = i;
						parameterInfo.MakeUIComp (parameterElement, this, cc);
						// Registered only after MakeUIComp succeeds; a parameter that threw is
						// never refreshed by update.
						in_pan.addParameterInfo (parameterInfo);
					}
					catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				
				// Add a glue so that all parameters move to the top
				GridBagConstraints cc = new GridBagConstraints();
				// The glue sits in the row after the last parameter and takes the spare height.
				// For example, with 5 parameters in rows 0 to 4, the glue goes in row 5 and pushes
				// them to the top.
				cc.weightx = 1;
				cc.weighty = .1;	// Small numbers so that additional 0 columns count
				cc.gridwidth = 3;
				cc.fill = GridBagConstraints.BOTH;
				cc.gridy = parameterIds.size();
				this.add (Box.createGlue(), cc);
			}
		}
	}
	
	
  //====================================================
  // Helper class to bind parameter ID to the component that holds the value
	private static class ParameterInfo {
		/**
		 * Compared with the ParameterType text using equals, so matching is exact and
		 * case-sensitive.
		 */
		private final static String sToggle = "Toggle";
		private final static String sValueEdit = "ValueEdit";
		private final static String sSimpleEdit = "SimpleEdit";
		private final static String sUndefinedEdit = "UndefinedEdit";
		private final static String sPassword = "Password";
		private final static String sPickList = "PickList";
		private final static String sDropDownList = "DropDownList";
		private final static String sSeparationList = "SeparationList";
		private final static String sLayerList = "LayerList";
		private final static String sMultiple = "MultipleItems";
		
		private XU_TModel iModel;
		private String iParameterID;
		private String iParameterType;
		/**
		 * Stays null for unrecognized types; update and UpdateInkModel then return at once.
		 */
		private JComponent iUICntrl;
		
		ParameterInfo (XU_TModel in_model, String in_parameterID, String in_parameterType) {
			super();
			iModel = in_model;
			iParameterID = in_parameterID;
			iParameterType = in_parameterType;
		}

		boolean IsSeparationList() {
			return sSeparationList.equals (iParameterType);
		}

		boolean IsSameParameterId (String in_parameterId) {
			return iParameterID.equals (in_parameterId);
		}
		
		/**
		 * Adds the label and control for one parameter to in_jpanel. It changes the constraints it
		 * is given, so each caller passes a fresh GridBagConstraints per parameter with gridy
		 * already set.
		 */
		void MakeUIComp (Element in_parameterElement, JPanel in_jpanel,
					GridBagConstraints in_cc) {
			// Use parameter name as the label for this setting
			String parameterName =
				XU_TUtl.GetElText (XU_TUtl.GetChildEl (in_parameterElement, "ParameterName"));
			T_TName tname = iModel.GetTName();
			// Default placement for every type: west anchor and 4 pixel top and left insets.
			in_cc.anchor = GridBagConstraints.WEST;
			in_cc.insets.left = 4;
			in_cc.insets.top = 4;
			if (sToggle.equals (iParameterType)) {
				TGC_TCheckBox cb = new TGC_TCheckBox (iModel, parameterName,
						iParameterID, false);
				cb.setUseStringValues (TGC_TCheckBox.sFalseTrue);
				iUICntrl = cb;
				// The check box carries the parameter name itself, so no separate label is added
				// and it sits alone in column 1.
				in_cc.gridwidth = 1;
				in_cc.gridx = 1;
				in_jpanel.add (iUICntrl, in_cc);
			}
			else if (sMultiple.equals (iParameterType)) {
				ParameterGroup param_multi =
					new ParameterGroup (iModel, in_parameterElement, parameterName);
				param_multi.MakeUIComp();
				iUICntrl = param_multi;
				// The nested group spans columns 0 and 1 and grows in both directions, unlike the
				// single-row controls.
				in_cc.gridwidth = 2;
				in_cc.weightx = 1;
				in_cc.weighty = 1;
				in_cc.fill = GridBagConstraints.BOTH;
				in_cc.gridx = 0;
				in_jpanel.add (iUICntrl, in_cc);
			}
			else {
				// Title
				JLabel jLab7 = new JLabel (
				parameterName != null ? parameterName+":" : "");
				jLab7.setHorizontalAlignment (JLabel.LEFT);
				// The label goes in column 0, pushed to the east edge of its cell; a null name
				// gives an empty label.
				in_cc.anchor = GridBagConstraints.EAST;
				in_cc.gridx = 0;
				in_jpanel.add (jLab7, in_cc);

				// Every control below goes in column 1, stretched horizontally, with a 20 pixel
				// right inset.
				in_cc.insets.right = 20;
				in_cc.weightx = 1;
				in_cc.fill = GridBagConstraints.HORIZONTAL;
				in_cc.gridx = 1;
				// PickList and DropDownList build the same combo. Its choices are the text of
				// every "item" under ParameterPossibleValues at any depth, and with no possible
				// values the combo is empty.
				if (sPickList.equals (iParameterType) || sDropDownList.equals (iParameterType)) {
					// Set values into a combo
					Vector choices = new Vector();
					Element pParamPossibleValues = XU_TUtl.GetChildEl (in_parameterElement, "ParameterPossibleValues");
					if (pParamPossibleValues != null) {
						NodeList items = pParamPossibleValues.getElementsByTagName ("item");
						if (items != null) {
							for (int n = 0; n < items.getLength(); n++) {
								Element item = (Element) items.item (n);
								choices.addElement (XU_TUtl.GetElText (item));
							}
						}
					}
					String values [] = new String [choices.size()];
					choices.toArray (values);
					// A non-null template name from the model selects the smart combo; the text
					// branch below makes the same choice between field kinds.
					if (tname == null) {
						iUICntrl = new TGC_TComboBox (iModel,
							iParameterID, choices, values);
					}
					else {
						iUICntrl = new TGC_TSmartCombo (iModel,
							iParameterID, choices, values, tname);
					}
					in_jpanel.add (iUICntrl, in_cc);
				}
				else if (sValueEdit.equals (iParameterType) ||
									sSimpleEdit.equals (iParameterType) ||
									sUndefinedEdit.equals (iParameterType) ||
									sLayerList.equals (iParameterType)) {
					if (tname == null) {
						// Regular text
						TGC_TTextField textField = new TGC_TTextField (iModel, iParameterID);
						textField.setColumns (30);
						iUICntrl = textField;
					}
					else {
						// Template Text
						TGC_TTemplateText ttt = new TGC_TTemplateText (
							true, iModel, iParameterID);
						ttt.setTemplate (tname);
						// An empty array, so the template field refuses no characters.
						ttt.setIllegalCharacterSet (new char[0]);
						iUICntrl = ttt;
					}
					in_jpanel.add (iUICntrl, in_cc);
				}
				else if (sSeparationList.equals (iParameterType)) {
					// Processing a Separation List. Do not generate
					// any option but make a note of the existence of such an option
					Vector inks = new Vector (1);
					String [] inks_array = new String [inks.size()];
					inks.toArray (inks_array);
					if (tname == null) {
						iUICntrl = new TGC_TComboBox (iModel,
							iParameterID, inks, inks_array);
					}
					else {
						iUICntrl = new TGC_TSmartCombo (iModel,
							iParameterID, inks, inks_array, tname);
					}
					in_jpanel.add (iUICntrl, in_cc);
					iModel.AddedSeparationListOption (this);
				}
				else if (sPassword.equals (iParameterType)) {
					TGC_TPassWordField passWordField = new TGC_TPassWordField (iModel,
							iParameterID);
					passWordField.setColumns (30);
					iUICntrl = passWordField;
					in_jpanel.add (iUICntrl, in_cc);
				}
				else {
					// Unknown types show only a label, and iUICntrl stays null, so this parameter
					// is never refreshed.
					in_jpanel.add (new JLabel ("Unrecognized type:"+iParameterType), in_cc);
				}
			}
		}
	
		/**
		 * Update information bound to the ParameterID
		 */
		void update(){
			// Checks run in order and only the first matching type is refreshed; a control
			// matching none of them is left as it is.
			if (iUICntrl == null)	return;
			try {
				if (iUICntrl instanceof JCheckBox) {
					TGC_TCheckBox cb = (TGC_TCheckBox) iUICntrl;
					cb.update();
				}
				else if (iUICntrl instanceof JTextField) {
					TGC_TTextField textField = (TGC_TTextField)iUICntrl;
					textField.update();
				}
				else if (iUICntrl instanceof JComboBox) {
					TGC_TComboBox combo = (TGC_TComboBox)iUICntrl;
					combo.update();
				}
				else if (iUICntrl instanceof TGC_TTemplateText) {
					TGC_TTemplateText ttt = (TGC_TTemplateText)iUICntrl;
					ttt.update();
				}
				else if (iUICntrl instanceof TGC_TSmartCombo) {
					TGC_TSmartCombo tsc = (TGC_TSmartCombo)iUICntrl;
					tsc.update();
				}
				else if (iUICntrl instanceof ParameterGroup) {
					ParameterGroup param_multi = (ParameterGroup)iUICntrl;
					param_multi.update();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		void UpdateInkModel (final Vector in_inks, final String []in_inks_array) {
			if (iUICntrl == null) return;
			try {
				// A TGC_TSmartCombo or a plain TGC_TComboBox (made without a template name) takes the
				// new inks; any other control is left unchanged.
				if (iUICntrl instanceof TGC_TSmartCombo) {
					TGC_TSmartCombo tsc = (TGC_TSmartCombo)iUICntrl;
					tsc.getCombo().SetChoices (in_inks, in_inks_array);
				}
				else if (iUICntrl instanceof TGC_TComboBox) {
					((TGC_TComboBox)iUICntrl).SetChoices (in_inks, in_inks_array);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Take over full model from preexisting instance
		 * (multi pan)
		 */		
		void TakeOverInkModel(final ParameterInfo in_src_info) {
			if (iUICntrl == null) return;
			if (in_src_info == null || !in_src_info.IsSeparationList()) return;
			try {
				if (iUICntrl instanceof TGC_TSmartCombo) {
					TGC_TSmartCombo tsc1 = (TGC_TSmartCombo)iUICntrl;
					TGC_TComboBox cb1 = tsc1.getCombo();
					TGC_TSmartCombo tsc2 = (TGC_TSmartCombo)in_src_info.iUICntrl;
					TGC_TComboBox cb2 = tsc2.getCombo();
					Object [] oo = cb2.GetChoices();
					cb1.SetChoices ((Vector)oo[0], (String []) oo[1]);
				}
				else if (iUICntrl instanceof TGC_TComboBox) {
					Object [] oo = ((TGC_TComboBox)in_src_info.iUICntrl).GetChoices();
					((TGC_TComboBox)iUICntrl).SetChoices ((Vector)oo[0], (String []) oo[1]);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Panel created for a group of items. Create required controllers
	 * and a listener. Listener will receive add / remove events.
	 */
	private static class ParameterGroup extends BG_TGroup {
		/**
		 * Slot i shows item i, and there are 200 slots. Each item past the 200th throws on the
		 * array index inside update's per-item try and is skipped with a stack trace.
		 */
		private ParameterContainer [] iMultiPans = new ParameterContainer [200];
		private XU_TModel iModel;
		private Element iParam;
		/**
		 * Holds the item containers; created in MakeUIComp, so freeze and update depend on
		 * MakeUIComp having run.
		 */
		private JPanel iListPanel;		// Panel to add / remove from
		/**
		 * Shared constraints whose gridy grows by one for each container added. New containers
		 * always stack below older ones, because hidden ones are kept rather than removed.
		 */
		private GridBagConstraints iC4;
	
		ParameterGroup (XU_TModel in_model, Element in_element, String in_title) {
			super (in_title);
			iModel = in_model;
			iParam = in_element;
		}

		/**
		 * Fixes the inner scroll pane at its current size, raised to at least 400 by 300, so added
		 * items scroll instead of growing the tab. For example, 250 by 500 becomes 400 by 500, and
		 * a not yet laid out 0 by 0 becomes 400 by 300.
		 */
		void freeze() {
			// Find enclosing JScrollPane
			JScrollPane sp = (JScrollPane)SwingUtilities.getAncestorOfClass (
				JScrollPane.class, iListPanel);
			if (sp != null) {
				Dimension size = sp.getSize();
				if (size.width < 400) size.width = 400;
				if (size.height < 300) size.height = 300;
				
				sp.setPreferredSize (size);
				sp.setMinimumSize (size);
				sp.setMaximumSize (size);
			}
		}
	
		void MakeUIComp() {
			
			iListPanel = new JPanel (new GridBagLayout());
			
			iC4 = new GridBagConstraints();
			iC4.gridy = 0;
			iC4.gridx = 0;
			iC4.weightx = 1;
			iC4.anchor = GridBagConstraints.NORTHWEST;
			iC4.insets.top += 4;
			iC4.insets.right += 4;
			iC4.insets.left += 4;
			iC4.fill = GridBagConstraints.HORIZONTAL;

			Element items[] = GetItems();
			// Only the first item gets a container here, without a "-" button. The rest are made
			// by update, which setDocument runs right after build.
			if (items.length > 0) {
				// First panel always exists to support additions
				iMultiPans [0] = Create1MultiPan (items [0], false);
				iListPanel.add (iMultiPans [0], iC4);
				iC4.gridy++;
			}
			GridBagConstraints cg = new GridBagConstraints();
			cg.gridx = 0;
			cg.weighty = 1;
			cg.weightx = 1;
			cg.anchor = GridBagConstraints.NORTHWEST;
			cg.fill = GridBagConstraints.BOTH;
			// The filler sits at row 200, below any container row, and its weight keeps the
			// containers at the top.
			cg.gridy = iMultiPans.length;
			iListPanel.add (new JPanel(), cg);
			// Must use JScrollPane in case more parameters
			JScrollPane scrollPane = new JScrollPane (iListPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setBorder (new EmptyBorder (0, 0, 4, 4));
			
			this.setLayout (new BorderLayout());
			this.add (BorderLayout.CENTER, scrollPane);
		}
	
		private Element[] GetItems() {
			Element param_list = null;
			Element theItems[] = null;
			// A null result from GetArrParams gives an empty array, so update hides every slot.
			param_list = XU_TModel.GetArrParams (iParam);
			// Create a panel for each <item>
			if (param_list != null) {
				theItems  = XU_TUtl.GetDirectChildElements (param_list, "item");
			}
			else {
				theItems = new Element [0];
			}
			return theItems;
		}

		private ParameterContainer Create1MultiPan (Element item,
							boolean is_duplicated) {
			// Create a model bound to the item
			XU_TModel new_pan_model = iModel.CreateModelMulti (item);
			ParameterContainer multiPan =
				new ParameterContainer (new_pan_model);
			multiPan.MakeUIComp (this, is_duplicated);
			return multiPan;
		}
		
		/**
		 * Update information bound to the ParameterID
		 */
		void update() {
			Element[] items = GetItems();

			// Hide panels beyond the current item count
			for (int r = items.length; r < iMultiPans.length; r++) {
				if (iMultiPans [r] != null) {
					XU_TPanel.setVisibleRecursive (iMultiPans [r], false);
				}
			}
			
			for (int i = 0; i < items.length; i++) {
				try {
					// Check if panel fitting the bill
					if (iMultiPans [i] == null) {
						iMultiPans [i] = Create1MultiPan (items [i], true);
						iListPanel.add (iMultiPans [i], iC4);
						iC4.gridy++;
						this.validate();
					}
					else {
						XU_TPanel.setVisibleRecursive (iMultiPans [i], true);
					}

					// Rebinds the container to the item now at index i; after a removal, each slot
					// shows whatever item moved into its place.
					iMultiPans [i].update (items [i]);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Both add and remove change the model first, then rerun update so the visible containers
		 * match the new item list.
		 */
		void AddMultiPan (Element item) {
			iModel.AddMulti (item);
			update();

		}
		void RemoveMultiPan (Element item) {
			iModel.RemoveMulti (item);
			update();
		}
		
		/**
		 * May return null when the group had no items at build time.
		 */
		ParameterContainer GetFirstMultiplePan() {
			ParameterContainer container = null;
			if (iMultiPans != null && iMultiPans.length > 0) {
				container = iMultiPans [0];
			}
			return container;
		}
	}

	/**
	 * Panel that includes a ParameterPanel nested in a GroupPanel and a
	 * set of buttons
	 */

	private static class ParameterContainer extends JPanel {
	
		private XU_TModel iModel;
		/**
		 * The controls of this container, used by update to refresh them and by FindComp to look
		 * them up by ID.
		 */
		private List<ParameterInfo> iComps = new ArrayList<ParameterInfo>();
		
		ParameterContainer (XU_TModel in_model) {
			iModel = in_model;
		}
		
		private void RegisterComp (ParameterInfo in_comp) {
			iComps.add (in_comp);
		}

		void update (final Element in_pan) {
			// Binds the model to the item first, so each control's update reads values from that
			// item.
			iModel.SetBoundEl (in_pan);
			try {
				Iterator iter = iComps.iterator();

				while (iter.hasNext()) {
					ParameterInfo pm = (ParameterInfo)iter.next();
					pm.update();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns the first control with an equal ID, or null. IDs here are unprefixed ParameterID
		 * text.
		 */
		ParameterInfo FindComp (String src_id) {
			ParameterInfo retInfo = null;
			Iterator iter = iComps.iterator();
			while (retInfo == null && iter.hasNext()) {
				ParameterInfo crt = (ParameterInfo)iter.next();
				if (crt.IsSameParameterId (src_id)) {
					retInfo = crt;
				}
			}
			return retInfo;
		}
		
		void MakeUIComp (final ParameterGroup in_pGroupPanel,  boolean can_be_deleted) {
			
			// Only deletable containers get a "-" button; an empty panel holds its cell so "+"
			// stays in the second column.
			JButton m = can_be_deleted ? (new JButton ("-")) : null;
			JButton p = (new JButton ("+"));
			
			JPanel buttonPanel = new JPanel (new GridLayout (1, 2));
			buttonPanel.add (m != null ? m : (new JPanel()));
			buttonPanel.add (p);
			ActionHandler multiple_action_handler =
				new ActionHandler (in_pGroupPanel);
			p.setActionCommand ("+");
			p.addActionListener (multiple_action_handler);
			if (m != null) {
				m.setActionCommand ("-");
				m.addActionListener (multiple_action_handler);
			}
			
			// Multiple can be nested inside a multiple
			JPanel pPanel = new JPanel (new GridBagLayout());
			// Reads the parameters from the item this container's model is bound to; an item's own
			// parameters may include another MultipleItems.
			Element items[] = XU_TUtl.GetDirectChildElements (iModel.GetBoundEl(), "item");
			if (items != null) {
				for (int r = 0; r < items.length; r++) {
					Element role = items [r];

					Element pParameterID = XU_TUtl.GetChildEl (role, "ParameterID");
					Element pPT = XU_TUtl.GetChildEl (role, "ParameterType");

					GridBagConstraints c3 = new GridBagConstraints();
					try {
						String parameterId = XU_TUtl.GetElText (pParameterID);
						ParameterInfo parameter_info =
							new ParameterInfo (iModel, parameterId, XU_TUtl.GetElText (pPT));
						c3.gridy = r;
						parameter_info.MakeUIComp (role, pPanel, c3);
						RegisterComp (parameter_info);
						// A new deletable container's separation combo starts empty, so it copies
						// the choices from the control with the same ID in the first container.
						if (can_be_deleted && parameter_info.IsSeparationList()) {
							ParameterContainer first_multi =
								in_pGroupPanel.GetFirstMultiplePan();
							if (first_multi != null) {
								ParameterInfo src_info = first_multi.FindComp (parameterId);
								if (src_info != null) {
									parameter_info.TakeOverInkModel (src_info);
								}
							}
						}
					}
		    	catch (Exception e1) {
		    		e1.printStackTrace();
		    	}
				} // for (...)
			} // if (...)
			this.setLayout (new GridBagLayout());
			this.setBorder (new EtchedBorder(EtchedBorder.LOWERED));
			
			GridBagConstraints c2 = new GridBagConstraints();
			c2.insets.right += 4;
			// Buttons go in column 1; the parameter panel goes in column 0 and takes the spare
			// width.
			c2.gridx = 1;
			this.add (buttonPanel, c2);

			c2.weightx = 1;
			c2.anchor = GridBagConstraints.WEST;
			c2.fill = GridBagConstraints.HORIZONTAL;
			c2.gridx = 0;
			this.add (pPanel, c2);
		}
	
		private class ActionHandler implements ActionListener {
			private ParameterGroup iMultiple;
	
			ActionHandler (ParameterGroup in_multiple) {
				iMultiple = in_multiple;
			}
			
			public void actionPerformed (ActionEvent e) {
				// Busy is switched on around the model change, and catching Exception lets
				// setGlobalBusyOff still run after an ordinary failure.
				BGUtilities.setGlobalBusyOn (ParameterContainer.this);
				try {
					String actionCmd = e.getActionCommand();
					if (actionCmd.equals ("+")) {
						// Create a new pan
						iMultiple.AddMultiPan (iModel.GetBoundEl());
					}
					else if (actionCmd.equals ("-")) {
						// Will delete current pan from parent
						iMultiple.RemoveMultiPan (iModel.GetBoundEl());
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				BGUtilities.setGlobalBusyOff (ParameterContainer.this);
			}
	 	}
	}
}
