/*
 * Callback contract through which the input-file dialogs push changes into a mapping definition:
 * replacing a parameter, or a group name, and removing parameter entries or repeating contents.
 */
package com.dorviza.server.map.panel;

import java.util.Hashtable;
import java.util.List;

public interface M_IMappingDefinitionEditor {
    public void replaceParameter(Hashtable<String, Object> oldParameter, Hashtable<String, Object> newParameter);

    public void replaceParameter(String oldGroupName, String newGroupName);

    public void removeParameters(List<Hashtable<String, Object>> parameterList);

    public void removeRepeatingContents(List<Hashtable<String, Object>> repeatingContentList);
}
