// Stand-in for the task widgets' encrypted password field (TGC_TEncryptedPasswordField): a password option written back on every edit (no cipher in this build: the text is kept as typed).
package com.barco.bg.core.server.ui.tgc;

import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

public class TGC_TEncryptedPasswordField extends TGC_TPassWordField
{
	public TGC_TEncryptedPasswordField(TGF_IOptions pModel, String pOption)
	{
		super(pModel, pOption);
	}

	public void setDisplayName(String pName)
	{
		setName(pName);
	}
}
