/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder;

import java.net.URL;

/** Reads the CTF archive beside a class, from its class path. */
public class MWCtfClassLoaderSource implements MWCtfSource
{
    private final Class<?> fClass;

    public MWCtfClassLoaderSource(Class<?> cls) { fClass = cls; }

    public URL find(String componentName) { return fClass.getResource(componentName + ".ctf"); }
}
