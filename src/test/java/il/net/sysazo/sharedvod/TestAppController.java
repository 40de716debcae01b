package il.net.sysazo.sharedvod;

/**
 * The test host's application (robolectric.properties names it): AppController as it is, started in a process
 * whose Retrofit answers enqueued calls on the main thread, as on a device. Retrofit picks its Android platform by
 * the VM's name, once per process: here it is picked before any of the app's classes run.
 */
public class TestAppController extends AppController {

    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestAppController.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
