/*
 * Wraps VideoFormat entries, kept in the order added and written as repeated VideoFormat elements.
 */
package in.gov.valberio.dm.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class VideoFormats {

    private final List<VideoFormat> formatList = new ArrayList<>();

    public void addVideoFormat(VideoFormat format) {
        formatList.add(format);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    @XmlElement(name = "VideoFormat")
    public List<VideoFormat> getVideoFormats() {
        return formatList;
    }
}
