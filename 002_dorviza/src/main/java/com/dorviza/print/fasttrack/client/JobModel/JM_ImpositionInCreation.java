package com.dorviza.print.fasttrack.client.JobModel;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.ImpositionValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

/**
 * Stands in for an imposition still being created. It is tied to its source url, from which file
 * and name are derived once, in the constructor.
 */
public class JM_ImpositionInCreation extends JM_ElementInCreation {

    private BG_TURL iUrl;
    private String iImpositionFile;
    private String iImpositionName;

    public JM_ImpositionInCreation(BG_TURL impositionUrl) {
        super();
        iUrl = impositionUrl;

        // set some simple properties of the imposition
        iImpositionFile = impositionUrl.FileName();
        iImpositionName = impositionUrl.FilePart();
    }

    /**
     * We consider the in-creation imposition to match if the imposition
     * from which it originates loaded the same file as the requested
     * url has.
     *
     * @param anElement
     * @return true when the element matches
     */
    public boolean matches(ValueObject anElement) {
        if (!(anElement instanceof ImpositionValueObject))
            return false;
        ImpositionValueObject impo = (ImpositionValueObject) anElement;
        // An imposition with no file proxy never matches, since there is no loaded file url to
        // compare.
        if (impo.getTheFileProxy() == null)
            return false;
        // Exact string comparison: urls naming the same file in another spelling do not match.
        return iUrl.toString().equals(impo.getTheFileProxy().getUrl());
    }

    public BG_TURL getImpositionUrl() {
        return iUrl;
    }

    public String getImpositionFile() {
        return iImpositionFile;
    }

    public String getImpositionName() {
        return iImpositionName;
    }

    @Override
    public String getElementType() {
        return "Imposition";
    }
}
