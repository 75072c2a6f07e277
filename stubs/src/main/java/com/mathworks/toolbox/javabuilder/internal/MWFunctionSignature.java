/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder.internal;

/** The name of an M-function and how many outputs it gives at most. */
public class MWFunctionSignature
{
    final int maxOutputs;
    final String name;

    public MWFunctionSignature(int maxOutputs, boolean hasVarargout, String name, int maxInputs,
                               boolean hasVarargin)
    {
        this.maxOutputs = maxOutputs;
        this.name = name;
    }
}
