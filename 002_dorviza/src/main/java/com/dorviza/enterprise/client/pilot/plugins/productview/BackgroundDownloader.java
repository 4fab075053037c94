/*
 * Runs a product download on its own thread and keeps the resulting files or the failure for the
 * caller to read once the thread ends.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.enterprise.product.part.Part;

import java.io.File;

class BackgroundDownloader extends Thread {
    private Part iProduct = null;
    private File[] iFiles = null;
    private Throwable iException = null;

    /**
     * Sets product
     */
    public void setProduct(Part product) {
        iProduct = product;
    }

    /**
     * Gets files
     */
    public File[] getFiles() {
        return iFiles;
    }

    /**
     * Gets exception
     */
    public Throwable getException() {
        return iException;
    }

    /**
     * setProduct must be called before start; getFiles stays null when download throws, and
     * getException then holds the cause.
     */
    @Override
    public void run() {
        try {
            iFiles = iProduct.download();
        } catch (Throwable e) {
            e.printStackTrace();
            iException = e;
        }
    }
}
