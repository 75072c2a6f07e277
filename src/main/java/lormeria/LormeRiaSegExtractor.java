package lormeria;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The LormeRiaSegExtractor class provides a Java interface to the compiled M-functions
 * extractDSOsFromRT, rgb2scaledcielab and write_DSO.
 */
public class LormeRiaSegExtractor extends MWComponentInstance<LormeRiaSegExtractor>
{
    /*
     * Keep track of all the component instances created in the current session,
     * so they can all be disposed of together.
     */
    private static final Set<Disposable> sInstances = new HashSet<Disposable>();


    /* Static method signatures */
    private static final MWFunctionSignature sExtractDSOsFromRTSignature =
		new MWFunctionSignature(/* max outputs = */ 1,
                                /* has varargout = */ false,
                                /* function name = */ "extractDSOsFromRT",
                                /* max inputs = */ 3,
                                /* has varargin = */ false);
    /**
     * Takes at most one input and gives at most one output. The varargs overload still accepts any
     * nargout, and slots the call does not fill stay null.
     */
    private static final MWFunctionSignature sRgb2scaledcielabSignature =
		new MWFunctionSignature(/* max outputs = */ 1,
                                /* has varargout = */ false,
                                /* function name = */ "rgb2scaledcielab",
                                /* max inputs = */ 1,
                                /* has varargin = */ false);
    /**
     * write_DSO takes up to seven inputs and gives at most one output.
     */
    private static final MWFunctionSignature sWrite_DSOSignature =
		new MWFunctionSignature(/* max outputs = */ 1,
                                /* has varargout = */ false,
                                /* function name = */ "write_DSO",
                                /* max inputs = */ 7,
                                /* has varargin = */ false);


    /**
     * Creates a LormeRiaSegExtractor instance using the default component options.
     * 
     * @throws MWException An error has occurred during the function call.
     */
    public LormeRiaSegExtractor() throws MWException {
        // The default options extract the CTF archive to the cache and read it through this
        // package's class loader.
        this(LormeriaMCRFactory.newInstance());
    }

    /**
     * Every public constructor ends here, so each instance is registered exactly once.
     * Registration happens only after super(mcr) succeeds, so a failed MCR start leaves nothing in
     * sInstances.
     */
    private LormeRiaSegExtractor(MWMCR mcr) throws MWException {
        super(mcr);
        // add this to sInstances
        synchronized (LormeRiaSegExtractor.class) {
            // HashSet is not thread-safe, so the class object serves as the lock shared with
            // dispose and disposeAllInstances.
            sInstances.add(this);
        }
    }

    /**
     * Creates a LormeRiaSegExtractor instance.
     * This instance can be initialized by a set of options specified by
     * MWComponentOptions, which provide control over the way the MCR (Matlab Compiler Runtime) 
     * component is located (or extracted) and initialized.  For more information, see the 
     * documentation for the MWComponentOptions class.
     * 
     * @param componentOptions Set of options which control how the MCR (Matlab Compiler Runtime)
     * component is located (or extracted) and initialized.
     * 
     * @throws MWException An error has occurred during the function call.
     */
    public LormeRiaSegExtractor(MWComponentOptions componentOptions) throws MWException {
        this(LormeriaMCRFactory.newInstance(componentOptions));
    }
   
    /**
     * The same directory serves both as the CTF source and as the place it is extracted to.
     */
    private static MWComponentOptions getPathToComponentOptions(String path) {
        return new MWComponentOptions(new MWCtfExtractLocation(path),
                                      new MWCtfDirectorySource(path));
    }
    
    /**
     * Creates a LormeRiaSegExtractor instance. This instance is initialized
     * by using the given directory both as the location the CTF archive is
     * extracted to and as the CTF archive source.
     * 
     * @param path directory used as CTF extract location and CTF source
     * 
     * @throws MWException An error has occurred during the function call.
     */
    public LormeRiaSegExtractor(String path) throws MWException {
        // These options already carry a CTF source, so the factory keeps it instead of
        // substituting the class-loader source.
        this(LormeriaMCRFactory.newInstance(getPathToComponentOptions(path)));
    }
                                    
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
     * @throws MWException An error has occurred during the function call.
     */
    public Object[] extractDSOsFromRT(int nargout, Object... rhs) throws MWException
    {
        // The array length is exactly nargout. A nargout of 0 yields an empty array, and a
        // negative nargout throws NegativeArraySizeException before the MCR is reached.
        Object[] lhs = new Object[nargout];
        // Arrays.asList gives a fixed-size view backed by lhs, so outputs set through the list
        // appear in lhs. Unlike the array overload, rhs first goes through getRhsCompat with the
        // signature.
        fMCR.invoke(Arrays.asList(lhs),
                    MWMCR.getRhsCompat(rhs, sExtractDSOsFromRTSignature),
                    sExtractDSOsFromRTSignature);
        return lhs;
    }


    /**
     * Invokes the M-function extractDSOsFromRT, accepting user-specified
     * input and output arguments compatible with java.util.List.
     *
     * @param argsOut List to be populated with return values.
     * @param argsIn List of input arguments.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void extractDSOsFromRT(List argsOut, List argsIn) throws MWException
    {
        // Both lists are handed over as given, with no getRhsCompat step on the inputs.
        fMCR.invoke(argsOut,
                    argsIn,
                    sExtractDSOsFromRTSignature);
    }


    /**
     * Runs the M-function extractDSOsFromRT as the main function of a
     * standalone application. Errors are printed to standard error.
     *
     * @param rhs The inputs to the M-function.
     */
    public static void main(String[] rhs) 
    {
        try {
            // main builds a bare MCR rather than an instance of this class, so nothing is added to
            // sInstances.
            MWMCR mcr = LormeriaMCRFactory.newInstance();

            // The command-line strings become the inputs of extractDSOsFromRT.
            mcr.runMain( sExtractDSOsFromRTSignature, rhs);
            mcr.dispose();
        } catch (Throwable t) {
            // Catching Throwable means any failure, including Errors, is printed rather than
            // propagated out of main.
            t.printStackTrace();
        }
    }


    /**
     * Invokes the M-function extractDSOsFromRT, allowing user-specified
     * input and output arguments.
     *
     * Note: If the MATLAB function returns any values, they are assigned to the
     * argsOut array as follows: The first M-function return value is assigned to
     * argsOut[0], the second to argsOut[1], and so on.
     *
     * If you do not know how many return values to expect, use the other method
     * signature of this method, taking the number of outputs to return as its first
     * argument. 
     *
     * @param argsOut Array to be populated with return value(s).
     * @param rhs Inputs to the M-function.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void extractDSOsFromRT(Object[] argsOut, Object[] rhs) throws MWException
    {
        // argsOut is wrapped as a fixed-size view, so its length fixes how many output slots the
        // call sees. Results are written straight into the caller's array, and rhs is passed
        // without getRhsCompat.
        fMCR.invoke(Arrays.asList(argsOut),
                    Arrays.asList(rhs),
                    sExtractDSOsFromRTSignature);
    }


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
     * @throws MWException An error has occurred during the function call.
     */
    public Object[] rgb2scaledcielab(int nargout, Object... rhs) throws MWException
    {
        // Same handling as extractDSOsFromRT(int, Object...). The length is nargout, and a
        // negative value throws before the call.
        Object[] lhs = new Object[nargout];
        // Writes through this view land in lhs. rhs is adapted against the one-input signature
        // first.
        fMCR.invoke(Arrays.asList(lhs),
                    MWMCR.getRhsCompat(rhs, sRgb2scaledcielabSignature),
                    sRgb2scaledcielabSignature);
        return lhs;
    }


    /**
     * Invokes the M-function rgb2scaledcielab, accepting user-specified
     * input and output arguments compatible with java.util.List.
     *
     * @param argsOut List to be populated with return values.
     * @param argsIn List of input arguments.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void rgb2scaledcielab(List argsOut, List argsIn) throws MWException
    {
        fMCR.invoke(argsOut,
                    argsIn,
                    sRgb2scaledcielabSignature);
    }


    /**
     * Invokes the M-function rgb2scaledcielab, allowing user-specified
     * input and output arguments.
     *
     * Note: If the MATLAB function returns any values, they are assigned to the
     * argsOut array as follows: The first M-function return value is assigned to
     * argsOut[0], the second to argsOut[1], and so on.
     *
     * If you do not know how many return values to expect, use the other method
     * signature of this method, taking the number of outputs to return as its first
     * argument. 
     *
     * @param argsOut Array to be populated with return value(s).
     * @param rhs Inputs to the M-function.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void rgb2scaledcielab(Object[] argsOut, Object[] rhs) throws MWException
    {
        // Outputs go directly into the caller's argsOut array, whose length is fixed.
        fMCR.invoke(Arrays.asList(argsOut),
                    Arrays.asList(rhs),
                    sRgb2scaledcielabSignature);
    }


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
     * @throws MWException An error has occurred during the function call.
     */
    public Object[] write_DSO(int nargout, Object... rhs) throws MWException
    {
        // Same handling as extractDSOsFromRT(int, Object...). The length is nargout, and unfilled
        // slots stay null.
        Object[] lhs = new Object[nargout];
        // rhs is adapted against the seven-input signature before the call.
        fMCR.invoke(Arrays.asList(lhs),
                    MWMCR.getRhsCompat(rhs, sWrite_DSOSignature),
                    sWrite_DSOSignature);
        return lhs;
    }


    /**
     * Invokes the M-function write_DSO, accepting user-specified
     * input and output arguments compatible with java.util.List.
     *
     * @param argsOut List to be populated with return values.
     * @param argsIn List of input arguments.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void write_DSO(List argsOut, List argsIn) throws MWException
    {
        fMCR.invoke(argsOut,
                    argsIn,
                    sWrite_DSOSignature);
    }


    /**
     * Invokes the M-function write_DSO, allowing user-specified
     * input and output arguments.
     *
     * Note: If the MATLAB function returns any values, they are assigned to the
     * argsOut array as follows: The first M-function return value is assigned to
     * argsOut[0], the second to argsOut[1], and so on.
     *
     * If you do not know how many return values to expect, use the other method
     * signature of this method, taking the number of outputs to return as its first
     * argument. 
     *
     * @param argsOut Array to be populated with return value(s).
     * @param rhs Inputs to the M-function.
     *
     * @throws MWException An error has occurred during the function call.
     */
    public void write_DSO(Object[] argsOut, Object[] rhs) throws MWException
    {
        // Outputs go directly into the caller's argsOut array, whose length is fixed.
        fMCR.invoke(Arrays.asList(argsOut),
                    Arrays.asList(rhs),
                    sWrite_DSOSignature);
    }


    /**
     * Frees the native resources associated with this object
     */
    @Override
    public void dispose()
    {
        // The finally block removes this instance from the registry even when super.dispose
        // throws.
        try {
            super.dispose();
        } finally {
            synchronized(LormeRiaSegExtractor.class) {
                sInstances.remove(this);
            }
        }
    }
    
    /**
     * Disposes of all LormeRiaSegExtractor instances in use.
     */
    public static void disposeAllInstances()
    {
        // This holds the same lock as construction and dispose, so no instance is registered while
        // the set is walked and cleared. Each dispose removes itself from the set, so a copy is walked.
        synchronized(LormeRiaSegExtractor.class) {
            for (Disposable d : sInstances.toArray(new Disposable[0]))
                d.dispose();
            sInstances.clear();
        }
    }
}
