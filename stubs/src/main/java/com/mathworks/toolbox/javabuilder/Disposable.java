/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder;

public interface Disposable
{
    void dispose();
}
