/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.net.URL;

/** Reads the CTF archive from a folder. */
public class MWCtfDirectorySource implements MWCtfSource
{
    private final String fPath;

    public MWCtfDirectorySource(String path) { fPath = path; }

    public URL find(String componentName) throws Exception
    {
        File f = new File(fPath, componentName + ".ctf");
        return f.isFile() ? f.toURI().toURL() : null;
    }
}
