/*
 * Shared string constants for a PDF versioning task: the keys under which settings are stored, the
 * field keys used inside list entries, and the allowed string values for several options.
 * Implementing classes reach them by their simple names. The values are compared as plain strings,
 * so renaming one would stop settings stored under the old text from matching.
 */
package com.dorviza.server.versionpdftaskndl.panel;

public interface IVersionPDFTaskParameters {
	String OPTION_ACTION = "Action";
	String OPTION_EXTRACT = "ExtractMode";
	String OPTION_BASESEPARATIONS = "BaseSeparations";
	String OPTION_VERSIONINGSEPARATIONS = "VersioningSeparations";
	String OPTION_PRESERVESEPARATIONSINTERACTION = "PreserveSeparationsInteraction";
	String OPTION_BASELAYERS = "BaseLayers";
	String OPTION_BASELAYERSADDPROCESSINGSTEPS = "BaseLayersAddProcSteps";
	String OPTION_VERSIONINGLAYERS = "VersioningLayers";
	String OPTION_VERSIONFILES = "VersionFiles";
	String OPTION_VERSIONFILEHANDLING = "VersionFileHandling";
	String OPTION_VERSIONFILEMOVETOFOLDER = "VersionFileMoveToFolder";
	String OPTION_REFERENCEPAGEBOX = "ReferencePageBox";
	String OPTION_ORDER = "Order";

	/**
	 * These are field keys for entries of the versioning lists. "Name" and "Output" recur in the
	 * layer and file groups, so the value alone never shows which group a key came from.
	 */
	String VERSIONINGSEPARATIONS_NAME = "Name";
	String VERSIONINGSEPARATIONS_OUTPUT = "Output";
	String VERSIONINGSEPARATIONS_REMAPTO = "RemapTo";

	String VERSIONINGLAYERS_NAME = "Name";
	String VERSIONINGLAYERS_OUTPUT = "Output";

	String VERSIONFILES_PATH = "Path";
	String VERSIONFILES_FILE = "File";
	String VERSIONFILES_OUTPUT = "Output";

	String ACTION_EXTRACT = "extract";
	String ACTION_COMBINE = "combine";

	String EXTRACT_SEPARATIONS = "separations";
	String EXTRACT_LAYERS = "layers";

	String PRESERVESEPARATIONSINTERACTION_NONE = "none";
	String PRESERVESEPARATIONSINTERACTION_STANDALONE = "standalone";
	String PRESERVESEPARATIONSINTERACTION_VERSIONING = "versioning";

	String VERSIONFILEHANDLING_KEEP = "keep";
	String VERSIONFILEHANDLING_MOVE = "move";
	String VERSIONFILEHANDLING_DELETE = "delete";

	String REFERENCEPAGEBOX_MEDIABOX = "mediabox";
	String REFERENCEPAGEBOX_CROPBOX = "cropbox";
	String REFERENCEPAGEBOX_TRIMBOX = "trimbox";
	String REFERENCEPAGEBOX_BLEEDBOX = "bleedbox";
	String REFERENCEPAGEBOX_ARTBOX = "artbox";

	String ORDER_VERSIONONTOP = "versionontop";
	String ORDER_BASEONTOP = "baseontop";

}
