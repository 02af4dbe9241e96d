/*
 * SAX handler that fills one device's KitchenConfig. The kitchen element sets the timing and sort
 * options and details sets the template. Each section, location and visible element adds an entry.
 * A status element may set a message, a delay and a next status for one status. Only when the
 * document ends is the config registered under the device name through
 * NewProductieLogic.registerKitchenConfig.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import ro.deversoft.android.kitchendroid.KitchenDroidStatus;
import ro.ixsanix.productie.NewProductieLogic;

/**
 * Citeste configurarea XML a unui device de bucatarie si, la final, o inregistreaza.
 */
public class DeviceTask extends DefaultHandler {

    private String name;

    private KitchenConfig config = new KitchenConfig();

    public DeviceTask(NewProductieLogic logic, String name) {
        this.name = name;
        config.deviceName = name;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Matching uses exact qualified names; any other element is ignored.
        if (qName.equals("kitchen")) {
            // A missing or non-numeric attribute throws here; that stops the parse before
            // endDocument, so nothing is registered.
            config.alertMinutes = Integer.parseInt(attributes.getValue("alertMinutes"));
            config.warningAfter = Integer.parseInt(attributes.getValue("warningAfter"));
            config.criticalAfter = Integer.parseInt(attributes.getValue("criticalAfter"));
            // A missing boolean attribute reads as false.
            config.sortAscending = Boolean.parseBoolean(attributes.getValue("sortAscending"));
            config.sortByDate = Boolean.parseBoolean(attributes.getValue("sortByDate"));
        } else if (qName.equals("details")) {
            config.detailsTemplate = attributes.getValue("template");
        } else if (qName.equals("section")) {
            // Repeated elements add entries in document order, and duplicates are kept.
            config.sectionNames.add(attributes.getValue("name"));
        } else if (qName.equals("location")) {
            config.locationNames.add(attributes.getValue("name"));
        } else if (qName.equals("visible")) {
            // An unknown status name makes valueOf throw, which stops the parse.
            config.visibleStatuses.add(KitchenDroidStatus.valueOf(attributes.getValue("status")));
        } else if (qName.equals("status")) {
            KitchenDroidStatus status = KitchenDroidStatus.valueOf(attributes.getValue("name"));
            // Each of message, delay and next is optional; a later status element with the same
            // name overwrites the earlier values.
            if (attributes.getValue("message") != null) {
                config.statusMessages.put(status, attributes.getValue("message"));
            }
            if (attributes.getValue("delay") != null) {
                config.statusDelays.put(status, Integer.valueOf(attributes.getValue("delay")));
            }
            if (attributes.getValue("next") != null) {
                config.statusOverrides.put(status, KitchenDroidStatus.valueOf(attributes.getValue("next")));
            }
        }
    }

    @Override
    public void endDocument() {
        // Reached only when the whole document parses without error.
        NewProductieLogic.registerKitchenConfig(name, config);
    }
}
