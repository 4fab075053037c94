/*
 * Receives each thumbnail ThumbnailProxy gets back from the server.
 */
package com.dorviza.print.fasttrack.client.JobModel.Thumbnails;

import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

public interface ThumbnailListener {
    public void thumbnailArrived(Thumbnail thumbnail);
}
