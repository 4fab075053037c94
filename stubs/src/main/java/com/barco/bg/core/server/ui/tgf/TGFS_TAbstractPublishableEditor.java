// Stand-in for the task framework's publishable editor (TGFS_TAbstractPublishableEditor): edits the value of a published parameter at launch.
package com.barco.bg.core.server.ui.tgf;

public abstract class TGFS_TAbstractPublishableEditor
{
}
