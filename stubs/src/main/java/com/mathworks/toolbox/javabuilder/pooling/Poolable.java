/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder.pooling;

import java.rmi.Remote;

public interface Poolable extends Remote
{
}
