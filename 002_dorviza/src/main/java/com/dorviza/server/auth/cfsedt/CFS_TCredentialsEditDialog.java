/*
 * A modal dialog edits an existing credential's name, user name and description, and a nested
 * dialog sets its password. editCredential shows the dialog and returns the updated copy, or null
 * if the user cancelled or the update failed. yes applies the field values to a clone instead of
 * the credential that was passed in and sends that clone to the server. The password change goes
 * to the server as soon as the nested dialog is confirmed, whether the edit dialog is later
 * confirmed or cancelled.
 */
package com.dorviza.server.auth.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TButton;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TLineBox;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.server.auth.clt.A_TCredential;
import com.dorviza.server.auth.clt.A_TProxy;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CFS_TCredentialsEditDialog extends BG_TOptionDialog {

    private BG_TTextField mName;
    private BG_TTextField mUserName;
    private BG_TTextField mDescription;
    /**
     * The credential as passed in. It supplies the initial field values and the name used for a
     * password change.
     */
    private A_TCredential mCredential;
    /**
     * The result returned by getCredential. It stays null until an update succeeds.
     */
    private A_TCredential mNewCredential;

    private CFS_TCredentialsEditDialog(Window aParent, A_TCredential aCredential) {
        super(aParent);
        setModal(true);
        setTitle(Loc.translate("cfscredentials.title.editcredential"));
        mCredential = aCredential;

        mName = new BG_TTextField(28);
        mName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        mUserName = new BG_TTextField(28);
        mDescription = new BG_TTextField(28);

        BG_TParameterGroup tpg = new BG_TParameterGroup(true);

        // The password cannot be edited inline. This button opens ChangePasswordDialog for the
        // original credential.
        BG_TButton changePasswordButton = new BG_TButton(new ChangePasswordAction());

        BG_TLineBox passwordDlgBox = new BG_TLineBox();
        passwordDlgBox.add(Box.createHorizontalGlue());
        passwordDlgBox.add(changePasswordButton);

        JPanel pageBox = new BG_TPageBox();
        pageBox.add(new BG_TParameterContainer(tpg, mName, new JLabel(Loc.translate("cfscredentials.label.name")), 1));
        pageBox.add(new BG_TParameterContainer(tpg, mUserName, new JLabel(Loc.translate("cfscredentials.label.username")), 1));
        pageBox.add(new BG_TParameterContainer(tpg, mDescription, new JLabel(Loc.translate("cfscredentials.label.description")), 1));
        // This row holds the password button and has no label.
        pageBox.add(new BG_TParameterContainer(tpg, passwordDlgBox, null, 1));

        setContent(pageBox);
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);

        // Set visual components to contain current values
        mName.setText(mCredential.getName());
        mUserName.setText(mCredential.getUserName());
        mDescription.setText(mCredential.getDescription());
    }

    public static A_TCredential editCredential(Window aParent, A_TCredential aCredential) {
        CFS_TCredentialsEditDialog dialog = new CFS_TCredentialsEditDialog(aParent, aCredential);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setMinimumSize(dialog.getPreferredSize());
        dialog.setVisible(true);
        return dialog.getCredential();
    }

    public A_TCredential getCredential() {
        return mNewCredential;
    }

    @Override
    public void yes() {
        // Reset first, so an attempt that fails leaves no stale result behind.
        mNewCredential = null;

        try {
            BG_TSwingUtilities.commitWindow(this);

            String name = mName.getText();
            // As in the add dialog, only an empty name is rejected. Whitespace passes.
            if (name.isEmpty()) {
                Msg.err(this, Loc.translate("cfscredentials.message.noname"), Loc.translate("cfscredentials.info.noname"));
                mName.requestFocusInWindow();
                return;
            }
            String userName = mUserName.getText();
            String desc = mDescription.getText();

            A_TCredential modifiedCredential = mCredential.clone();
            // The dirty flags are cleared on the clone before the new values are applied, not
            // after. Whatever the setters record is therefore kept when the clone is sent.
            modifiedCredential.ClearDirtyFlags();

            modifiedCredential.setName(name);
            modifiedCredential.setUserName(userName);
            modifiedCredential.setDescription(desc);

            // Apply modification
            A_TProxy proxy = UserInfo.getAuthenticateServer();
            // The whole clone is sent in one update call. If it throws, mNewCredential stays null.
            proxy.updateCredentials(modifiedCredential);

            // Success
            mNewCredential = modifiedCredential;
        } catch (Exception anException) {
            anException.printStackTrace();
            Msg.err(this, Loc.translate("cfscredentials.message.failedtoeditcredential"), anException.getLocalizedMessage());
            // Returning here skips super.yes, so the dialog stays open with the user's edits after
            // an error.
            return;
        }

        super.yes();
    }

    static {
        Loc.addDatabase("cfscredentials");
    }

    private class ChangePasswordAction extends AbstractAction {

        public ChangePasswordAction() {
            putValue(Action.NAME, Loc.translate("cfscredentials.button.changepasswordindialog"));
        }

        public void actionPerformed(ActionEvent event) {
            // Uses mCredential, so the password change targets the name the credential had when
            // this dialog opened, not any edited name.
            ChangePasswordDialog.changePassword(CFS_TCredentialsEditDialog.this, mCredential);
        }

    }

    /**
     * Holds a single password field and changes the password on the server as soon as yes
     * succeeds. Nothing is reported back to the edit dialog.
     */
    private static class ChangePasswordDialog extends BG_TOptionDialog {

        private A_TCredential mCredential;

        private BG_TPasswordField mPassword;

        public static void changePassword(Window aParent, A_TCredential aCredential) {
            ChangePasswordDialog dialog = new ChangePasswordDialog(aParent, aCredential);
            dialog.setVisible(true);
        }

        private ChangePasswordDialog(Window aParent, A_TCredential aCredential) {
            super(aParent);
            setTitle(Loc.translate("cfscredentials.title.changepassword"));
            mCredential = aCredential;

            mPassword = new BG_TPasswordField(25);
            mPassword.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));

            BG_TParameterGroup tpg = new BG_TParameterGroup(true);

            BG_TPageBox pageBox = new BG_TPageBox();
            // Shows which credential is affected, using its name as it was when the edit dialog
            // opened.
            pageBox.add(new JLabel(Loc.translate("cfscredentials.info.changepasswordforcredential", mCredential.getName())), "Horizontal");
            pageBox.add(Box.createVerticalStrut(10));
            pageBox.add(new BG_TParameterContainer(tpg, mPassword, new JLabel(Loc.translate("cfscredentials.label.password")), 1));

            setContent(pageBox);
            getYesButton().setText(Loc.translate("cfscredentials.button.changepassword"));
            getYesButton().setVisible(true);
            getCancelButton().setVisible(true);

            pack();
            setLocationRelativeTo(null);
        }

        @Override
        public void yes() {
            BG_TSwingUtilities.commitWindow(this);

            char[] pass = mPassword.getPassword();

            // An empty password is rejected with the same messages as in the add dialog.
            if ((new String(pass)).isEmpty()) {
                Msg.err(this, Loc.translate("cfscredentials.message.nopassword"), Loc.translate("cfscredentials.info.nopassword"));
                mPassword.requestFocusInWindow();
                return;
            }

            A_TProxy authServer = UserInfo.getAuthenticateServer();
            try {
                // The credential is identified by name, and the dialog closes only if the server
                // call succeeds. On failure the error appears and the dialog stays open.
                authServer.changeCredentialsPassword(mCredential.getName(), pass);
                super.yes();
            } catch (Exception anException) {
                anException.printStackTrace();
                Msg.err(this, Loc.translate("cfscredentials.message.failedtochangepassword"), anException.getLocalizedMessage());
            }
        }

    }

}
