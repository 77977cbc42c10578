package com.welsatix.ofhttp.internal.request.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source for some piece of data that can be used as a part.
 */
public interface PartSource {

    /**
     * Gets the length of the data.
     *
     * @return the length of the data.
     */
    public long getLength() ;

    /**
     * Gets the name of the file this source represents.
     *
     * @return the fileName.
     */
    public String getFileName() ;

    /**
     * Gets a new InputStream for reading this source.  This method can be
     * called more than once and should therefore return a new stream every
     * time.
     *
     * @return a new InputStream.
     *
     * @throws IOException 
     */
    public InputStream createInputStream() throws IOException ;

}
