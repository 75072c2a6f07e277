package lormeria;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * The LormeRiaSegExtractorRemote interface provides poolable, remotely callable
 * access to the compiled M-functions extractDSOsFromRT, rgb2scaledcielab and write_DSO.
 */
public interface LormeRiaSegExtractorRemote extends Poolable
{
    /**
     * Invokes the M-function extractDSOsFromRT, allowing user-specified
     * input arguments and a requested number of outputs.
     *
     * Note: This method returns the number of output arguments requested, 
     * not the number returned. 
     *
     * @param nargout Number of outputs to return.
     * @param rhs The inputs to the M-function.
     *
     * @return Array of length nargout containing the function outputs. Outputs are
     * returned in the output array in the same order that they are specified by the 
     * MATLAB function call.
     *
     * @throws RemoteException An error has occurred during the function call.
     */
    public Object[] extractDSOsFromRT(int nargout, Object... rhs) throws RemoteException;


    /**
     * Invokes the M-function rgb2scaledcielab, allowing user-specified
     * input arguments and a requested number of outputs.
     *
     * Note: This method returns the number of output arguments requested, 
     * not the number returned. 
     *
     * @param nargout Number of outputs to return.
     * @param rhs The inputs to the M-function.
     *
     * @return Array of length nargout containing the function outputs. Outputs are
     * returned in the output array in the same order that they are specified by the 
     * MATLAB function call.
     *
     * @throws RemoteException An error has occurred during the function call.
     */
    public Object[] rgb2scaledcielab(int nargout, Object... rhs) throws RemoteException;


    /**
     * Invokes the M-function write_DSO, allowing user-specified
     * input arguments and a requested number of outputs.
     *
     * Note: This method returns the number of output arguments requested, 
     * not the number returned. 
     *
     * @param nargout Number of outputs to return.
     * @param rhs The inputs to the M-function.
     *
     * @return Array of length nargout containing the function outputs. Outputs are
     * returned in the output array in the same order that they are specified by the 
     * MATLAB function call.
     *
     * @throws RemoteException An error has occurred during the function call.
     */
    public Object[] write_DSO(int nargout, Object... rhs) throws RemoteException;

    /**
     * Frees the native resources associated with this object
     */
    public void dispose() throws RemoteException;
}
