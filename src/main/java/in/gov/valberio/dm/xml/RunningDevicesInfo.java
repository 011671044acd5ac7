/*
 * Holds Arrival entries in the order they were added, written as repeated Arrival elements.
 */
package in.gov.valberio.dm.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class RunningDevicesInfo {

    private final List<Arrival> arrivalList = new ArrayList<Arrival>();

    public void addArrival(Arrival arrival) {
	arrivalList.add(arrival);
    }

    /**
     * Returns the live list itself, so changes that callers make show up here.
     */
    @XmlElement(name = "Arrival")
    public List<Arrival> getArrivals() {
	return arrivalList;
    }
}
