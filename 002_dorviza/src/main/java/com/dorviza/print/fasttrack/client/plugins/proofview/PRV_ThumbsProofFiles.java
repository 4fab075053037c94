/*
 * A thumbnail view that adds nothing to BV_Thumbs; it only hands the given table adapter to the
 * base constructor.
 */
package com.dorviza.print.fasttrack.client.plugins.proofview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumbs;

public class PRV_ThumbsProofFiles extends BV_Thumbs {


	// +--------------+
	// | Constructors |
	// +--------------+

	public PRV_ThumbsProofFiles(BV_TableAdapter aTableAdapter) {
		super(aTableAdapter);
	}

}
