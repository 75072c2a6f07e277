/* Stand-in for the MATLAB Runtime's javabuilder: the component's M-functions run in GNU Octave. */
package com.mathworks.toolbox.javabuilder.internal;

import com.google.gson.Gson;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One started component: its CTF archive extracted to a folder, and each call run there by a new
 * octave-cli process, the inputs and outputs crossing as JSON.
 */
public class MWMCR
{
    private static final Gson sGson = new Gson();

    private final String fDir;
    private boolean fDisposed;

    private MWMCR(String dir) { fDir = dir; }

    /**
     * In this stub, cls, componentId's format and version are not checked against any runtime. The
     * MATLAB Runtime validates the component against its own version.
     */
    public static MWMCR newInstance(MWComponentOptions options, Class<?> cls, String componentName,
                                    String componentId, int[] version) throws MWException
    {
        MWCtfExtractLocation location = options.getExtractLocation();
        Path dir = location == null || location.getPath() == null
            ? Path.of(System.getProperty("java.io.tmpdir"), componentId)
            : Path.of(location.getPath());
        try {
            URL ctf = options.getCtfSource().find(componentName);
            if (ctf == null)
                throw new MWException("CTF archive not found: " + componentName + ".ctf");
            Files.createDirectories(dir);
            try (ZipInputStream zip = new ZipInputStream(ctf.openStream())) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (!e.isDirectory())
                        Files.copy(zip, dir.resolve(e.getName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (MWException e) {
            throw e;
        } catch (Exception e) {
            throw new MWException(e.toString());
        }
        return new MWMCR(dir.toAbsolutePath().toString());
    }

    public static List getRhsCompat(Object[] rhs, MWFunctionSignature signature)
    {
        return rhs == null ? new ArrayList() : Arrays.asList(rhs);
    }

    /** Runs the M-function; its outputs are set into lhs by index, as many as lhs has room for. */
    public void invoke(List lhs, List rhs, MWFunctionSignature signature) throws MWException
    {
        if (fDisposed)
            throw new MWException("This component instance has been disposed");
        int n = Math.min(lhs.size(), signature.maxOutputs);
        StringBuilder m = new StringBuilder("addpath(" + quote(fDir) + ");\nr = {}; x = 0;\ntry\n  a = {");
        for (Object in : rhs)
            m.append("jsondecode(").append(quote(sGson.toJson(in))).append("), ");
        m.append("};\n  ").append(n > 0 ? "[r{1:" + n + "}] = " : "").append(signature.name)
         .append("(a{:});\n  s = jsonencode(r);\ncatch e\n  s = e.message; x = 1;\nend\n");
        File script = null, result = null, log = null;
        try {
            script = File.createTempFile("call", ".m");
            result = File.createTempFile("result", ".txt");
            log = File.createTempFile("output", ".txt");
            m.append("f = fopen(").append(quote(result.getPath())).append(", 'w'); fputs(f, s); fclose(f); exit(x);\n");
            Files.writeString(script.toPath(), m);
            int code = new ProcessBuilder("octave-cli", "-q", "-f", "-H", script.getPath())
                .redirectErrorStream(true).redirectOutput(log).start().waitFor();
            Files.copy(log.toPath(), System.out);
            String s = Files.readString(result.toPath());
            if (code != 0)
                throw new MWException(s.isEmpty() ? "octave-cli exited with " + code : s);
            List out = sGson.fromJson(s, List.class);
            for (int i = 0; i < out.size(); i++)
                lhs.set(i, out.get(i));
        } catch (MWException e) {
            throw e;
        } catch (Exception e) {
            throw new MWException(e.toString());
        } finally {
            for (File f : new File[]{script, result, log})
                if (f != null)
                    f.delete();
        }
    }

    /** Runs the M-function with the command-line strings as its inputs, asking for no output. */
    public void runMain(MWFunctionSignature signature, String[] args) throws MWException
    {
        invoke(new ArrayList(), Arrays.asList(args), signature);
    }

    /**
     * In this stub, dispose only sets a flag, which makes later invoke calls throw. The MATLAB
     * Runtime's dispose also frees the component's native resources.
     */
    public void dispose() { fDisposed = true; }

    private static String quote(String s) { return "'" + s.replace("'", "''") + "'"; }
}
