/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder;

/** The CTF source and the extract location of a component. */
public class MWComponentOptions
{
    private MWCtfSource fCtfSource;
    private MWCtfExtractLocation fExtractLocation;

    public MWComponentOptions(Object... options)
    {
        for (Object o : options) {
            if (o instanceof MWCtfSource)
                fCtfSource = (MWCtfSource) o;
            else if (o instanceof MWCtfExtractLocation)
                fExtractLocation = (MWCtfExtractLocation) o;
        }
    }

    public MWComponentOptions(MWComponentOptions other)
    {
        this(other.fCtfSource, other.fExtractLocation);
    }

    public MWCtfSource getCtfSource() { return fCtfSource; }

    public void setCtfSource(MWCtfSource source) { fCtfSource = source; }

    public MWCtfExtractLocation getExtractLocation() { return fExtractLocation; }
}
