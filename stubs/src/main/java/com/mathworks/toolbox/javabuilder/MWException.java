/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder;

public class MWException extends Exception
{
    public MWException(String message) { super(message); }
}
