// Stand-in for the Xposed framework API, which no registry serves; written from the module's calls.
// Reads DATA_DIR/PACKAGE/shared_prefs/NAME.xml; DATA_DIR is /data/data or system property xposed.data.dir.
package de.robv.android.xposed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class XSharedPreferences {
    private final File file;
    private Map<String, Object> map;

    public XSharedPreferences(String packageName, String prefFileName) {
        // Xposed's class reads /data/data without a property override.
        file = new File(System.getProperty("xposed.data.dir", "/data/data"),
                packageName + "/shared_prefs/" + prefFileName + ".xml");
        reload();
    }

    public boolean makeWorldReadable() {
        return file.exists() && file.setReadable(true, false);
    }

    /** A missing file reads as empty. */
    public void reload() {
        map = new HashMap<>();
        if (!file.exists())
            return;
        try {
            NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement().getElementsByTagName("*");
            for (int i = 0; i < entries.getLength(); i++) {
                Element e = (Element) entries.item(i);
                String value = e.getAttribute("value");
                map.put(e.getAttribute("name"), switch (e.getTagName()) {
                    case "boolean" -> Boolean.valueOf(value);
                    case "int" -> Integer.valueOf(value);
                    case "long" -> Long.valueOf(value);
                    case "float" -> Float.valueOf(value);
                    default -> e.getTextContent();
                });
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Map<String, ?> getAll() {
        return map;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return (Boolean) map.getOrDefault(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return (Integer) map.getOrDefault(key, defValue);
    }
}
