/*
 * Starts the production service from settings: it builds the NewProductieLogic instance from the
 * URL, namespace, secret and keep-alive rate, then adds each device named in the comma-separated
 * "devices" list, passing it the "device.<name>" value.
 */
package ro.ixsanix.productie;

import unnamed.ListParser;
import unnamed.Settings;

/**
 * Pornirea: serviciul de bucatarie si device-urile din setari.
 */
public class ProductieServer {

    public static void main(String[] args) {
        Settings settings = Settings.getInstance();
        NewProductieLogic logic = NewProductieLogic.getFirstInstance(settings.getSetting("urlapp", null),
                settings.getSetting("namespace", null), settings.getSetting("secret", null),
                Integer.valueOf(settings.getSetting("keepAliveRate", "0")));
        for (String name : ListParser.parseIds(settings.getSetting("devices", ""))) {
            logic.addDevice(name, settings.getSetting("device." + name, null));
        }
    }
}
