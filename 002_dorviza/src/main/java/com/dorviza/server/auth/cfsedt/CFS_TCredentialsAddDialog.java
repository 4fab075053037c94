/*
 * A modal dialog collects the name, user name, password and description of a new credential and
 * creates it on the authentication server. addCredential builds, sizes and shows the dialog.
 * Because the dialog is modal, the call returns only after the dialog closes, giving the created
 * credential or null. The yes handler requires a non-empty name and password, sends the credential
 * and the password to the server, and on success keeps a clone that carries the id the server
 * returned. Any failure shows an error and leaves the dialog open for correction.
 */
package com.dorviza.server.auth.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TSwingUtilities;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;
import com.dorviza.server.auth.clt.A_TCredential;
import com.dorviza.server.auth.clt.A_TProxy;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CFS_TCredentialsAddDialog extends BG_TOptionDialog {

    private BG_TTextField mName;
    private BG_TTextField mUserName;
    private BG_TPasswordField mPassword;
    private BG_TTextField mDescription;
    /**
     * Stays null unless the server call succeeds, so cancelling or closing after an error makes
     * addCredential return null.
     */
    private A_TCredential mCredential;

    private CFS_TCredentialsAddDialog(Window aParent) {
        super(aParent);
        setModal(true);
        setTitle(Loc.translate("cfscredentials.title.newcredential"));

        mName = new BG_TTextField(28);
        // Name and password carry the required placeholder because these are the two fields that
        // yes rejects when empty.
        mName.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        mUserName = new BG_TTextField(28);
        mPassword = new BG_TPasswordField(28);
        mPassword.setPlaceholderText(Loc.translate("applications.placeholder.REQUIRED"));
        mDescription = new BG_TTextField(28);

        BG_TParameterGroup tpg = new BG_TParameterGroup(true);
        JPanel pageBox = new BG_TPageBox();
        pageBox.add(new BG_TParameterContainer(tpg, mName, new JLabel(Loc.translate("cfscredentials.label.name")), 1));
        pageBox.add(new BG_TParameterContainer(tpg, mUserName, new JLabel(Loc.translate("cfscredentials.label.username")), 1));
        pageBox.add(new BG_TParameterContainer(tpg, mPassword, new JLabel(Loc.translate("cfscredentials.label.password")), 1));
        pageBox.add(new BG_TParameterContainer(tpg, mDescription, new JLabel(Loc.translate("cfscredentials.label.description")), 1));

        setContent(pageBox);
        getYesButton().setText(Loc.translate("applications.caption.CREATE"));
        getYesButton().setVisible(true);
        getCancelButton().setVisible(true);
    }

    public static A_TCredential addCredential(Window aParent) {
        CFS_TCredentialsAddDialog dialog = new CFS_TCredentialsAddDialog(aParent);
        dialog.pack();
        // Passing null centres the dialog on the screen rather than over the parent window.
        dialog.setLocationRelativeTo(null);
        // The minimum size is set to the packed preferred size, so the user cannot shrink the
        // dialog below its laid-out size.
        dialog.setMinimumSize(dialog.getPreferredSize());
        dialog.setVisible(true);
        return dialog.getCredential();
    }

    public A_TCredential getCredential() {
        return mCredential;
    }

    @Override
    public void yes() {
        BG_TSwingUtilities.commitWindow(this);

        // Check if it is possible to do the add
        String name = mName.getText();
        // Only a truly empty name is rejected. A name made of spaces, such as " ", passes this
        // check.
        if (name.isEmpty()) {
            Msg.err(this, Loc.translate("cfscredentials.message.noname"), Loc.translate("cfscredentials.info.noname"));
            mName.requestFocusInWindow();
            return;
        }

        // The password stays a char array and goes to the server separately from the credential
        // object.
        char[] pass = mPassword.getPassword();
        if (pass.length == 0) {
            Msg.err(this, Loc.translate("cfscredentials.message.nopassword"), Loc.translate("cfscredentials.info.nopassword"));
            mPassword.requestFocusInWindow();
            return;
        }

        String userName = mUserName.getText();
        String desc = mDescription.getText();

        try {
            A_TCredential cred = new A_TCredential();
            cred.setName(name);
            cred.setUserName(userName);
            cred.setDescription(desc);

            A_TProxy proxy = UserInfo.getAuthenticateServer();
            // The server answers with the id of the new credential. The object sent to the server
            // does not carry that id.
            String id = proxy.addCredentials(cred, pass);

            // Success
            mCredential = cred.clone();
            mCredential.setId(id);

            // The dialog closes only here, after a successful create. Every error path returns
            // without this call and keeps the user's input.
            super.yes();
        } catch (BG_EException anException) {
            anException.printStackTrace();
            String excId = anException.GetData();
            // The server reports a duplicate with this exception data value, which gets a message
            // naming the credential. Any other server exception shows its localized message.
            if ("EXC-DUPLICATECREDENTIALS".equals(excId)) {
                Msg.err(this, Loc.translate("cfscredentials.message.failedtocreatecredential"), Loc.translate("cfscredentials.info.credentialalreadyexists", name));
            } else {
                Msg.err(this, Loc.translate("cfscredentials.message.failedtocreatecredential"), anException.getLocalizedMessage());
            }
        } catch (Exception anException) {
            anException.printStackTrace();
            Msg.err(this, Loc.translate("cfscredentials.message.failedtocreatecredential"), anException.getLocalizedMessage());
        }
    }

    static {
        Loc.addDatabase("cfscredentials");
    }

}
