/*
 * Wraps SampleFormat entries, kept in the order added and written as repeated SampleFormat
 * elements.
 */
package in.gov.valberio.dm.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class SampleFormats {

    private final List<SampleFormat> formatList = new ArrayList<>();

    public void addSampleFormat(SampleFormat frmt) {
        formatList.add(frmt);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    @XmlElement(name = "SampleFormat")
    public List<SampleFormat> getSampleFormats() {
        return formatList;
    }

}
