/*
 * PdnsdRunner listener that keeps a reference to a UDPService.
 */
package dns;

import app.route.PdnsdRunner;
import master.ds.app.service.UDPService;

public class DnsCallback implements PdnsdRunner.Listener {
    public final UDPService service;

    public DnsCallback(UDPService service) {
        this.service = service;
    }
}
