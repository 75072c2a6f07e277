package lormeria;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * Builds MWMCR instances for the lormeria component. It has only static members, and the private
 * constructor blocks instantiation.
 */
public class LormeriaMCRFactory
{    
    // Prevent the user from creating new instances.
    private LormeriaMCRFactory() { }
    
    /** Name of the CTF archive. */
    private static final String sComponentName = "lormeria";

    /**
     * Component Identifier of this component.
     */
    private static final String sComponentId =
        "dicomrt_3DD1306D70E2853A141CB502DAFEB3C6";

    /**
     * Global component options.
     */
    private static final MWComponentOptions sDefaultComponentOptions =
        new MWComponentOptions(
            new Object[]{
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(LormeriaMCRFactory.class)
        }
    );

    /**
     * Creates a new MCR (Matlab Compiler Runtime) instance for this component.
     * If the given options specify no CTF source, the default CTF source
     * is used.
     *
     * @param componentOptions Set of options which control how the MCR 
     * (Matlab Compiler Runtime) component is located (or extracted) and 
     * initialized.
     * 
     * @throws MWException An error has occurred during the function call.
     */
    public static MWMCR newInstance(MWComponentOptions componentOptions) 
        throws MWException
    {
        // A null componentOptions throws NullPointerException here. Without a CTF source, the
        // default source is set on a new options object built from the caller's, so the caller's
        // own object is left unmodified.
        if (null == componentOptions.getCtfSource()) {
            componentOptions = new MWComponentOptions(componentOptions);
            componentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        return MWMCR.newInstance( 
            componentOptions, LormeriaMCRFactory.class, sComponentName, 
            sComponentId, new int[]{9,1,0});
    }

    /**
     * Returns a new MCR (Matlab Compiler Runtime) instance for this component
     * configured with the default options.
     * 
     * @throws MWException An error has occurred during the function call.
     */
    public static MWMCR newInstance() throws MWException
    {
        // The default options already name a CTF source, so the fallback branch above never runs
        // for this overload.
        return newInstance(sDefaultComponentOptions);
    }
}
