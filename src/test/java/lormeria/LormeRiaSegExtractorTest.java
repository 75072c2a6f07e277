/*
 * Exercises the component wrapper through rgb2scaledcielab, and checks its three call forms: an
 * output count that returns an array, a list of output slots, and an array of output slots. It
 * also checks the constructors from options and from a folder, and the handling of too many inputs
 * or surplus outputs. The last two tests cover disposal of all instances and a dynamic Proxy that
 * stands in for the remote interface.
 */
package lormeria;

import static org.junit.jupiter.api.Assertions.*;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LormeRiaSegExtractorTest
{
    static final double[] RED = {255, 0, 0};
    static final List<Double> RED_LAB = List.of(34886.0, 53484.0, 50172.0);

    @Test
    void rgb2scaledcielabInEachForm() throws Exception
    {
        LormeRiaSegExtractor x = new LormeRiaSegExtractor();
        assertEquals(RED_LAB, x.rgb2scaledcielab(1, RED)[0]);
        // Outputs are set into slots by index, so the list needs one null slot. Arrays.asList
        // gives a fixed-size list whose set works.
        List out = Arrays.asList(new Object[1]);
        x.rgb2scaledcielab(out, List.of(List.of(255, 255, 255)));
        // White gives the top of the 0 to 65535 range for L, and values near the midpoint for a
        // and b.
        assertEquals(List.of(65535.0, 32897.0, 32893.0), out.get(0));
        Object[] array = new Object[1];
        x.rgb2scaledcielab(array, new Object[]{new int[]{255, 0, 0}});
        assertEquals(RED_LAB, array[0]);
        x.dispose();
    }

    @Test
    void componentStartsFromOptionsWithoutSourceAndFromAFolder(@TempDir Path dir) throws Exception
    {
        // The archive is copied from beside LormeriaMCRFactory, so that the folder constructor
        // finds lormeria.ctf in dir.
        Files.copy(LormeriaMCRFactory.class.getResourceAsStream("lormeria.ctf"), dir.resolve("lormeria.ctf"));
        for (LormeRiaSegExtractor x : new LormeRiaSegExtractor[]{
                new LormeRiaSegExtractor(new MWComponentOptions(MWCtfExtractLocation.EXTRACT_TO_CACHE)),
                new LormeRiaSegExtractor(dir.toString())}) {
            assertEquals(RED_LAB, x.rgb2scaledcielab(1, RED)[0]);
            x.dispose();
        }
        // A folder without lormeria.ctf is expected to fail at construction.
        assertThrows(MWException.class, () -> new LormeRiaSegExtractor(dir.resolve("none").toString()));
    }

    @Test
    void tooManyInputsFailAndSurplusOutputsStayNull() throws Exception
    {
        LormeRiaSegExtractor x = new LormeRiaSegExtractor();
        MWException e = assertThrows(MWException.class, () -> x.rgb2scaledcielab(1, RED, RED));
        assertTrue(e.getMessage().contains("called with too many inputs"), e.getMessage());
        // Two outputs are asked for, but only one comes back, so the second slot keeps its null.
        Object[] out = x.rgb2scaledcielab(2, RED);
        assertEquals(RED_LAB, out[0]);
        assertNull(out[1]);
        x.dispose();
    }

    @Test
    void disposeAllInstancesDisposesEachInstance() throws Exception
    {
        List<LormeRiaSegExtractor> all = List.of(new LormeRiaSegExtractor(), new LormeRiaSegExtractor());
        LormeRiaSegExtractor.disposeAllInstances();
        // Each instance must reject calls after disposeAllInstances.
        for (LormeRiaSegExtractor x : all)
            assertThrows(MWException.class, () -> x.rgb2scaledcielab(1, RED));
    }

    @Test
    void remoteProxyForwardsToTheComponent() throws Exception
    {
        LormeRiaSegExtractor component = new LormeRiaSegExtractor();
        LormeRiaSegExtractorRemote remote = (LormeRiaSegExtractorRemote) Proxy.newProxyInstance(
            LormeRiaSegExtractorRemote.class.getClassLoader(), new Class<?>[]{LormeRiaSegExtractorRemote.class},
            (proxy, method, args) -> {
                try {
                    // The handler forwards to the component's method with the same name and
                    // parameter types.
                    return LormeRiaSegExtractor.class.getMethod(method.getName(), method.getParameterTypes())
                        .invoke(component, args);
                } catch (InvocationTargetException e) {
                    // The component's own exception is unwrapped and carried as the cause of a
                    // RemoteException, the form the remote interface's callers expect.
                    throw new RemoteException(e.getCause().getMessage(), e.getCause());
                }
            });
        assertEquals(RED_LAB, remote.rgb2scaledcielab(1, RED)[0]);
        assertThrows(RemoteException.class, () -> remote.rgb2scaledcielab(1, RED, RED));
        // This forwards to component.dispose, which releases the instance used here.
        remote.dispose();
    }
}
