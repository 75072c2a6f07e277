/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder;

import java.net.URL;

/** Where the CTF archive of a component is read from. */
public interface MWCtfSource
{
    /** The archive componentName.ctf, or null when there is none. */
    URL find(String componentName) throws Exception;
}
