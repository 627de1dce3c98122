/*
 * Output listener for ProcessLauncherThread that keeps a reference to a UDPService.
 */
package binder;

import app.route.ProcessLauncherThread;
import master.ds.app.service.UDPService;

public class ServiceBinder implements ProcessLauncherThread.OutputListener {
    public final UDPService service;

    public ServiceBinder(UDPService service) {
        this.service = service;
    }
}
